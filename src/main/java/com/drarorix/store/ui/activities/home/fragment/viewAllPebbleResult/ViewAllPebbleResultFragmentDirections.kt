/*
 * Supplies the argument-free navigation action from the view-all pebble results screen to the
 * pebble search screen, through a holder that cannot be instantiated.
 */
package com.drarorix.store.ui.activities.home.fragment.viewAllPebbleResult

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.drarorix.store.R

class ViewAllPebbleResultFragmentDirections private constructor() {
  companion object {
    fun actionViewAllPebbleResultsToNavigationSearchPebble(): NavDirections =
        ActionOnlyNavDirections(R.id.action_view_all_pebble_results_to_navigation_search_pebble)
  }
}
