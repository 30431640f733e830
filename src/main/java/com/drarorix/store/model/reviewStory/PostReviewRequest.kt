/*
 * Body for submitting a review; rating is a plain Int with no range check here.
 */
package com.drarorix.store.model.reviewStory

data class PostReviewRequest(val catalog_id : String, val file_name:String, val rating:Int, val user_id:String)
