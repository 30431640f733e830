/*
 * Gson type token for an ArrayList of SearchPebbleResponse.Brand, used to parse saved brand JSON.
 */
package com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment

import com.google.gson.reflect.TypeToken
import com.drarorix.store.model.searchPebble.SearchPebbleResponse
import java.util.ArrayList

class BrandTypeToken : TypeToken<ArrayList<SearchPebbleResponse.Brand>>()
