/*
 * Holds a stored restore id for a user; it is Serializable, so it can go through Java
 * serialization.
 */
package com.drarorix.store.model.freshdesk

import java.io.Serializable

data class RestoreIdPayload(
    val id: String,
    val user_id: String,
    val restore_id: String
): Serializable
