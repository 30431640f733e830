/*
 * Same shape as FeaturedImage: a nullable source string plus integer width and height.
 */
package com.drarorix.store.model.pebble

import java.io.Serializable

data class Logo(val height: Int, val src: String?, val width: Int): Serializable
