/*
 * Guards Navigation component calls so that they run only while the NavController's current
 * destination is the one the caller names. This stops a second tap from firing an action that the
 * new destination lacks, which would throw IllegalArgumentException. Every navigate helper catches
 * any exception and only logs it, so a failed navigation never reaches the caller.
 */
package app.extensions

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import app.utils.Logger

fun Fragment.isCurrentDestination(currentFragmentId: Int): Boolean {
    val navController = findNavController()

    // Returns true only when the current destination is currentFragmentId; a null destination
    // returns false.
    val isOtherDestination = navController.currentDestination?.id != currentFragmentId
    if (isOtherDestination) {
        Logger.logDebug("FragmentExtensions -> May not navigate: current destination is not the current fragment.")
        return false
    } else
        return true
}

fun Fragment.navigateSafeById(
    actionId: Int,
    currentFragmentId: Int,
    args: Bundle? = null,
    navOptions: NavOptions? = null,
    extras: Navigator.Extras? = null
) {
    // If findNavController cannot find a controller and throws, the catch handles that too.
    try {
        if (isCurrentDestination(currentFragmentId)) {
            val navController = findNavController()
            navController.navigate(actionId, args, navOptions, extras)
        }
    } catch (ex: Exception) {
        Logger.logDebug("NAVIGATE SAFE ERROR: ${ex.message}")
    }
}

fun Fragment.navigateSafeWithDirections(
    directions: NavDirections,
    currentFragmentId: Int,
    navOptions: NavOptions? = null
) {
    try {
        // The check runs before findNavController is called again. Both calls come from the same
        // fragment, so they see the same controller.
        if (isCurrentDestination(currentFragmentId)) {
            Logger.logDebug("Navigate Safe - > may navigate OK")
            val navController = findNavController()
            navController.navigate(directions, navOptions)
        } else {
            Logger.logDebug("Navigate Safe - > may navigate ERROR!!!")
        }
    } catch (ex: Exception) {
        Logger.logDebug("NAVIGATE SAFE ERROR: ${ex.message}")
    }
}

/**
 * The result goes into the previous back-stack entry's SavedStateHandle under key, where the
 * earlier screen can read it when it returns. Without a previous entry, nothing is stored.
 */
fun <T> Fragment.setFragmentResult(result: T, key: String) {
    findNavController()
        .previousBackStackEntry?.savedStateHandle?.set(key, result)
}

/** The activity's twin of navigateSafeById: navigates only while [currentDestinationId] is current. */
fun AppCompatActivity.navigate(
    navHostFragmentId: Int,
    destinationActionId: Int,
    currentDestinationId: Int,
    args: Bundle? = null
) {
    try {
        // If the id does not name a NavHostFragment, including when the fragment is missing, the
        // cast throws. The catch below logs it.
        val navController = (supportFragmentManager.findFragmentById(navHostFragmentId) as NavHostFragment).navController
        if (navController.currentDestination?.id == currentDestinationId) {
            navController.navigate(destinationActionId, args)
        }
    } catch (ex: Exception) {
        Logger.logDebug("NAVIGATE ERROR: ${ex.message}")
    }
}
