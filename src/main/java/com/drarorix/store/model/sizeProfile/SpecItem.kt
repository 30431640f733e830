package com.drarorix.store.model.sizeProfile

/**
 * One size chart column: the spec key and its value in every row.
 */
data class SpecItem(
    val key: String,
    val value: ArrayList<String>
)
