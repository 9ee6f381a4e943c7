/*
 * Runs the reward dialog shown after a game event. `init` stores the dialog data from the
 * navigation arguments, plays a sound and emits `AfterInit` through a channel exposed as `events`.
 * `requestDoubleUp` picks a rewarded-ad setup by dialog type and asks the ads manager to show it.
 * `markRewarded` switches the status so `calculateRewardAmount` doubles the payout, which
 * `claimReward` then animates. `init` must run first, because every other method except
 * `markRewarded` reads the lateinit `eventDialogData`.
 */
package com.zalbedex.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.extensions.sendChannelEvent
import com.zalbedex.dataClasses.EventDialogData
import com.zalbedex.dataClasses.RewardVideoData
import com.zalbedex.enums.ECountAnimAction
import com.zalbedex.enums.EDoubleUpStatus
import com.zalbedex.enums.EEventDialogType
import com.zalbedex.enums.ERewardedAdType
import app.analytics.SoundManager
import com.zalbedex.managers.adsManager.AdsManager
import navigation.EventDialogArgs
import helpers.ViewModelHelper
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

class EventDialogViewModel(
    private val application: Application,
    private val adsManager: AdsManager,
    private val soundManager: SoundManager
) : ViewModel() {

    /**
     * Set only in init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var eventDialogData: EventDialogData

    /**
     * Any value other than INITIAL doubles the payout; in this class only markRewarded changes it,
     * and nothing resets it.
     */
    var doubleUpStatus: EDoubleUpStatus = EDoubleUpStatus.INITIAL

    sealed class UiEvent {
        data class AfterInit(val eventDialogData: EventDialogData, val eDoubleUpStatus: EDoubleUpStatus) : UiEvent()
    }

    /**
     * Unbuffered channel; receiveAsFlow hands each event to a single collector, and an event is
     * not replayed to a later one.
     */
    private val eventChannel = Channel<UiEvent>()
    val events = eventChannel.receiveAsFlow()

    /***********************************
     **** metodi pubblici
     ***********************************/
    fun calculateRewardAmount() : Int {
        // For example, a rewardAmount of 50 gives 50 while INITIAL and 100 once rewarded.
        if (doubleUpStatus == EDoubleUpStatus.INITIAL) {
            return eventDialogData.rewardAmount
        } else {
            return eventDialogData.rewardAmount * 2
        }
    }

    fun init(args: EventDialogArgs) {
        eventDialogData = args.eventDialogData

        soundManager.playSound("achievement")

        // The current status travels with the data so the view can draw the dialog in its present
        // state.
        viewModelScope.sendChannelEvent(eventChannel, UiEvent.AfterInit(eventDialogData, doubleUpStatus))
    }

    fun requestDoubleUp() {

        // These ad amounts (80 for levels, 200 for topics) are fixed here and are separate from
        // eventDialogData.rewardAmount, which calculateRewardAmount doubles.
        val rewardVideoData : RewardVideoData = when (eventDialogData.eventDialogType) {
            EEventDialogType.LEVEL_UNLOCK -> {
                RewardVideoData(
                    eRewardedAdType = ERewardedAdType.LEVEL_UNLOCKED_DOUBLE_UP,
                    rewardAmount = 80,
                    rewardedType = "level_unlocked_double_up",
                    rewardedCoinsType = "level_unlocked_double_up"
                )
            }

            EEventDialogType.LEVEL_FINISH -> {
                RewardVideoData(
                    eRewardedAdType = ERewardedAdType.LEVEL_FINISHED_DOUBLE_UP,
                    rewardAmount = 80,
                    rewardedType = "level_finished_double_up",
                    rewardedCoinsType = "level_finished_double_up"
                )
            }

            EEventDialogType.TOPIC_UNLOCK -> {
                RewardVideoData(
                    eRewardedAdType = ERewardedAdType.TOPIC_UNLOCKED_DOUBLE_UP,
                    rewardAmount = 200,
                    rewardedType = "topic_unlocked_double_up",
                    rewardedCoinsType = "topic_unlocked_double_up"
                )
            }

            EEventDialogType.TOPIC_FINISH -> {
                RewardVideoData(
                    eRewardedAdType = ERewardedAdType.TOPIC_FINISHED_DOUBLE_UP,
                    rewardAmount = 200,
                    rewardedType = "topic_finished_double_up",
                    rewardedCoinsType = "topic_finished_double_up"
                )
            }

            // A finished game offers no double-up, so the method returns without showing an ad.
            EEventDialogType.GAME_FINISH -> {
                return
            }
        }

        adsManager.showRewardedAd(rewardVideoData)
    }

    /** Collect: the reward, paid as the dialog showed (and by a double-up's ad), counts up in the header. */
    fun claimReward() {
        soundManager.playSound("reward")
        ViewModelHelper.showCoinsAnimation(viewModelScope, calculateRewardAmount(), ECountAnimAction.INCREASE)
    }

    /**
     * From here on calculateRewardAmount returns twice the base amount.
     */
    fun markRewarded() {
        doubleUpStatus = EDoubleUpStatus.REWARDED
    }
}
