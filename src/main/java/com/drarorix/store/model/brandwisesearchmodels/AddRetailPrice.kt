/*
 * Retail price counterpart to AddBasePrice, with the same iso and value fields.
 */
package com.drarorix.store.model.brandwisesearchmodels

import java.io.Serializable

data class AddRetailPrice(val iso: String, val value: Int): Serializable
