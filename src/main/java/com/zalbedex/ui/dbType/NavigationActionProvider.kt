package com.zalbedex.ui.dbType

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalbedex.findthedifference.R

/** The db type choice's way on: to the splash, which downloads the chosen db type. */
object NavigationActionProvider {
  fun actionToSplashFragment(): NavDirections =
      ActionOnlyNavDirections(R.id.action_chooseDbTypeFragment_to_splashFragment)
}
