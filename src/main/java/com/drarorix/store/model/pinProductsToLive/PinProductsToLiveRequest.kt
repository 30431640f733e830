/*
 * Request body holding two required non-null strings, arn and id.
 */
package com.drarorix.store.model.pinProductsToLive

data class PinProductsToLiveRequest(val arn : String, val id : String)
