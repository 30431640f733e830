/*
 * Provides the navigation actions that lead out of the search-pebble screen, each returned as an
 * ActionOnlyNavDirections that carries only an action id and no arguments.
 */
package com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.drarorix.store.R

class SearchPebbleFragmentDirections private constructor() {
    companion object {
        fun actionNavigationSearchPebbleToViewAllPebbleResults(): NavDirections = ActionOnlyNavDirections(R.id.action_navigation_search_pebble_to_view_all_pebble_results)
        fun actionNavigationSearchPebbleToNavigationDiscover(): NavDirections = ActionOnlyNavDirections(R.id.action_navigation_search_pebble_to_navigation_discover)
    }
}
