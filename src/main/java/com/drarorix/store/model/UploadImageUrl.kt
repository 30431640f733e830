/*
 * Request body that pairs a file name with the image's base64-encoded source.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

class UploadImageUrl(
    @SerializedName("file_name")
    var file_name: String,
    @SerializedName("base64_src")
    var base64_src: String,
)
