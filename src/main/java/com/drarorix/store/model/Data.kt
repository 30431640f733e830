/*
 * All four fields are nullable, so callers must handle any of them being absent.
 */
package com.drarorix.store.model

data class Data(
    val id: String?,
    val image: String?,
    val page: String?,
    val sale_name: String?
)
