/*
 * Gson maps a comment entry with a commenter name, a description and a nested profile image that
 * has only a source.
 */
package com.drarorix.store.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommentListItem(
    @SerializedName("name") val name: String,
    @SerializedName("profile_image") val profileImage: ProfileImage,
    @SerializedName("description") val description: String
) {
    /**
     * The src field is nullable, so the output can show null there.
     */
    override fun toString(): String {
        return "name $name profileImage ${profileImage.src} description $description"
    }

    class ProfileImage {
        @SerializedName("src")
        @Expose
        var src: String? = null
    }
}
