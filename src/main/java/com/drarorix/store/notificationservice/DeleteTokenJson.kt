/*
 * Holds a user ID and a device ID, which Gson writes under the keys user_id and device_id.
 */
package com.drarorix.store.notificationservice

import com.google.gson.annotations.SerializedName

data class DeleteTokenJson(
    @SerializedName("user_id")
    val user_id: String,
    @SerializedName("device_id")
    val device_id: String
)
