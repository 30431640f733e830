package com.drarorix.store.util

import android.annotation.SuppressLint
import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

object DateUtil {

    @SuppressLint("SimpleDateFormat")
    fun date(dateStr: String):String{

        // 'Z' is matched as a literal, so the timestamp is read in UTC. A string
        // in another shape makes parse throw.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        format.timeZone = TimeZone.getTimeZone("UTC")

        val timeZone = format.parse(dateStr)

        val timeInMilliseconds = timeZone?.time

        // The span is measured against the current time in whole-minute steps.
        val relativeTimeSpanString: CharSequence = DateUtils.getRelativeTimeSpanString(
            timeInMilliseconds!!,
            Calendar.getInstance().timeInMillis,
            DateUtils.MINUTE_IN_MILLIS
        )
        return relativeTimeSpanString as String
    }
}
