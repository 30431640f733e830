/*
 * A pebble's height and width, Serializable so it can go into extras.
 */
package com.drarorix.store.model.pebble

import java.io.Serializable

data class Dimensions(val height: Int, val width: Int): Serializable
