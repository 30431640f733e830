/*
 * Supplies the argument-free navigation action from home to the discover screen as NavDirections;
 * the class itself cannot be instantiated.
 */
package com.drarorix.store.ui.activities.home.fragment.pebble

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.drarorix.store.R

class PebbleFragmentDirections private constructor() {
  companion object {
    fun actionNavigationHomeToNavigationDiscover(): NavDirections = ActionOnlyNavDirections(R.id.action_navigation_home_to_navigation_discover)

  }
}
