/*
 * Pebble-by-id reply: a success flag and a possibly null payload.
 */
package com.drarorix.store.model

import com.drarorix.store.model.pebble.Payload

data class GetPebbleByIdResponse(
    val success: Boolean,
    val payload: Payload?
)
