/*
 * Paged order-list request: an identifier plus the page number to fetch.
 */
package com.drarorix.store.model.order

data class GetOrderListRequest(
    val id: String,
    val page: Int
)
