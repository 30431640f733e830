/*
 * Wraps one restore id as the body of a request.
 */
package com.drarorix.store.model.freshdesk

data class RestoreIdRequest(
    val restore_id: String
)
