/*
 * Turns a failed Retrofit response into a message taken from the first entry of the JSON error
 * array in its body.
 */
package com.drarorix.store.model

import org.json.JSONObject
import retrofit2.Response

object ErrorUtils {
    fun parseError(response: Response<*>): String {
        // Kept when the body is absent, isn't JSON or has no error array, because each of those
        // throws into the catch below.
        var message = "Unable to parse error"
        try {
            val errorBody = response.errorBody()!!.string()
            println(response.toString())
            if (errorBody != null) {
                val `object` = JSONObject(errorBody)
                val jsonArray = `object`.getJSONArray("error")

                if (jsonArray.getJSONObject(0).has("message")) {
                    message = jsonArray.getJSONObject(0).getString("message")
                } else {
                    // An entry without a message field yields an empty string instead of the
                    // default.
                    message = ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return message
    }


}
