/*
 * Checks the daily notification flow under Robolectric. App start schedules one RTC_WAKEUP alarm
 * for 18:00 aimed at DailyNotificationReceiver. Firing the alarm with the app in the background
 * starts DailyNotificationService, which fetches a question's two pictures and posts one
 * notification with them merged. Firing it with an activity in front starts nothing. Before each
 * test the androidx startup provider is built again so the process lifecycle reports foreground
 * and background. The pictures come from a temporary folder whose URI is set as the server.url
 * property and cleared after each test.
 */
package com.zalbedex.service

import android.app.AlarmManager
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.zalbedex.app.MyApplication
import com.zalbedex.db.models.PointModel
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.db.models.TopicModel
import com.zalbedex.di.AppComponent
import com.zalbedex.enums.ENotificationType
import com.zalbedex.receiver.DailyNotificationReceiver
import com.zalbedex.utils.BackgroundListener
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DailyNotificationTest {

    @get:Rule
    val server = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * Getters, so each access gets the shadow of the current test's service.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** The manifest's startup provider starts the process lifecycle (Robolectric runs no providers; its initializer outlives the test's app). */
    @Before
    fun startProcessLifecycle() {
        // Nulling the static instance makes the provider's create build a new initializer bound to
        // this test's application.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.buildContentProvider(InitializationProvider::class.java).create()
    }

    @After
    fun clearServer() {
        System.clearProperty("server.url")
    }

    /** An activity comes and goes; the process lifecycle reports the stop after its delay. */
    private fun visitAndLeave() {
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        // One second of looper time covers the delay before the stop is reported.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    @Test
    fun theAppStartSetsTheFirstAlarmForSixPmAtLeastAnHourAhead() {
        // single() also checks that app start scheduled exactly one alarm.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(18, at[Calendar.HOUR_OF_DAY])
        // The range is 1 h to 25 h ahead. At 17:30, today's 18:00 is only 30 minutes away, so the
        // alarm must be the next day's 18:00, 24.5 h ahead, which falls inside the range.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 3_600_000L..90_000_000L)
        assertEquals(DailyNotificationReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
    }

    /**
     * Writes a solid-colour PNG, width by 30, under the server folder and creates its directories
     * first.
     */
    private fun picture(path: String, width: Int, color: Int) = File(server.root, path).apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun theAlarmFiredInTheBackgroundPostsOneNotificationWithThePicturesMerged() {
        // The type code is both the code of the inserted rows and the first part of the picture
        // paths.
        val code = app.dataSyncManager.dbTypeCode
        val db = (app.generatedComponent() as AppComponent).database
        runBlocking {
            db.topicDao().insertTopic(TopicModel(code, 4, "Parks", "parks", "", 3, 0, false))
            // The question points at picture 1.png in the parks folder of topic 4.
            db.questionDao().insertAll(listOf(QuestionModel(code, 1, 1, 4, "parks", "en", "", "", "1.png", 0, "", "", "",
                emptyList(), 0, 0, 0, "", PointModel(), PointModel())))
        }
        // The original is red and the edited picture blue, each 40 wide. The merged picture is 80
        // wide and blue at x = 60, so the edited picture sits to the right.
        picture("$code/questions/parks/1.png", 40, Color.RED)
        picture("$code/questions/parks/1_edited.png", 40, Color.BLUE)
        System.setProperty("server.url", server.root.toURI().toString())

        val network = app.getSystemService(ConnectivityManager::class.java)!!
        // The active network gets the internet capability, as an online device has.
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })

        // Leaves the app in the background before the alarm fires.
        visitAndLeave()
        val alarm = alarms.scheduledAlarms.single()
        alarms.fireAlarm(alarm)
        // Runs the receiver's work on the main looper, then takes the service it started.
        ShadowLooper.idleMainLooper()
        val started = shadowOf(app).nextStartedService
        assertEquals(DailyNotificationService::class.java.name, started.component!!.className)

        // Robolectric records the started service without running it, so the test builds it from
        // the recorded intent and calls onStartCommand.
        val controller = Robolectric.buildService(DailyNotificationService::class.java, started).create().startCommand(0, 1)
        // Polls for up to 10 s until the service stops itself, running the main looper between
        // short sleeps so work posted from background threads runs.
        val deadline = System.currentTimeMillis() + 10_000
        while (!shadowOf(controller.get()).isStoppedBySelf && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); ShadowLooper.idleMainLooper()
        }

        val posted = notifications.allNotifications.single()
        assertEquals("kingim_channel", posted.channelId)
        // Reads the big picture set in the notification extras.
        val picture = posted.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap::class.java)!!
        assertEquals(80, picture.width)
        assertEquals(Color.BLUE, picture.getPixel(60, 10))
        val tap = shadowOf(posted.contentIntent).savedIntent
        // The tap intent carries the DAILY type as its type extra.
        assertEquals(ENotificationType.DAILY.value, tap.getStringExtra("type"))
        // The running flag is down again once the service has stopped itself.
        assertFalse(DailyNotificationService.isRunning)
    }

    @Test
    fun theAlarmFiredWhileTheAppIsInFrontStartsNothing() {
        // setup() creates, starts and resumes the activity, so the app is in front.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        ShadowLooper.idleMainLooper()
        assertFalse(BackgroundListener.isInBackground)
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        ShadowLooper.idleMainLooper()
        // No service was started, because the app was in front.
        assertNull(shadowOf(app).nextStartedService)
        // Stops the activity and runs out the stop delay before the test ends.
        activity.pause().stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }
}
