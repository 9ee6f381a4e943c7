/*
 * Creates the app's single notification channel and builds low-priority, silent notifications on
 * it for foreground services. createChannel should run before any notification is posted on
 * CHANNEL_ID.
 */
package app.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zalbedex.findthedifference.R

/** The app's one notification channel, "kingim_channel". */
object NotificationChannelHelper {
    const val CHANNEL_ID = "kingim_channel"

    fun createChannel(context: Context) {
        // Notification channels exist only from Android O (API 26), so on older versions nothing
        // is created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // The channel is shown to the user under the app's name, with high importance.
        val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
        context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
    }

    /** The silent notification a foreground service shows while it works. */
    fun buildForegroundNotification(context: Context, title: String, text: String): NotificationCompat.Builder =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setSilent(true)
}
