/*
 * success and payload default to null; error has no default, so every constructor call must supply
 * it.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

data class ApiHitResponse(

    @SerializedName("success")
    var success: Boolean? = null,
    @SerializedName("payload")
    var payload: String? = null,
    var error: String

)
