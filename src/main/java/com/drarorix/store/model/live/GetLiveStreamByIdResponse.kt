/*
 * Holds a success flag and a single Payload, reusing the list response's Payload type.
 */
package com.drarorix.store.model.live

data class GetLiveStreamByIdResponse(val success: Boolean, val payload:GetLiveStreamResponse.Payload)
