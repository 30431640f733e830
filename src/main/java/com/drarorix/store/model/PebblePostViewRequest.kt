/*
 * Describes one view of a resource for Gson, mapping camelCase properties to snake_case JSON keys;
 * duration alone may be null.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

data class PebblePostViewRequest(
    @SerializedName("resource_type")
    val resourceType: String,
    
    @SerializedName("resource_id")
    val resourceId: String,
    
    @SerializedName("user_id")
    val userId: String,
    
    @SerializedName("duration")
    val duration: Int?
)
