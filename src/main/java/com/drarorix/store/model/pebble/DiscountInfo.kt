/*
 * Describes a discount by active flag, type and integer value; max_value may be null.
 */
package com.drarorix.store.model.pebble

import java.io.Serializable

data class DiscountInfo(val id: String?, val is_active: Boolean, val type: String?, val value: Int, val max_value: Int?): Serializable
