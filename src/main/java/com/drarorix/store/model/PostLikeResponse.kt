package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

/**
 * Gson writes the fields directly, bypassing the setters below that ignore null.
 */
class PostLikeResponse(
    @field:SerializedName("success")
    var success: Boolean,

    @field:SerializedName("payload")
    var payload: Boolean
){
    /**
     * The nullable return type is only in the signature; the stored flag is never null.
     */
    fun getSuccess(): Boolean? {
        return success
    }

    // A null value leaves the current flag unchanged
    fun setSuccess(success: Boolean?) {
        if (success != null) {
            this.success = success
        }
    }

    fun getPayload(): Boolean? {
        return payload
    }

    // A null value leaves the current flag unchanged
    fun setPayload(payload: Boolean?) {
        if (payload != null) {
            this.payload = payload
        }
    }
}
