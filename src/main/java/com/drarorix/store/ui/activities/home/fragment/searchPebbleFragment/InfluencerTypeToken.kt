/*
 * Gson type token for an ArrayList of GetSearchResultResponse.Influencer, used to parse saved
 * influencer JSON.
 */
package com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment

import com.google.gson.reflect.TypeToken
import com.drarorix.store.model.GetSearchResultResponse
import java.util.ArrayList

class InfluencerTypeToken : TypeToken<ArrayList<GetSearchResultResponse.Influencer>>()
