package com.zalbedex.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Observes the process lifecycle. The process counts as in the background until an activity
 * starts, so a start by the alarm alone is a background start.
 */
object BackgroundListener : DefaultLifecycleObserver {
    @Volatile
    var isInBackground = true
        private set

    override fun onStart(owner: LifecycleOwner) {
        isInBackground = false
    }

    override fun onStop(owner: LifecycleOwner) {
        isInBackground = true
    }
}
