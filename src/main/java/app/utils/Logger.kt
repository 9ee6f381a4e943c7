package app.utils

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import database.DatabaseManager

/**
 * Logger - Centralized logging utility for Firebase Crashlytics
 * Provides consistent logging across the application
 */
object Logger {

    private const val TAG = "AppLog"

    /**
     * Log an error with context to Firebase Crashlytics
     * @param error The exception to record
     * @param log Custom message describing the error context
     */
    fun logError(error: Throwable, log: String) {
        // Logcat output appears only in debug mode, but Crashlytics always receives the error.
        if (DatabaseManager.isDebugMode) Log.e(TAG, log, error)

        // The message is logged before recordException so it is attached to this exception's
        // report.
        FirebaseCrashlytics.getInstance().log(log)
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    /**
     * Debug text reaches Crashlytics only when presentInFirebaseCrashlytics is true.
     */
    fun logDebug(log: String, presentInFirebaseCrashlytics: Boolean = false) {
        if (DatabaseManager.isDebugMode) Log.d(TAG, log)
        if (presentInFirebaseCrashlytics) FirebaseCrashlytics.getInstance().log(log)
    }
}
