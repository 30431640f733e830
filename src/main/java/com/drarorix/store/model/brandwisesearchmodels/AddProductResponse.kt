/*
 * Pairs a list of AddPayload products with a boolean success flag.
 */
package com.drarorix.store.model.brandwisesearchmodels

import java.io.Serializable

data class AddProductResponse(val payload: List<AddPayload>, val success: Boolean): Serializable
