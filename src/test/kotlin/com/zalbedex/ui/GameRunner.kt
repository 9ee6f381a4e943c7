package com.zalbedex.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentFactory
import app.tracking.ClickTracker
import com.zalbedex.app.MyApplication
import kotlinx.coroutines.runBlocking
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** Runs the game as a launch does: the manifest's launcher activity, then the main looper and the app's threads. */
object GameRunner {
    val app: Context get() = RuntimeEnvironment.getApplication()

    /**
     * A fresh install: what outlives a test in this process is reset as a new install's first start has it. The
     * preferences (one DataStore for the whole run) are emptied and read again, and no click has happened yet.
     */
    fun freshInstall(): Unit = runBlocking {
        val sync = (app as MyApplication).dataSyncManager
        val manager = sync.javaClass.getDeclaredField("dataStoreManager").apply { isAccessible = true }.get(sync)
        @Suppress("UNCHECKED_CAST")
        val store = manager.javaClass.getDeclaredField("dataStoreFlow").apply { isAccessible = true }
            .get(manager) as DataStore<Preferences>
        store.edit { it.clear() }
        sync.initDbTypeCode()
        ClickTracker.lastClickTime = 0
    }

    private val launched = mutableListOf<ActivityController<Activity>>()

    /** Starts the launcher activity; with [emptyMissingScreens] a screen not written yet opens empty. */
    fun launch(online: Boolean = true, emptyMissingScreens: Boolean = false): ActivityController<Activity> {
        setInternet(online)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent)
        if (emptyMissingScreens) (controller.get() as FragmentActivity).supportFragmentManager.fragmentFactory =
            object : FragmentFactory() {
                override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                    try { super.instantiate(classLoader, className) } catch (e: Fragment.InstantiationException) { Fragment() }
            }
        return controller.setup().also { launched += it }
    }

    /** Ends the activities still running, and with them the ads (their helpers are process-wide). */
    fun end() {
        launched.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        launched.clear()
        drain()
    }

    /**
     * Runs the main looper a while after a test's activities end: a DataStore write started on the main thread runs its
     * transform there, and Robolectric drops the looper's messages at the test's end, which would leave the process-wide
     * DataStore locked for every later test.
     */
    fun drain() = settle(1000)

    /** Lets the main looper (its clock too) and the background work settle until [done] or the timeout. */
    fun settle(timeoutMs: Long = 30000, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + timeoutMs
        var quiet = 0
        while (System.currentTimeMillis() < end && quiet < 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) quiet++
            Thread.sleep(50)
        }
    }

    /** Runs the main looper and its clock while the background work goes on, until [done] or the timeout; returns done(). */
    fun runUntil(timeoutMs: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        return done()
    }

    fun destination(activity: Activity): Int? = navHost(activity)?.navController?.currentDestination?.id

    fun navHost(activity: Activity) = (activity as FragmentActivity).supportFragmentManager.fragments
        .firstNotNullOfOrNull { it as? NavHostFragment }

    /** The activity's window and the dialogs' windows, bottom to top. */
    fun windows(activity: Activity): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        return listOf(activity.window.decorView) + views.filter { it !== activity.window.decorView && it.isShown }
    }

    fun texts(activity: Activity): List<String> = windows(activity).flatMap { visibleTexts(it) }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs [block] with the stand-in server's document General/[name] changed by [change]. */
    fun <T> withServerDocument(name: String, change: (String) -> String, block: () -> T): T {
        val dir = Files.createTempDirectory("firestore").toFile()
        File("stubs/firestore").copyRecursively(dir)
        File(dir, "General/$name.json").let { it.writeText(change(it.readText())) }
        System.setProperty("firestore.dir", dir.path)
        try {
            return block()
        } finally {
            System.clearProperty("firestore.dir")
            dir.deleteRecursively()
        }
    }

    /** Clicks the shown view whose text is [text] (or the clickable view it lies in). */
    fun click(activity: Activity, text: String) {
        fun find(v: View): View? = when {
            !v.isShown -> null
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var view = windows(activity).reversed().firstNotNullOf { find(it) }
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** Switches the device's network: with the internet capability, or none. */
    fun setInternet(on: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Draws the windows (dialogs centred over the activity) into target/<name>.png. */
    fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows(activity).forEach { view ->
            canvas.save()
            if (view !== root) canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
