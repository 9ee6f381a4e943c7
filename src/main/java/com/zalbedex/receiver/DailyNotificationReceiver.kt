/*
 * Handles a broadcast by asking the daily notification service to start, which happens only when
 * the app is backgrounded and the service isn't already running.
 */
package com.zalbedex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.utils.Logger
import com.zalbedex.service.DailyNotificationService

class DailyNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Logger.logDebug("DailyNotification->  onReceive")
        DailyNotificationService.startIfInBackground(context)
    }
}
