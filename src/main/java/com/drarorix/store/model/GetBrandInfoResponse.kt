/*
 * Holds a brand lookup reply: a success flag and, when present, a payload with the brand's
 * profile, images, follower state and nested policies.
 */
package com.drarorix.store.model

data class GetBrandInfoResponse(
    val payload: Payload?,
    val success: Boolean
) {
    data class Payload(
        val cover_img: CoverImg,
        val created_at: String,
        val id: String,
        val lname: String,
        val logo: Logo,
        val name: String,
        val username: String,
        val updated_at: String,
        val website: String,
        val is_followed_by_user: Boolean,
        val followers_count: Int,
        val bio: String,
        val policies: List<Policies>,
        val cod: String
    )
    /**
     * Each policy is a named group of name/value sub-policies, so policies form a two-level list.
     */
    data class Policies(
        val name: String,
        val value: List<SubPolicies>
    )
    data class SubPolicies(
        val name: String,
        val value: String
    )
    data class CoverImg(
        val height: Int,
        val src: String,
        val width: Int
    )

    /**
     * Same fields as CoverImg: pixel size plus source.
     */
    data class Logo(
        val height: Int,
        val src: String,
        val width: Int
    )
}
