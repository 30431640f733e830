/*
 * Request naming the order whose Paytm transaction is processed; order_id stays mutable.
 */
package com.drarorix.store.model

data class ProcessPaytmTxnRequest (
   var order_id: String
)
