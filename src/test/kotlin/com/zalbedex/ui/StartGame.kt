package com.zalbedex.ui

import com.zalbedex.findthedifference.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (not part of `mvn test`): `mvn -q test -Dtest=StartGame` starts the game from the manifest's
 * application and launcher activity, lets it settle, prints the texts on the screen and saves the window to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartGame {
    @Test
    fun start() {
        val activity = GameRunner.launch().get()
        GameRunner.settle { GameRunner.destination(activity) != null && GameRunner.destination(activity) != R.id.splashFragment }
        GameRunner.settle(2000)
        val dest = GameRunner.destination(activity)?.let { activity.resources.getResourceEntryName(it) }
        println("Screen: $dest")
        GameRunner.texts(activity).forEach { println("  $it") }
        println("Screenshot: ${GameRunner.screenshot(activity, "start").absolutePath}")
    }
}
