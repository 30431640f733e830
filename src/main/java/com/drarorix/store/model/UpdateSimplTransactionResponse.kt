/*
 * Response with a success flag at the top level and again inside its nested payload.
 */
package com.drarorix.store.model

data class UpdateSimplTransactionResponse(
    val payload: Payload,
    val success: Boolean
) {
    data class Payload(
        val success: Boolean
    )
}
