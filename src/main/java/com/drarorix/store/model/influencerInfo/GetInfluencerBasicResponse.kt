/*
 * Models a response holding a success flag and a nullable list of InfluencerInfo entries; the
 * nested Payload and ProfileImage types describe an id, name and sized profile image.
 */
package com.drarorix.store.model.influencerInfo

import com.drarorix.store.model.pebble.InfluencerInfo

data class GetInfluencerBasicResponse(
    val payload: List<InfluencerInfo>?,
    val success: Boolean
) {
    data class Payload(
        val id: String,
        val name: String,
        val profile_image: ProfileImage
    )

    data class ProfileImage(
        val height: Int,
        val src: String,
        val width: Int
    )
}
