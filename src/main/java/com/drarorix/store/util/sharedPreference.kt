/*
 * Wraps SharedPreferences and opens the named file on every call. Login data, generic string and
 * boolean values and the pebble draft all share the "auth_token_production" file, so clearing it
 * wipes them all together, while "journey_sp" is kept separate. Search history is stored as Gson
 * JSON lists in two files, and each save replaces its list whole. Every write uses apply, which
 * returns before the disk write ends, except the history clear, which commits synchronously.
 */
package com.drarorix.store.util

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.drarorix.store.model.GetSearchResultResponse
import com.drarorix.store.model.searchPebble.SearchPebbleResponse
import com.drarorix.store.model.uploadPebble.UploadPebbleRequest
import java.util.ArrayList

object sharedPreference {
    /**
     * Returns null when no token was saved or after removeToken has cleared the file.
     */
    fun getToken(context: Context): String? {
        val sharedPreferences =
            context.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
        return sharedPreferences?.getString("token", null)
    }

    /**
     * Token and login source are written in one edit, so apply stores them together. A null token
     * removes the key, as putString with null does.
     */
    fun setToken(context: Context, token: String?, loginSource: String) {
        val sharedPreferences =
            context.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        editor?.putString("token", token)
        editor?.putString("loginSource", loginSource)
        editor?.apply()
    }

    /**
     * Clears the whole auth file, not only the token, so loginSource, user_id, every setData key
     * and the pebble draft are erased as well.
     */
    fun removeToken(context: Context) {
        val sharedPreferences =
            context.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.clear()?.apply()
    }


    /**
     * The key must hold a string, because getString on a key saved by the Boolean setData overload
     * throws ClassCastException.
     */
    fun getData(context: Context, type: String): String? {
        val sharedPreferences =
            context.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
        return sharedPreferences?.getString(type, null)
    }

    /**
     * A missing key reads as false, so an unset flag looks the same as one saved as false.
     */
    fun getBoolean(context: Context, type: String): Boolean? {
        val sharedPreferences =
            context.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
        return sharedPreferences?.getBoolean(type, false)
    }

    fun setData(context: Context, type: String, data: String?) {
        val sharedPreferences =
            context.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        editor?.putString(type, data)
        editor?.apply()
    }

    /**
     * Journey values sit in their own file, so removeToken and clearPreviousSearched leave them in
     * place.
     */
    fun setJourneyData(context: Context, type: String, data: String?) {
        val sharedPreferences =
            context.getSharedPreferences("journey_sp", Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        editor?.putString(type, data)
        editor?.apply()
    }

    fun getJourneyData(context: Context, type: String): String? {
        val sharedPreferences =
            context.getSharedPreferences("journey_sp", Context.MODE_PRIVATE)

        return sharedPreferences?.getString(type, null)
    }

    fun setData(context: Context, type: String, data: Boolean) {
        val sharedPreferences =
            context.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        editor?.putBoolean(type, data)
        editor?.apply()
    }

    /**
     * Reads "user_id", which is written through setData with that key name.
     */
    fun getUserID(context: Context): String? {
        val sharedPreferences =
            context.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
        return sharedPreferences?.getString("user_id", null)
    }


    /**
     * Stores the whole list as one JSON string and replaces any earlier history, so callers must
     * pass the full list they want kept, not only the new entry.
     */
    fun setPreviousSearched(context: Context, item: ArrayList<GetSearchResultResponse.Catalog>) {
        println("PreviousSearched : added $item")
        val sharedPreferences =
            context.getSharedPreferences("search_history_production", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("previousSearched", Gson().toJson(item))
        editor.apply()
    }

    /**
     * commit writes synchronously and reports success. Because && short-circuits, a failed first
     * commit skips clearing the pebble file and returns false.
     */
    fun clearPreviousSearched(context: Context): Boolean {
        val sharedPreferences =
            context.getSharedPreferences("search_history_production", Context.MODE_PRIVATE)

        val pebbleSearchHistory = context.getSharedPreferences("search_history_pebble_production", Context.MODE_PRIVATE)

        return sharedPreferences.edit().clear().commit() && pebbleSearchHistory.edit().clear().commit()
    }

    /**
     * These are the key names for the pebble draft inside the auth file.
     */
    private const val PEBBLE_DRAFT = "saved_pebble_data"
    private const val PEBBLE_MEDIA_URI = "saved_pebble_uri"

    /**
     * The draft is saved next to the login data, so removeToken discards it. The media Uri is kept
     * as a string and must be parsed before it can be used again.
     */
    fun savePebbleDraft(context: Context, item: UploadPebbleRequest, uri: Uri) {
        val sharedPreferences =
            context.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(PEBBLE_DRAFT, Gson().toJson(item))
        editor.putString(PEBBLE_MEDIA_URI, uri.toString())
        editor.apply()
    }


    /**
     * Returns the raw JSON that setPreviousSearched wrote, or null when nothing is saved; the
     * caller turns it back into a list with Gson.
     */
    fun getPreviousSearched(context: Context): String? {
        val sharedPreferences =
            context.getSharedPreferences("search_history_production", Context.MODE_PRIVATE)
        return sharedPreferences.getString("previousSearched", null)
    }

    /**
     * Each pebble category has its own key, so saving brands leaves influencers, series and
     * hashtags untouched, while clearPreviousSearched wipes all four at once.
     */
    fun setPreviousSearchedPebbleBrand(context: Context, item: ArrayList<SearchPebbleResponse.Brand>) {
        val sharedPreferences =
            context.getSharedPreferences("search_history_pebble_production", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("previousSearchedPebbleBrand", Gson().toJson(item))
        editor.apply()
    }

    fun getPreviousSearchedPebbleBrand(context: Context): String? {
        val sharedPreferences =
            context.getSharedPreferences("search_history_pebble_production", Context.MODE_PRIVATE)
        return sharedPreferences.getString("previousSearchedPebbleBrand", null)
    }

    fun setPreviousSearchedPebbleInfluencer(context: Context, item: ArrayList<GetSearchResultResponse.Influencer>) {
        val sharedPreferences =
            context.getSharedPreferences("search_history_pebble_production", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("previousSearchedPebbleInfluencer", Gson().toJson(item))
        editor.apply()
    }

    fun getPreviousSearchedPebbleInfluencer(context: Context): String? {
        val sharedPreferences =
            context.getSharedPreferences("search_history_pebble_production", Context.MODE_PRIVATE)
        return sharedPreferences.getString("previousSearchedPebbleInfluencer", null)
    }

    fun setPreviousSearchedPebbleSeries(context: Context, item: ArrayList<SearchPebbleResponse.SeriesItem>) {
        val sharedPreferences =
            context.getSharedPreferences("search_history_pebble_production", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("previousSearchedPebbleSeries", Gson().toJson(item))
        editor.apply()
    }


    fun getPreviousSearchedPebbleSeries(context: Context): String? {
        val sharedPreferences =
            context.getSharedPreferences("search_history_pebble_production", Context.MODE_PRIVATE)
        return sharedPreferences.getString("previousSearchedPebbleSeries", null)
    }

    /**
     * Returns null until setPreviousSearchedPebbleHashtag has saved a list, and again after the
     * pebble history file is cleared.
     */
    fun getPreviousSearchedPebbleHashtag(context: Context): String? {
        val sharedPreferences =
            context.getSharedPreferences("search_history_pebble_production", Context.MODE_PRIVATE)
        return sharedPreferences.getString("previousSearchedPebbleHashtag", null)
    }

    fun setPreviousSearchedPebbleHashtag(context: Context, item: ArrayList<SearchPebbleResponse.Hashtag>) {
        val sharedPreferences =
            context.getSharedPreferences("search_history_pebble_production", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("previousSearchedPebbleHashtag", Gson().toJson(item))
        editor.apply()
    }

}
