/*
 * Converts a dp value into whole pixels for the screen density; for example, 8 at density 2.0
 * gives 16.
 */
package com.drarorix.store.util

import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

object ValueInDP {

    fun convertPXtoDp(context: Context, value: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value,
            context.resources.displayMetrics
        )
            .roundToInt()
    }
}
