package qc

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Crashlytics custom keys that describe the running game. */
object CrashReporter {
    fun setDbTypeKey(dbTypeCode: String) {
        FirebaseCrashlytics.getInstance().setCustomKey("dbType", dbTypeCode)
    }
}
