/*
 * Discount record with id, type string and integer value and max_value.
 */
package com.drarorix.store.model.brandwisesearchmodels

import java.io.Serializable

data class AddDiscountInfo(val id: String, val max_value: Int, val type: String, val value: Int): Serializable
