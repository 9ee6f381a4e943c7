package com.zalbedex.ui

import android.graphics.Color
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.zalbedex.app.MyApplication
import com.zalbedex.dataClasses.EventDialogData
import com.zalbedex.enums.EEventDialogType
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.main.MainActivityViewModel
import com.zalbedex.ui.main.MainSharedViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventDialogFragmentTest {

    @After
    fun end() = GameRunner.end()

    @Test
    fun aDoubledUpRewardIsPaidByTheAdAndCollectingShowsTheNextEvent() = runBlocking {
        GameRunner.freshInstall()
        val activity = GameRunner.launch().get() as FragmentActivity
        GameRunner.settle { GameRunner.destination(activity) == R.id.welcomeDialogFragment }
        GameRunner.click(activity, "Collect")
        // the welcome takes the new player into the first topic
        GameRunner.settle(5000)
        val home = GameRunner.destination(activity)

        // as MainActivity queues a finished level and an unlocked topic
        val queue = ViewModelProvider(activity)[MainActivityViewModel::class.java]
        queue.addEventDialog(EventDialogData(EEventDialogType.LEVEL_FINISH, "Well done!", "You finished level 1!", Color.DKGRAY, 80))
        queue.addEventDialog(EventDialogData(EEventDialogType.TOPIC_UNLOCK, "New topic!", "Colours is now open!", Color.DKGRAY, 200))
        ViewModelProvider(activity)[MainSharedViewModel::class.java].navigateToNextLevel(1, 1, false)
        GameRunner.settle { "+80" in GameRunner.texts(activity) }
        assertEquals(R.id.eventDialogFragment, GameRunner.destination(activity))
        assertTrue("You finished level 1!" in GameRunner.texts(activity))

        val sync = (RuntimeEnvironment.getApplication() as MyApplication).dataSyncManager
        val coins = sync.getCoinsAmount()
        GameRunner.click(activity, "Double up")
        GameRunner.settle { "+160" in GameRunner.texts(activity) }
        assertTrue("+160" in GameRunner.texts(activity))
        assertEquals(coins + 80, sync.getCoinsAmount())

        GameRunner.click(activity, "Collect")
        GameRunner.settle { "+200" in GameRunner.texts(activity) }
        assertTrue("Colours is now open!" in GameRunner.texts(activity))
        GameRunner.click(activity, "Collect")
        GameRunner.settle { GameRunner.destination(activity) == home }
        assertEquals(home, GameRunner.destination(activity))
    }
}
