// Stand-in for Firebase Crashlytics: the real 19.3.0 brings Firebase Sessions, whose service binding gets a null binder
// under Robolectric and kills the JVM from a background thread. Keeps the members the app calls and writes what a
// crash report would carry (log lines, exceptions, keys, user id) to the device log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    private val keys = LinkedHashMap<String, String>()
    private var userId = ""

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        Log.w(TAG, "user=$userId keys=$keys", throwable)
    }

    fun setCustomKey(key: String, value: String) {
        keys[key] = value
    }

    fun setUserId(id: String) {
        userId = id
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
