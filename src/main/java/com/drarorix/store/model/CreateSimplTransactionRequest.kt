/*
 * Request body that gives the order id for a Simpl transaction.
 */
package com.drarorix.store.model

data class CreateSimplTransactionRequest(
    var order_id:String
)
