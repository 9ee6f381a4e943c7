/*
 * Backs the level-finish dialog. init reads the stored level score off the main thread and reports
 * loading before and after. onDoubleUp records that a reward was granted, and onDismiss reports
 * whether that happened. Every result leaves as a ViewState event on one channel, which the screen
 * reads through eventsFlow. doubleUpStatus is the only shared state: it starts INITIAL and only
 * onDoubleUp changes it, to REWARDED.
 */
package com.zalbedex.ui.levels

import androidx.lifecycle.viewModelScope

import com.zalbedex.base.BaseViewModel
import com.zalbedex.db.KingimDatabase
import com.zalbedex.enums.EDoubleUpStatus

import app.analytics.DataSyncManager
import app.extensions.launchSharedFlowEvent


import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class LevelMcFinishDialogFragmentViewModel(
    dataSyncManager: DataSyncManager, kingimDatabase: KingimDatabase
) : BaseViewModel(dataSyncManager) {

    /**
     * A default Channel with receiveAsFlow gives each event to a single collector, once.
     */
    private val events = Channel<ViewState>()
    val eventsFlow = events.receiveAsFlow()

    private val levelScoreDao = kingimDatabase.levelScoreDao()

    private var doubleUpStatus = EDoubleUpStatus.INITIAL

    fun onDismiss() {
        // The flag is true only if onDoubleUp already ran in this ViewModel's lifetime.
        viewModelScope.launchSharedFlowEvent(
            events,
            ViewState.DismissLevelMcFinishDialog(doubleUpStatus == EDoubleUpStatus.REWARDED)
        )
    }

    fun init(levelNum: Int, topicId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            launchSharedFlowEvent(events, ViewState.SetLoading(true))
            // A missing score row gives null, which is reported as 0.
            val levelScore = levelScoreDao.getLevelScore(syncId, levelNum, topicId) ?: 0
            launchSharedFlowEvent(events, ViewState.SetLoading(false))
            launchSharedFlowEvent(
                events, ViewState.InitComplete(doubleUpStatus, levelScore)
            )
        }
    }

    fun onDoubleUp(rewardAmount: Int) {
        doubleUpStatus = EDoubleUpStatus.REWARDED
        viewModelScope.launchSharedFlowEvent(events, ViewState.OnDoubleUpRewarded(rewardAmount))
    }

    sealed class ViewState {
        data class SetLoading(val isLoading: Boolean) : ViewState()
        data class InitComplete(val eDoubleUpStatus: EDoubleUpStatus, val levelScore: Int) : ViewState()
        data class DismissLevelMcFinishDialog(val shouldAvoidInterstitial: Boolean) : ViewState()
        data class OnDoubleUpRewarded(val rewardAmount: Int) : ViewState()
    }
}
