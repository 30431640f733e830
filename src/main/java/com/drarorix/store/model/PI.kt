/*
 * Holds an image reference: a source string plus integer height and width.
 */
package com.drarorix.store.model

data class PI(
    val height: Int,
    val src: String,
    val width: Int
)
