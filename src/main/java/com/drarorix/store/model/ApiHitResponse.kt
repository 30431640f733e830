package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

data class ApiHitResponse(

    @SerializedName("success")
    var success: Boolean?,
    @SerializedName("payload")
    var payload: String?,
    var error: String

)
