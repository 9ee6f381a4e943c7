/*
 * Starts activities outside the game through one guarded call: start adds the new-task flag when
 * the context is not an activity, launches the intent, and returns false after logging when no
 * activity can handle it. view builds an ACTION_VIEW intent for a URL, optionally pinned to one
 * package. The page openers chain an app-specific intent with a web fallback through ||, so the
 * web address is tried only when the first launch fails. open and restart work on an activity
 * directly instead: one shows a full-screen dialog, the other relaunches the launcher activity.
 */
package helpers

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.graphics.Color
import app.utils.Logger
import com.zalbedex.customViews.QuestionImageLayout
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.EQuestionImagePlace
import com.zalbedex.enums.ETopicType

/** Opens what lies outside the game: web pages, store pages, other apps, social pages, a share. */
object QuestionImageOpener {

    /**
     * Only ActivityNotFoundException is caught; any other exception from startActivity reaches the
     * caller.
     */
    private fun start(context: Context, intent: Intent): Boolean = try {
        // A context that is not an activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        Logger.logError(e, "QuestionImageOpener-> no activity for $intent")
        false
    }

    private fun view(url: String, packageName: String? = null) =
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { packageName?.let { setPackage(it) } }

    fun openUrl(context: Context, url: String): Boolean = start(context, view(url))

    /** The store page of [appPackage]: the store app, else its web page. */
    fun openStorePage(context: Context, appPackage: String) {
        // The web page's result is not returned, so callers cannot tell whether either launch
        // worked.
        if (!start(context, view("market://details?id=$appPackage")))
            openUrl(context, "https://play.google.com/store/apps/details?id=$appPackage")
    }

    fun openApp(context: Context, packageName: String): Boolean =
        context.packageManager.getLaunchIntentForPackage(packageName)?.let { start(context, it) } ?: false

    /** The question's picture alone, full screen, the whole of it; a tap closes it. */
    fun open(activity: Activity, questionModel: QuestionModel) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(QuestionImageLayout(activity, null).apply {
            bind(questionModel, EQuestionImagePlace.LARGE, Color.WHITE, ETopicType.TYPE_NORMAL)
            setOnClickListener { dialog.dismiss() }
        })
        dialog.show()
    }

    /** Starts the game again from its launcher activity, with a fresh task. */
    fun restart(activity: Activity) {
        // Does nothing when the package has no launch intent.
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        activity.startActivity(Intent.makeRestartActivityTask(launch.component))
        activity.finish()
    }

    fun openFacebookPage(context: Context, pageId: String): Boolean =
        start(context, view("fb://page/$pageId")) || openUrl(context, "https://www.facebook.com/$pageId")

    fun openInstagramPage(context: Context, userName: String): Boolean =
        start(context, view("https://instagram.com/_u/$userName", "com.instagram.android")) ||
            openUrl(context, "https://instagram.com/$userName")

    fun openTiktokProfile(context: Context, userName: String): Boolean =
        openUrl(context, "https://www.tiktok.com/@$userName")

    fun shareToWhatsapp(context: Context, text: String): Boolean =
        start(context, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text).setPackage("com.whatsapp"))
}
