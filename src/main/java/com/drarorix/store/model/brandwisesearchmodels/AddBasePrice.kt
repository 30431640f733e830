/*
 * Pairs an iso string with an integer base price value; Java-serializable.
 */
package com.drarorix.store.model.brandwisesearchmodels

import java.io.Serializable

data class AddBasePrice(val iso: String, val value: Int): Serializable
