/*
 * An image's src with width and height; only src may be null.
 */
package com.drarorix.store.model.pebble

import java.io.Serializable

data class ProfileImage(
    val height: Int,
    val src: String?,
    val width: Int
) : Serializable
