/*
 * Request body passed to the delete-collection API call.
 */
package com.drarorix.store.ui.activities.collections

data class DeleteCollectionRequest(val id:String, val name:String,val status:String)
