/*
 * Pairs a nullable iso string with an integer value, storable through Java serialization.
 */
package com.drarorix.store.model.pebble

import java.io.Serializable

data class BasePrice(val iso: String?, val value: Int): Serializable
