/*
 * Shortens a view count with a K or M suffix, keeping one decimal and truncating rather than
 * rounding.
 */
package com.drarorix.store.util

class PebbleUtil {
    fun formatViews(views: Int): String {
        val viewsString = views.toString()
        var temp = ""

        if (viewsString.length < 4) {
            return viewsString
        } else if (viewsString.length in 4..6) {
            if (viewsString.length == 4) {
                return "${viewsString[0]}.${viewsString[1]}K"
            } else if (viewsString.length == 5) {
                return "$temp${viewsString[0]}${viewsString[1]}.${viewsString[2]}K"
            } else {
                return "$temp${viewsString[0]}${viewsString[1]}${viewsString[2]}.${viewsString[3]}K"
            }
        } else if (viewsString.length in 7..9) {
            if (viewsString.length == 7) {
                return "${viewsString[0]}.${viewsString[1]}M"
            } else if (viewsString.length == 8) {
                return "$temp${viewsString[0]}${viewsString[1]}.${viewsString[2]}M"
            } else {
                return "$temp${viewsString[0]}${viewsString[1]}${viewsString[2]}.${viewsString[3]}M"
            }
        }

        // Counts of ten or more characters reach here and get no suffix form.
        return ""
    }
}
