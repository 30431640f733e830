/*
 * Holds an image's nullable source string with non-null integer width and height.
 */
package com.drarorix.store.model.pebble

import java.io.Serializable

data class FeaturedImage(val height: Int, val src: String?, val width: Int): Serializable
