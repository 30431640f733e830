/*
 * Holds a sale listing response: a success flag and a nullable list of sales, each with a banner,
 * target genders and validity bounds kept as strings.
 */
package com.drarorix.store.model

data class GetSaleResponse(
    val payload: List<Payload>?,
    val success: Boolean
) {
    data class Payload(
        val banner: Banner,
        val created_at: String,
        val genders: List<String>,
        val id: String,
        val name: String,
        val slug: String,
        val valid_after: String,
        val valid_before: String
    )

    /**
     * Banner size comes as integer width and height next to the image source string.
     */
    data class Banner(
        val height: Int,
        val src: String,
        val width: Int
    )
}
