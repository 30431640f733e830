/*
 * Holds a nullable search payload beside a success flag.
 */
package com.drarorix.store.model.brandwisesearchmodels

import java.io.Serializable

data class SearchProductResponse(
    val payload: SearchProductPayload?,
    val success: Boolean
) : Serializable
