/*
 * Holds one user's device record, with Gson mapping the user, device, token and device-type fields
 * to snake_case JSON keys.
 */
package com.drarorix.store.notificationservice

import com.google.gson.annotations.SerializedName

data class UserAndDeviceDetails(
    @SerializedName("user_id")
    val user_id: String,
    @SerializedName("device_id")
    val device_id: String,
    @SerializedName("token")
    val token: String,
    @SerializedName("device_type")
    val deviceTypes: String,
    val age: Int,
    val gender: String,
    val app_version: String
)
