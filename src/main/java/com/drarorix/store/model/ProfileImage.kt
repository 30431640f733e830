/*
 * Image reference where src is required and height and width may be null.
 */
package com.drarorix.store.model

data class ProfileImage(
    val height: Int?,
    val src: String,
    val width: Int?
)
