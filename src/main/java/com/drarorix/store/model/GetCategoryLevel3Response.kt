/*
 * Holds a level-3 category response: a non-null list of id and name pairs plus a success flag.
 */
package com.drarorix.store.model

data class GetCategoryLevel3Response(
    val payload: List<Payload>,
    val success: Boolean
) {
    data class Payload(
        val id: String,
        val name: String
    )
}
