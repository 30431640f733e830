/*
 * Provides NavDirections factories for the two navigation actions leaving the discover
 * destination, to home and to pebble search; the private constructor leaves the companion
 * functions as the only entry point.
 */
package com.drarorix.store.ui.activities.home.fragment.discoverPage

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.drarorix.store.R

class DiscoverFragmentDirections private constructor() {
  companion object {
    fun actionNavigationDiscoverToNavigationHome(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_discover_to_navigation_home)

    fun actionNavigationDiscoverToNavigationSearchPebble(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_discover_to_navigation_search_pebble)
  }
}
