/*
 * Lets a screen receive a value that a dialog left in a back-stack entry's saved state. Both entry
 * points find the entry for the destination and pass it, with a lifecycle owner, to observeResult.
 * observeResult watches the entry, and when the entry resumes with the key present, it hands the
 * value over and removes it. When the owner is destroyed, the watcher is taken off the entry.
 */
package com.zalbedex.utils.extensions

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController

/**
 * Hands [onResult] the value a dialog left under [key] in the back-stack entry of
 * [destinationId] (see app.extensions.setFragmentResult), once that entry is resumed again,
 * and clears it so it is delivered once.
 */
fun <T> AppCompatActivity.getNavigationDialogResult(
    navHostFragmentId: Int,
    destinationId: Int,
    key: String,
    onResult: (T) -> Unit
) {
    val navHost = supportFragmentManager.findFragmentById(navHostFragmentId) as NavHostFragment
    observeResult(navHost.navController.getBackStackEntry(destinationId), this, key, onResult)
}

fun <T> Fragment.getNavigationDialogResult(destinationId: Int, key: String, onResult: (T) -> Unit) {
    // The view's lifecycle is used, so the watcher is removed when the view is destroyed, even if
    // the fragment itself stays.
    observeResult(findNavController().getBackStackEntry(destinationId), viewLifecycleOwner, key, onResult)
}

private fun <T> observeResult(entry: NavBackStackEntry, owner: LifecycleOwner, key: String, onResult: (T) -> Unit) {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME && entry.savedStateHandle.contains(key)) {
            val result = entry.savedStateHandle.remove<T>(key)
            @Suppress("UNCHECKED_CAST")
            onResult(result as T)
        }
    }
    entry.lifecycle.addObserver(observer)
    // Without this, the watcher would stay on the entry after the owner is gone and would still
    // receive later resumes.
    owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) entry.lifecycle.removeObserver(observer)
    })
}
