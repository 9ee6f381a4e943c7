/*
 * Wraps Android system services behind small one-shot helpers: copying text to the clipboard with
 * a toast, building an RSA public key from a string resource, spotting Firebase Test Lab devices
 * so purchases can be held back, checking connectivity, opening an email composer, scheduling a
 * daily notification alarm and reading the low-memory flag. Each method fetches the service it
 * needs from the constructor's context when called. The class keeps no state between calls beyond
 * that context, so the methods can be called in any order.
 */
package app.analytics

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Base64
import androidx.core.app.AlarmManagerCompat
import app.utils.DeviceInfo
import app.utils.Logger
import com.zalbedex.findthedifference.R
import com.zalbedex.receiver.DailyNotificationReceiver
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.Calendar
import java.util.Random

class DeviceHelper(private val context: Context,
                   private val analyticsEventsManager: AnalyticsEventsManager) {

    /**
     * The getter queries ActivityManager again on every read, so isLowMemory reports the current
     * state rather than a cached snapshot.
     */
    private val memoryInfo: ActivityManager.MemoryInfo get() {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        return memInfo
    }

    fun copyToClipboard(text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("copied text", text)
        clipboard.setPrimaryClip(clip)
        DeviceInfo.showToast(context, context.getString(R.string.token_copied_toast_message))
    }

    /** Load the Public key for RSA Encryption */
    fun getPublicKey(): PublicKey {
        val publicKeyStr = context.getString(R.string.RSA_public_key)
        try {
            // The resource must hold Base64 text of an X.509 encoded key; malformed Base64 makes
            // decode throw IllegalArgumentException, which is not caught here and reaches the
            // caller directly.
            val keyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT)
            val keySpec = X509EncodedKeySpec(keyBytes)
            val keyFactory = KeyFactory.getInstance("RSA")
            return keyFactory.generatePublic(keySpec)
        } catch (e: NoSuchAlgorithmException) {
            // RSA algorithm is missing or invalid
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            // A bad key spec is logged and rethrown as IllegalArgumentException, the same type a
            // malformed Base64 string produces.
            Logger.logError(e, "Invalid key specification.")
            throw IllegalArgumentException(e)
        }
    }

    fun isFirebaseTestLab(): Boolean {
        // A missing setting returns false at once, which is the case on ordinary devices.
        val testLabSetting = Settings.System.getString(
            context.contentResolver,
            "firebase.test.lab"
        ) ?: return false
        // Only the exact lowercase text "true" counts, so "TRUE" or "1" give false.
        return "true" == testLabSetting
    }

    /** Purchases are not started on Firebase Test Lab devices. */
    fun isPurchaseBlocked() = isFirebaseTestLab()

    /* check if the device is connected to the network */
    fun isNetworkConnected(): Boolean {
        val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        // Below Q the older activeNetworkInfo check is used; from Q every known network is scanned
        // instead.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val networkInfo = connManager.activeNetworkInfo
            networkInfo != null && networkInfo.isConnected
        } else {
            var isConnected = false
            // A single network with the INTERNET capability is enough; that capability says the
            // network claims internet access, not that access was validated.
            for (network in connManager.allNetworks) {
                val networkCapabilities = connManager.getNetworkCapabilities(network)
                if (networkCapabilities != null &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    isConnected = true
                }
            }
            isConnected
        }
    }

    /** Opens the user's mailing app */
    fun openEmailApp() {
        // ACTION_SENDTO with a bare mailto: URI limits matching apps to email clients; NEW_TASK
        // lets this start from a non-Activity context.
        val iSend = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("office@studio.example"))
            putExtra(Intent.EXTRA_SUBJECT, "WRITE US")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        try {
            // With no email app installed, the exception is logged and the user sees nothing.
            context.startActivity(iSend)
        } catch (e: Exception) {
            Logger.logError(e, "${DeviceHelper::class.java.simpleName}-> " +
                    "openEmailAppWithWithdrawRequest: Failure")
        }
    }

    /** DAILY NOTIFICATION BY ALARM MANAGER */

    fun scheduleDailyNotification() {
        try {
            // The fixed request code and the same receiver intent yield the same PendingIntent on
            // every call, so cancel removes any earlier alarm and each call replaces it.
            val uniqueID = 100
            // FLAG_IMMUTABLE is only added from API 23, where it exists.
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val alarmIntent = Intent(context, DailyNotificationReceiver::class.java)
            val pendingAlarmIntent = PendingIntent.getBroadcast(context, uniqueID, alarmIntent, flag)
            alarmManager.cancel(pendingAlarmIntent)

            /* 18:00 with a random minute, moved to the next day if less than an hour away */
            val calAgain = Calendar.getInstance()
            // calAgain is now plus one hour.
            calAgain.add(Calendar.MINUTE, 1 * 60)

            val cal = Calendar.getInstance()
            // The target is today at 18:00 plus a random minute from 0 to 59; the milliseconds
            // stay those of the current time.
            cal[Calendar.HOUR_OF_DAY] = 18
            cal[Calendar.MINUTE] = Random().nextInt(60)
            cal[Calendar.SECOND] = 0

            // At 17:30 with a random minute of 20, the target 18:20 is before 18:30, so it moves
            // to tomorrow 18:20; at 16:00 with a random minute of 5, 17:00 is not after 18:05, so
            // it stays today.
            if (calAgain.after(cal)) {
                cal.add(Calendar.DATE, 1)
            }

            // The alarm is exact, fires once, and may wake the device in Doze.
            AlarmManagerCompat.setExactAndAllowWhileIdle(
                alarmManager, AlarmManager.RTC_WAKEUP, cal.timeInMillis,
                pendingAlarmIntent
            )
        } catch (e: Exception) {
            // Failures, such as a SecurityException when exact alarms are not permitted, are only
            // logged at debug level and never rethrown.
            val msg = "${DeviceHelper::class.java.simpleName}-> scheduleDailyNotification-> " +
                    "ERROR: ${e.message}"
            Logger.logDebug(msg, true)
        }
    }

    fun isLowMemory() = memoryInfo.lowMemory
}
