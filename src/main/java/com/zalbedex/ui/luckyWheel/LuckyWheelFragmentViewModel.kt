/*
 * Drives the lucky wheel screen: each action reads or updates spin and coin data through the sync
 * manager and reports back to the UI as a UiEvent sent through one channel. A spin click either
 * asks for a rewarded ad when no spins remain, or records the spin, picks the target item and
 * emits the spin event. After the animation, the UI passes the landed index back to award that
 * item's coins. A rewarded ad that pays out triggers a reload of the spin count for the layout.
 */
package com.zalbedex.ui.luckyWheel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.RewardVideoData
import com.zalbedex.enums.ECountAnimAction
import com.zalbedex.enums.ELuckyItem
import com.zalbedex.enums.ERewardedAdType
import com.zalbedex.enums.toLuckyItemList
import app.extensions.sendChannelEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import luckywheel.LuckyWheelItem
import kotlin.random.Random

class LuckyWheelFragmentViewModel(
    dataSyncManager: DataSyncManager,
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val soundManager: SoundManager
) : BaseViewModel(dataSyncManager) {

    /**
     * An unbuffered Channel suspends each send until a collector receives it, and receiveAsFlow
     * hands each event to only one collector.
     */
    private val eventChannel = Channel<UiEvent>()
    val eventFlow: Flow<UiEvent> = eventChannel.receiveAsFlow()

    /** Builds a pool holding each item's index [ELuckyItem.targetPercent] times
     *  and returns a randomly picked entry, so items are weighted by their percent. */
    private fun pickWeightedIndex(): Int {
        val pool = buildList {
            ELuckyItem.values().forEachIndexed { index, item ->
                repeat(item.targetPercent) { add(index) }
            }
        }
        // Percents of 70 and 30 give a 100-entry pool where index 0 wins 70% of the time; if every
        // percent is zero the pool is empty and Random.nextInt(0) throws.
        return pool[Random.nextInt(pool.size)]
    }

    fun init(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            val luckyWheelItems = toLuckyItemList(context)
            val spinsAmount = dataSyncManager.getLuckyWheelSpinAmount()
            sendChannelEvent(
                eventChannel,
                UiEvent.InitComplete(luckyWheelItems, spinsAmount)
            )
        }
    }

    fun onLuckyWheelSpinClicked() {
        viewModelScope.launch(Dispatchers.IO) {
            soundManager.playSound("click")
            val availableSpinsAmount = dataSyncManager.getLuckyWheelSpinAmount()
            // With no spins left, nothing is recorded and the user is offered an ad instead of a
            // spin.
            if (availableSpinsAmount == 0) {
                showRewardedAd()
                return@launch
            }
            // The new count is derived from the value already read, so the event does not wait for
            // the decrement in the child coroutine below.
            val spinsAmount = availableSpinsAmount - 1
            // Read before the increment below, so the very first spin sees zero here.
            val spinsCounter = dataSyncManager.getLuckyWheelSpinCounter()
            // This child coroutine runs alongside the rest of this block, so the spin event may be
            // sent before these writes finish.
            launch(Dispatchers.IO) {
                analyticsEventsManager.logEvent("spin_wheel")
                dataSyncManager.decrementLuckyWheelSpinAmount()
                dataSyncManager.incrementLuckyWheelSpinCounter()
            }
            val index = if (spinsCounter == 0) {
                // Fixed 5-coin result while the counter is still zero
                ELuckyItem.COINS_5.ordinal
            } else {
                pickWeightedIndex()
            }
            // The upper bound is exclusive, so the wheel turns 5 to 9 full rounds.
            val roundsCount = Random.nextInt(5, 10)
            setSpinReminderEnabled(true)
            viewModelScope.sendChannelEvent(
                eventChannel,
                UiEvent.OnSpinLuckyWheel(index, roundsCount, spinsAmount)
            )
        }
    }

    fun playRotationSound() {
        soundManager.playSound("lw_rotation_item")
    }

    /**
     * The index must be an ELuckyItem ordinal, as sent in OnSpinLuckyWheel; an out-of-range value
     * throws.
     */
    fun onLuckyWheelItemSelected(index: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            soundManager.playSound("achievement")
            val selectedItem = ELuckyItem.values()[index]
            val coinsAmount = selectedItem.coinsAmount
            dataSyncManager.increaseCoinsAmount(coinsAmount)
            // The stored coins are increased even for a zero amount; only positive amounts get the
            // animation.
            if (coinsAmount > 0) {
                sendShowCoinsAnimationEvent(coinsAmount, ECountAnimAction.INCREASE, true)
            }
            // Turns off the reminder that was turned on when the spin started.
            setSpinReminderEnabled(false)
        }
    }

    fun onLuckyWheelRewardedAdClosed(isRewarded: Boolean) {
        viewModelScope.launch {
            // A skipped or failed ad sends no event, so the layout keeps its old spin count.
            if (!isRewarded) return@launch
            val spinsAmount = dataSyncManager.getLuckyWheelSpinAmount()
            sendChannelEvent(eventChannel, UiEvent.UpdateLuckyWheelSpinLayout(spinsAmount))
        }
    }

    fun showRewardedAd() {
        soundManager.playSound("click")
        val rewardedVideoData =
            RewardVideoData(ERewardedAdType.LUCKY_WHEEL_SPIN, 0, "lucky_wheel_spin", "")
        viewModelScope.sendChannelEvent(eventChannel, UiEvent.ShowRewardedAd(rewardedVideoData))
    }

    sealed class UiEvent {
        data class InitComplete(val luckyWheelItems: List<LuckyWheelItem>, val spinsAmount: Int) : UiEvent()
        data class OnSpinLuckyWheel(val luckyWheelTargetIndex: Int, val roundsCount: Int, val spinsAmount: Int) : UiEvent()
        data class UpdateLuckyWheelSpinLayout(val spinsAmount: Int) : UiEvent()
        data class ShowRewardedAd(val rewardedVideoData: RewardVideoData) : UiEvent()
    }
}
