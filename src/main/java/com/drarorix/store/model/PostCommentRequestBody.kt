/*
 * JSON body for posting a comment on a live session; Gson annotations map camelCase properties to
 * snake_case keys, and the image is a nested object.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

class PostCommentRequestBody(
    @field:SerializedName(value = "live_id")
    val liveId: String,

    @field:SerializedName(value = "user_id")
    val userId: String,

    @field:SerializedName(value = "arn")
    val arn: String,

    @field:SerializedName(value = "name")
    val name: String,

    @field:SerializedName(value = "profile_image")
    val profileImage: ProfileImage,

    @field:SerializedName(value = "description")
    val description: String
){
    /**
     * Delegates to Any, so the result shows class name and hash code, not field values.
     */
    override fun toString(): String {
        return super.toString()
    }

    class ProfileImage (val src: String)
}
