/*
 * Exercises the application's own DataSyncManager under Robolectric, so stored values can carry
 * over and each check is made relative to values read first. It covers coin arithmetic, counters
 * that must not share a key, the rewarded-bonus threshold across ad cycles, and values keyed by db
 * type code.
 */
package app.analytics

import app.res.ServerConfig
import com.zalbedex.app.MyApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataSyncManagerTest {

    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private val sync = app.dataSyncManager

    @Test
    fun coinsGoUpAndDown() = runBlocking {
        val start = sync.getCoinsAmount()
        sync.increaseCoinsAmount(500)
        sync.decreaseCoinsAmount(200)
        assertEquals(start + 300, sync.getCoinsAmount())
    }

    @Test
    fun eachCounterCountsUnderItsOwnKey() = runBlocking {
        val counters = listOf(
            sync::getSessionCount to sync::incrementSessionCount,
            sync::getLuckyWheelSpinAmount to sync::incrementLuckyWheelSpinAmount,
            sync::getLuckyWheelSpinCounter to sync::incrementLuckyWheelSpinCounter,
            sync::getSolvedQuestionsCounter to sync::incrementSolvedQuestionsCounter,
            sync::getInterstitialCounter to sync::incrementInterstitialCounter,
            sync::getRewardedCounter to sync::incrementRewardedCounter,
        )
        // For each increment, all six getters are read before and after; the expected list adds
        // one only where the pair's increment is the one called, so two counters on one key fail.
        counters.forEach { (_, increment) ->
            val before = counters.map { it.first() }
            increment()
            val after = counters.map { it.first() }
            assertEquals(before.mapIndexed { i, v -> if (counters[i].second == increment) v + 1 else v }, after)
        }
        val spins = sync.getLuckyWheelSpinAmount()
        sync.decrementLuckyWheelSpinAmount()
        assertEquals(spins - 1, sync.getLuckyWheelSpinAmount())
    }

    @Test
    fun rewardedBonusFollowsTheAdCycleFromTheRemoteDefaults() = runBlocking {
        sync.resetAdCycleSolvedQuestionsCounter()
        repeat(2) { sync.incrementAdCycleSolvedQuestionsCounter() }
        assertFalse(sync.shouldShowRewardedBonusButton())
        sync.incrementAdCycleSolvedQuestionsCounter()
        assertTrue(sync.shouldShowRewardedBonusButton())

        // The cycle index runs minCycleCount 3 .. maxCycleCount 5, then wraps back to 3.
        sync.advanceAdCycle()
        // After one advance the threshold is 4, so the count of 3 falls short until one more
        // question.
        assertFalse(sync.shouldShowRewardedBonusButton())
        sync.incrementAdCycleSolvedQuestionsCounter()
        assertTrue(sync.shouldShowRewardedBonusButton())
        // Two more advances reach 5 and wrap to 3, so after a reset three questions are enough
        // again.
        sync.advanceAdCycle()
        sync.advanceAdCycle()
        sync.resetAdCycleSolvedQuestionsCounter()
        repeat(3) { sync.incrementAdCycleSolvedQuestionsCounter() }
        assertTrue(sync.shouldShowRewardedBonusButton())
    }

    @Test
    fun dbTypeCodeKeysTheVersionAndTheImageUrls() = runBlocking {
        sync.setDbTypeVersion("en", 3)
        sync.setDbTypeVersion("worldwide", 7)
        assertEquals(3, sync.getDbTypeVersion("en"))
        assertEquals(7, sync.getDbTypeVersion("worldwide"))
        // A code never set reads as 0.
        assertEquals(0, sync.getDbTypeVersion("ro"))

        sync.setDbTypeCode("worldwide")
        // Setting the code also updates the analytics manager's dbType.
        assertEquals("worldwide", app.analyticsEventsManager.dbType)
        sync.initDbTypeCode()
        assertEquals("worldwide", sync.dbTypeCode)
        // The URL is the server base, the code, questions/, the folder, then the file name with
        // _edited before its extension.
        assertEquals("${ServerConfig.url()}worldwide/questions/animals/cat_edited.jpg",
            sync.getEditedQuestionImageUrl("animals", "cat.jpg"))
    }
}
