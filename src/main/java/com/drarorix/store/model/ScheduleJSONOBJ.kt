/*
 * Holds a schedule; only startDate and endDate are non-null.
 */
package com.drarorix.store.model

data class ScheduleJSONOBJ(
    val type: String?,
    val hour: Int?,
    val minute: Int?,
    val weekday: Int?,
    val time: String?,
    val startDate: String,
    val endDate: String
)
