/*
 * Report request body where message may be null but content_id and subject may not.
 */
package com.drarorix.store.model.reportPebble

data class ReportPebbleRequest(val content_id : String, val subject : String, val message : String?)
