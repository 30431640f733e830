/*
 * Carries two Boolean flags; unlike the request, it is neither a data class nor Serializable.
 */
package com.drarorix.store.model.address

class SetAddressResponse (
    val payload: Boolean,
    val success: Boolean
)
