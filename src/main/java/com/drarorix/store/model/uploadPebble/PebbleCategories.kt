/*
 * A category with a mutable, nullable list of second-level children.
 */
package com.drarorix.store.model.uploadPebble

data class PebbleCategories(
    val id: String,
    val name: String,
    var level2: List<Level2Category>?
) {
    /**
     * Each child carries its parent's id and name alongside its own.
     */
    data class Level2Category(
        val id: String,
        val name: String,
        val parentId: String,
        val parentName: String
    )
}
