/*
 * JSON body for liking a resource, giving its type and id and the liking user's id.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

class PostLikeRequestBody(
    @field:SerializedName(value = "resource_type")
    val resourceType: String,

    @field:SerializedName(value = "resource_id")
    val resourceId: String,

    @field:SerializedName(value = "user_id")
    val userId: String
)
