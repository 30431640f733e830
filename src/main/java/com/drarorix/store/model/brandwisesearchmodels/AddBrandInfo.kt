/*
 * Brand record with id, name and a required AddLogo image.
 */
package com.drarorix.store.model.brandwisesearchmodels

import java.io.Serializable

data class AddBrandInfo(val id: String, val name: String, val logo: AddLogo): Serializable
