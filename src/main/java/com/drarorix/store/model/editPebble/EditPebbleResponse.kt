/*
 * Holds the result of an edit: a success flag, a nullable payload echoing the id and active state,
 * and a nullable error.
 */
package com.drarorix.store.model.editPebble

data class EditPebbleResponse(
    val success: Boolean,
    val payload: Payload?,
    val error: String?
) {
    data class Payload(
        val id: String,
        val is_active: Boolean
    )
}
