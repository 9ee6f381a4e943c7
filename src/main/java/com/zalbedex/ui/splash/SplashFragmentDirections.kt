package com.zalbedex.ui.splash

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalbedex.findthedifference.R

class SplashFragmentDirections private constructor() {
  companion object {
    /** Splash to the main menu; the splash leaves the back stack. */
    public fun actionToMainFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_splashFragment_to_mainFragment)
  }
}
