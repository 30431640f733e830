/*
 * Groups a brand's nullable id, name and Logo, which is itself Serializable.
 */
package com.drarorix.store.model.pebble

import java.io.Serializable

data class BrandInfo(val id: String?, val logo: Logo?, val name: String?): Serializable
