package app.navigation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalbedex.findthedifference.R

/** The graph's global actions. */
class NavGraphDirections private constructor() {
  companion object {
    /** To the main menu, clearing the whole back stack (the menu becomes the root). */
    public fun toStart(): NavDirections = ActionOnlyNavDirections(R.id.action_global_mainFragment)
  }
}
