/*
 * Image src with integer height and width, separate from AddLogo.
 */
package com.drarorix.store.model.brandwisesearchmodels

import java.io.Serializable

data class AddFeaturedImage(val src: String, val height: Int, val width: Int): Serializable
