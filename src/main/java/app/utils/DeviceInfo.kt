/*
 * Small stateless helpers that read the locale and screen configuration, check whether another
 * package is installed, show short toasts and format a countdown.
 */
package app.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.widget.Toast
import java.util.Locale

/** Device, locale and package helpers. */
object DeviceInfo {

    /** Language of the device locale, e.g. "en". */
    fun getLanguageCode(): String = Locale.getDefault().language

    /** Country of the device locale, e.g. "US". */
    fun getCountry(context: Context): String =
        context.resources.configuration.locales[0].country

    fun showToast(context: Context?, text: String) {
        // A null context makes the call a silent no-op instead of a crash.
        context ?: return
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        packageName ?: return false
        return try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, so
            // reaching the next line means the package was found. A null name returns false before
            // any lookup.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The `and` infix call binds tighter than `>=`, so the screen size bits are masked first. Both
     * the large and extra-large size classes then count as a tablet.
     */
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >=
                Configuration.SCREENLAYOUT_SIZE_LARGE

    /** "mm:ss", or "h:mm:ss" from one hour up. */
    fun formatRemainingTime(context: Context?, millisUntilFinished: Long): String {
        // Integer division drops the milliseconds, so 999 ms shows as "00:00". For 3,725,000 ms:
        // 3725 s gives 1 h, 2 min and 5 s, so the result is "1:02:05". For 75,000 ms: 0 h, so the
        // shorter "01:15" form is used.
        val totalSeconds = millisUntilFinished / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
    }
}
