/*
 * Supplies the navigation actions that leave the settings screen, each an action id from the
 * navigation graph with no arguments.
 */
package navigation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalbedex.findthedifference.R

/**
 * Never instantiated; callers use the companion's functions.
 */
class SettingsFragmentDirections private constructor() {
  companion object {
    public fun toAbout(): NavDirections = ActionOnlyNavDirections(R.id.action_settingsFragment_to_aboutFragment)

    public fun toStatistics(): NavDirections =
        ActionOnlyNavDirections(R.id.action_settingsFragment_to_statisticsFragment)

    /** The language (or country) row opens the change db type dialog. */
    public fun toLanguage(): NavDirections =
        ActionOnlyNavDirections(R.id.action_settingsFragment_to_changeDbTypeDialogFragment)
  }
}
