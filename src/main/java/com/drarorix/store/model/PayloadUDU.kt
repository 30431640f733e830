/*
 * Pairs a token string with a User; neither field may be null.
 */
package com.drarorix.store.model

data class PayloadUDU(
    val token: String,
    val user: User,
)
