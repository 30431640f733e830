/*
 * Describes one notification in which every field is nullable; Gson maps the title field to the
 * JSON key title.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

data class NotificationPayload(
    @SerializedName("title")
    val title: String?,
    val body: String?,
    val image: String?,
    val data: Data?,
    val schedule :ScheduleJSONOBJ?
)
