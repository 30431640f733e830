/*
 * Immutable value holding a nullable title and two integers.
 */
package com.drarorix.store

data class Data(val title: String?, val viewType: Int,val i:Int)
