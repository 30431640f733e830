/*
 * Holds a success flag and a nullable list of CatalogInfo entries.
 */
package com.drarorix.store.model

import com.drarorix.store.model.pebble.CatalogInfo

data class GetRecommendedProductResponse (
  var success: Boolean,
  var payload: List<CatalogInfo>?
)
