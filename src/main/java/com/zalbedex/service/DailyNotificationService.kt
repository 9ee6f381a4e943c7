/*
 * Runs a short-lived foreground service that picks a random question for the current database type
 * code, downloads its image and posts a big-picture notification that opens the main activity. A
 * start goes through startIfInBackground. Then onCreate promotes the service to the foreground and
 * marks it running, and onStartCommand arms a 15-second timeout and launches generation on the IO
 * dispatcher. Generation branches on topic type and question image type to build one bitmap
 * (merged, cropped, filtered or plain) and either shows it or finishes without a notification. The
 * stop path, killService, cancels the timeout and lifecycle scope, clears the pending image load,
 * stops the service and resets the shared running flag.
 */
package com.zalbedex.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.db.models.TopicModel
import com.zalbedex.di.MembersInjection
import com.zalbedex.enums.EGameType
import com.zalbedex.enums.ENotificationType
import com.zalbedex.enums.EQuestionImageType
import com.zalbedex.enums.ETopicType
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.main.MainActivity
import com.zalbedex.utils.BackgroundListener
import app.utils.GameConfig
import app.helpers.ImageProcessor
import app.utils.Logger
import app.helpers.NotificationChannelHelper
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.managers.ServiceComponentManager
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.DeviceHelper
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class DailyNotificationService : LifecycleService() {

    @Inject
    lateinit var dataSyncManager: DataSyncManager

    @Inject
    lateinit var kingimDb: KingimDatabase

    @Inject
    lateinit var analyticsEventsManager: AnalyticsEventsManager

    @Inject
    lateinit var utilsManager: DeviceHelper

    /**
     * Pending 15-second timer. It is replaced on each start and cancelled by killService so it
     * can't fire after the service has stopped.
     */
    private var timeoutJob: Job? = null

    /**
     * Latest Glide request, kept so killService can clear it. In the FTD branch the second
     * download replaces the first one here.
     */
    private var glideTarget: FutureTarget<Bitmap>? = null

    private fun onTimeoutCompleted() {
        Logger.logDebug("DailyNotification-> doAfterTimeOutCompleted", true)
        killService()
    }

    /**
     * Must run off the main thread because getBitmapFromUrl blocks on the Glide future, which is
     * why onStartCommand launches it on Dispatchers.IO. Posting goes through showNotification,
     * which itself stops the service afterwards.
     */
    private suspend fun generateDailyNotification() {
        Logger.logDebug("DailyNotification-> generateDailyNotification-> starting point")
        val questionDao = kingimDb.questionDao()
        val topicDao = kingimDb.topicDao()

        val typeCode = dataSyncManager.dbTypeCode

        // The questions of the type code. If there are none, the run ends without a notification.
        val questions = questionDao.getQuestionsForDbType(typeCode)
        if (questions.isNotEmpty()) {
            // Uniform pick from the list: with 40 questions, each has a 1 in 40 chance.
            val randomQuestion: QuestionModel = questions.random(Random)
            Logger.logDebug("DailyNotification-> generateDailyNotification-> randomQuestion: $randomQuestion")

            var imageUrl: String
            var topic: TopicModel? = null

            // The topic is looked up with the same type code as the questions. With no match the
            // run stops, since the topic type decides which branch builds the image.
            val currentTopic = topicDao.getTopicById(randomQuestion.topicId, typeCode)
            Logger.logDebug("DailyNotification-> generateDailyNotification-> topic: $currentTopic")
            if (currentTopic != null) {
                topic = currentTopic
            } else {
                finishWithoutNotification()
                return
            }

            // URL of the unedited image, used by the FTD, normal and zoom branches below.
            imageUrl = dataSyncManager.getQuestionImageUrl(
                topicFolder = randomQuestion.folder,
                imageName = randomQuestion.image
            )

            // Find-the-difference topics combine the original image with its edited counterpart
            // into one picture.
            if (topic.topicType == ETopicType.TYPE_FTD) {
                Logger.logDebug("DailyNotification-> generateDailyNotification-> ETopicType.TYPE_FTD")

                val changedImageUrl = dataSyncManager.getEditedQuestionImageUrl(
                    topicFolder = randomQuestion.folder,
                    image = randomQuestion.image
                )
                val bitmap = getBitmapFromUrl(imageUrl)
                val bitmap2 = getBitmapFromUrl(changedImageUrl)

                // If both images load and the merge succeeds, the merged picture is shown. A
                // failed merge or a missing edited image gives the original alone, and no original
                // means no notification.
                if (bitmap2 != null && bitmap != null) {
                    val result = ImageProcessor.mergeBitmaps(bitmap, bitmap2)
                    if (result == null) {
                        showNotification(bitmap)
                    } else {
                        showNotification(result)
                    }
                } else if (bitmap != null) {
                    showNotification(bitmap)
                } else {
                    finishWithoutNotification()
                }
            } else {
                // Other topics choose the picture by the question's image type.
                when (randomQuestion.questionImageType) {
                    EQuestionImageType.TYPE_NORMAL -> {
                        val bitmap = getBitmapFromUrl(imageUrl)
                        if (bitmap != null) {
                            // The filtered bitmap is posted only when applyFilter returns
                            // non-null.
                            ImageProcessor.applyFilter(bitmap, -1)?.let { showNotification(it) }
                        } else {
                            finishWithoutNotification()
                        }
                    }

                    EQuestionImageType.TYPE_ZOOM -> {
                        val bitmap = getBitmapFromUrl(imageUrl)
                        // The width check keeps Bitmap.createBitmap from being called on an empty
                        // bitmap.
                        if (bitmap != null && bitmap.width > 0) {
                            val width = bitmap.width
                            val height = bitmap.height

                            val cropX = randomQuestion.zoomPoint.x
                            val cropY = randomQuestion.zoomPoint.y
                            val cropW = randomQuestion.zoomPoint.imageSize
                            val cropH = randomQuestion.zoomPoint.imageSize

                            // The square crop must fit inside the image. For an 800x600 image with
                            // x=500, y=100 and size 300, 800<=800 and 400<=600 pass, giving a
                            // 300x300 crop at (500,100). With x=600, 900>800 fails, so no
                            // notification is posted.
                            if ((cropX + cropW) <= width && (cropY + cropH) <= height) {
                                showNotification(
                                    Bitmap.createBitmap(
                                        bitmap,
                                        cropX.toInt(),
                                        cropY.toInt(),
                                        cropW.toInt(),
                                        cropH.toInt()
                                    )
                                )
                            } else {
                                finishWithoutNotification()
                            }
                        } else {
                            finishWithoutNotification()
                        }
                    }

                    // Tap and mask questions produce no notification; the service just stops.
                    EQuestionImageType.TYPE_TAP -> {
                        killService()
                    }

                    EQuestionImageType.TYPE_MASK -> {
                        killService()
                    }
                }
            }
        } else {
            Logger.logDebug("DailyNotification-> generateDailyNotification-> DATA IS EMPTY")
            finishWithoutNotification()
        }
    }

    /**
     * Blocks the calling thread until Glide finishes loading. Without a network connection it
     * stops the service and returns null. A failed load is logged and also returns null, leaving
     * callers to fall back to another image or finish.
     */
    private fun getBitmapFromUrl(imageUrl: String?): Bitmap? {
        if (!utilsManager.isNetworkConnected()) {
            Logger.logDebug("DailyNotification-> getBitmapFromUrl-> NO INTERNET!", true)
            finishWithoutNotification()
            return null
        }

        var bitmap: Bitmap? = null
        // Stored in the field before waiting, so killService (for example from the timeout) can
        // clear a request still in flight.
        glideTarget = Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .submit()
        try {
            bitmap = glideTarget?.get()
        } catch (e: Exception) {
            Logger.logDebug("DailyNotification-> getBitmapFromUrl-> futureTarget ERROR: ${e.message}", true)
        }
        return bitmap
    }

    /**
     * Picks the title resource by comparing the configured game type's id with each known type's
     * id; other game types take the else branch.
     */
    private fun getNotificationTitle(context: Context): String =
        when (GameConfig.gameType.id) {
            EGameType.PICS_QUIZ.id -> context.getString(R.string.daily_notification_superquizmc_title)
            EGameType.LOGOMANIA.id -> context.getString(R.string.daily_notification_logoquiz_title)
            EGameType.FIND_THE_DIFFERENCE.id -> context.getString(R.string.daily_notification_differencequiz_title)
            else -> ""
        }

    /**
     * Re-posts the foreground notification and cancels the timer and any Glide load. It then
     * cancels the lifecycle scope with the cause message that onStartCommand's catch checks for
     * and stops the service. Finally it removes notification 1875 posted by
     * startForegroundNotification and clears the running flag, so startIfInBackground may start
     * the service again.
     */
    private fun killService() {
        Logger.logDebug("DailyNotification-> killService")
        startForegroundNotification()
        timeoutJob?.cancel()
        glideTarget?.let {
            Glide.with(this).clear(it)
        }
        // The message "cancellationTimeOut" must match the check in onStartCommand's catch block.
        // Cancelling the scope also cancels coroutines launched in lifecycleScope, including the
        // timeout job.
        lifecycleScope.cancel(cause = CancellationException("cancellationTimeOut"))
        stopForeground(true)
        stopSelf()
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(1875)
        serviceRunning = false
    }

    private fun showNotification(bitmap: Bitmap) {
        // A random request code keeps this PendingIntent from being matched with one created for
        // an earlier notification.
        val requestID = Random.nextInt()
        // FLAG_IMMUTABLE exists from API 23, and Android 12 requires a mutability flag on every
        // PendingIntent.
        val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        // On Android 8 and later the channel must exist before notify, otherwise the notification
        // is not shown.
        NotificationChannelHelper.createChannel(applicationContext)

        val notificationTitle = getNotificationTitle(this)
        // bigLargeIcon(null) hides the large icon in the expanded view, so only the big picture is
        // shown there.
        val builder = NotificationCompat.Builder(this, NotificationChannelHelper.CHANNEL_ID)
            .setContentTitle(notificationTitle)
            .setContentText(getString(R.string.daily_notification_drag_down))
            .setLargeIcon(bitmap)
            .setSmallIcon(R.drawable.ic_notification)
            .setAutoCancel(true)
            .setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setSummaryText(getString(R.string.daily_notification_click_here))
                    .bigLargeIcon(null as Bitmap?)
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.colorPrimary
                )
            )
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("type", ENotificationType.DAILY.value)
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(
                applicationContext,
                requestID,
                intent,
                flags
            )
        builder.setContentIntent(pendingIntent)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Uses a time-based id, separate from the fixed foreground id 1875, so killService's
        // cancel(1875) leaves this notification in place and successive daily notifications
        // normally don't replace each other.
        notificationManager.notify(System.currentTimeMillis().toInt(), builder.build())
        analyticsEventsManager.logNotification("daily_notification_question_appeared")
        // The service stops right after posting; the posted notification remains.
        killService()
    }

    /**
     * Posts notification 1875 as the foreground notification, which must happen soon after
     * startForegroundService. Failures, such as Android refusing a foreground start, are only
     * logged.
     */
    private fun startForegroundNotification() {
        try {
            NotificationChannelHelper.createChannel(applicationContext)
            val appName = getString(R.string.app_name)
            val notification = NotificationChannelHelper.buildForegroundNotification(this, appName, "").build()
            startForeground(1875, notification)
        } catch (e: Exception) {
            Logger.logDebug("DailyNotificationService-> startForeground-> error: $e")
        }
    }

    /**
     * Cancels any earlier timer first, so repeated start commands keep a single timeout. After
     * 15000 ms the service is stopped even if generation is still waiting on a download.
     */
    private fun startServiceTimeout() {
        timeoutJob?.cancel()
        timeoutJob = lifecycleScope.launch {
            delay(15000)
            onTimeoutCompleted()
        }
    }

    /**
     * Members are injected before super.onCreate. The service enters the foreground at once to
     * meet the deadline that follows startForegroundService.
     */
    override fun onCreate() {
        (ServiceComponentManager(this).generatedComponent() as MembersInjection).injectMembers(this)
        super.onCreate()
        startForegroundNotification()
        serviceRunning = true
    }

    /**
     * Calls killService as well, so a stop that doesn't come from this class still clears the
     * timer and the image request.
     */
    override fun onDestroy() {
        Logger.logDebug("DailyNotification-> onDestroy")
        killService()
        serviceRunning = false
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Logger.logDebug("DailyNotification -> onStartCommand")
        startForegroundNotification()
        // Called on every start before generation, so it runs whether or not a notification ends
        // up posted.
        utilsManager.scheduleDailyNotification()
        startServiceTimeout()
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                generateDailyNotification()
            } catch (e: Exception) {
                val message = e.message.toString()
                // The timeout's scope cancellation arrives here as an exception carrying
                // "cancellationTimeOut". Other errors are logged as errors, and both cases stop
                // the service.
                if (message == "cancellationTimeOut") {
                    killService()
                    Logger.logDebug("DailyNotification-> SCOPE TIMEOUT EXCEPTION", true)
                } else {
                    Logger.logError(e, "DailyNotification-> daily notification service: TRY/CATCH ERROR - ${e.message}")
                    killService()
                }
            }
        }
        // With START_NOT_STICKY the system doesn't recreate the service after its process is
        // killed.
        return START_NOT_STICKY
    }

    private fun finishWithoutNotification() = killService()

    companion object {
        // Process-wide flag, set in onCreate and cleared in killService and onDestroy. It lets
        // startIfInBackground skip a second start while one instance is active.
        private var serviceRunning = false

        val isRunning: Boolean
            get() = serviceRunning

        // Starts the service only when BackgroundListener reports the app in background and no
        // instance is running; in the foreground nothing happens. Exceptions thrown while
        // starting, such as Android refusing a foreground-service start from the background, are
        // logged and swallowed.
        fun startIfInBackground(context: Context) {
            try {
                Logger.logDebug("DailyNotification-> isAppInBackground: ${BackgroundListener.isInBackground}, isServiceRunning: $isRunning ")
                if (BackgroundListener.isInBackground && !isRunning) {
                    Logger.logDebug("DailyNotification-> APP IN BACKGROUND!")
                    ContextCompat.startForegroundService(context, Intent(context, DailyNotificationService::class.java))
                } else {
                    Logger.logDebug("DailyNotification-> APP IN FRONT!")
                }
            } catch (e: Exception) {
                Logger.logDebug("DailyNotificationService-> startService-> error: $e")
            }
        }
    }
}
