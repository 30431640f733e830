/*
 * Logo image src with integer height and width, nested in AddBrandInfo.
 */
package com.drarorix.store.model.brandwisesearchmodels

import java.io.Serializable

data class AddLogo(val src: String, val height: Int, val width: Int): Serializable
