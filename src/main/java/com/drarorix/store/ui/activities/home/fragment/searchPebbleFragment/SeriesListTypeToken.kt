package com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment

import com.google.gson.reflect.TypeToken
import com.drarorix.store.model.searchPebble.SearchPebbleResponse
import java.util.ArrayList

/**
 * Keeps the element type at runtime, so Gson builds SeriesItem objects, not maps.
 */
class SeriesListTypeToken : TypeToken<ArrayList<SearchPebbleResponse.SeriesItem>>()
