/*
 * A price: an iso string, which may be null, and a required Int value.
 */
package com.drarorix.store.model.pebble

import java.io.Serializable

data class RetailPrice(
    val iso: String?,
    val value: Int
) : Serializable
