/*
 * Drives a retry dialog that counts down a waiting time. init copies the level, topic and wait
 * from the navigation args, starts the countdown and reports whether to offer rating, along with
 * the configured wait between levels. Ticks, the timer's end and dismissals all go out as
 * ViewState events on one channel, read through eventsFlow. A Rank Us click zeroes the stored
 * level time, marks the user as rated and lets onDismiss emit a navigating dismissal. onCleared
 * cancels the timer.
 */
package com.zalbedex.ui.levels

import androidx.lifecycle.viewModelScope

import android.os.CountDownTimer

import app.navigation.LevelMcRetryDialogFragmentArgs
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.extensions.launchSharedFlowEvent

import com.zalbedex.base.BaseViewModel
import com.zalbedex.db.KingimDatabase


import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class LevelMcRetryDialogFragmentViewModel(
    dataSyncManager: DataSyncManager,
    private val analyticsEventsManager: AnalyticsEventsManager,
    kingimDatabase: KingimDatabase
) : BaseViewModel(dataSyncManager) {

    private val events = Channel<ViewState>()
    val eventsFlow = events.receiveAsFlow()

    private val levelScoreDao = kingimDatabase.levelScoreDao()

    /**
     * These stay -1 until init runs, and rating and the dismissal events use them, so init must
     * come first.
     */
    var currentLevel = -1
        private set
    var topicId = -1
        private set
    private var waitingTime = 0L
    private var hasRankUsClicked = false

    private var countDownTimer: CountDownTimer? = null

    fun init(args: LevelMcRetryDialogFragmentArgs) {
        // topicId is passed to updateLevelTime just after syncId.
        topicId = args.topicId
        currentLevel = args.levelNum
        waitingTime = args.timeInMills
        startCountdown()
        viewModelScope.launch(Dispatchers.IO) {
            // Rating is offered only while the user has not rated yet.
            val shouldShowRankUsOption = !dataSyncManager.isRatedUs()
            val waitingTimeBetweenLevels = dataSyncManager.waitingMinsBetweenLevels
            launchSharedFlowEvent(
                events,
                ViewState.InitComplete(currentLevel, shouldShowRankUsOption, waitingTimeBetweenLevels)
            )
        }
    }

    private fun startCountdown() {
        // Only the first timer runs. A later init still overwrites waitingTime but does not
        // restart the countdown.
        if (countDownTimer != null) return
        // Counts down from waitingTime in steps of about one second. For example, 5000 ms yields
        // ticks of roughly 5000, 4000 … remaining, then onFinish.
        countDownTimer = object : CountDownTimer(waitingTime, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                viewModelScope.launchSharedFlowEvent(events, ViewState.OnTimerTick(millisUntilFinished))
            }

            override fun onFinish() {
                viewModelScope.launchSharedFlowEvent(events, ViewState.OnTimerFinished)
            }

        }
        countDownTimer?.start()
    }

    fun onDismiss() {
        // Without a Rank Us click, dismissing emits nothing; Continue and a rewarded skip always emit
        // DismissDialog(true, currentLevel).
        if (hasRankUsClicked)
            viewModelScope.launchSharedFlowEvent(events, ViewState.DismissDialog(true, currentLevel))
    }

    fun onRankUsClicked() {
        // This is set before the coroutine runs, so a dismissal straight after the click already
        // emits DismissDialog.
        hasRankUsClicked = true
        viewModelScope.launch {
            // The steps run in order: level time goes to 0, then the rated flag is set, then the
            // rating is logged. An exception in an earlier step skips the later ones.
            levelScoreDao.updateLevelTime(
                syncId,
                topicId,
                currentLevel,
                0L
            )
            dataSyncManager.setRatedUs(true)
            analyticsEventsManager.logRating("retry_level_mc")
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling stops further onTick and onFinish callbacks once the ViewModel is cleared.
        countDownTimer?.cancel()
    }

    fun onContinueClicked() {
        viewModelScope.launchSharedFlowEvent(events, ViewState.DismissDialog(true, currentLevel))
    }

    fun onSkipTimeRewarded() {
        // This emits the same event as onContinueClicked, so the reward only ends the wait through
        // a navigating dismissal.
        viewModelScope.launchSharedFlowEvent(events, ViewState.DismissDialog(true, currentLevel))
    }

    sealed class ViewState {
        data class OnTimerTick(val timeRemaining: Long) : ViewState()
        object OnTimerFinished : ViewState()
        data class DismissDialog(val shouldNavigate: Boolean, val levelNum: Int) : ViewState()
        data class InitComplete(
            val levelNum: Int,
            val shouldShowRankUsOption: Boolean,
            val waitingTimeBetweenLevels: Long
        ) : ViewState()
    }
}
