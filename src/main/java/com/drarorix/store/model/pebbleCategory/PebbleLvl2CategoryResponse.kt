/*
 * Its payload list uses the nested id-and-name Payload below, not the package-level one, and
 * nothing here is Serializable.
 */
package com.drarorix.store.model.pebbleCategory

data class PebbleLvl2CategoryResponse(
    val payload: List<Payload>?,
    val success: Boolean,
    val error: String?
){
    data class Payload(
        val id: String,
        val name: String
    )
}
