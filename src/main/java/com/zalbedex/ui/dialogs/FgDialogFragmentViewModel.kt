package com.zalbedex.ui.dialogs

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.zalbedex.base.BaseViewModel
import com.zalbedex.enums.ECountAnimAction
import app.extensions.sendChannelEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import helpers.QuestionImageOpener

/**
 * Handles download click logic: tracks resume state and emits UI events.
 */
class FgDialogFragmentViewModel(
    private val application: Application,
    private val analyticsEventsManager: AnalyticsEventsManager,
    dataSyncManager: DataSyncManager
) : BaseViewModel(dataSyncManager) {

    // Events emitted to the UI layer.
    sealed class UiEvent {
        object Dismiss : UiEvent()
        data class ShowContent(val gameIconImageUrl: String, val rewardAmount: Int) : UiEvent()
    }

    /**
     * receiveAsFlow hands each event to a single collector and does not replay it, so every
     * UiEvent is delivered at most once.
     */
    private val eventChannel = Channel<UiEvent>()

    val events: Flow<UiEvent> = eventChannel.receiveAsFlow()

    // Tracks whether we should react to app resume.
    private var resumePending: Boolean = false

    /**
     * Emits the initial game icon and reward data.
     */
    init {
        viewModelScope.launch(Dispatchers.IO) {
            sendChannelEvent(
                eventChannel,
                UiEvent.ShowContent(
                    gameIconImageUrl = "${dataSyncManager.gamesIconsUrl}${dataSyncManager.getFgImage()}",
                    rewardAmount     = dataSyncManager.getFgRewardAmount()
                )
            )
        }
    }

    /**
     * Called from UI when download button is clicked.
     */
    fun onDownloadClicked() {
        // The reward is paid once: a tap while one is still pending pays nothing.
        if (resumePending) return
        // This is set before the external screen opens, so that the onResume after the user
        // returns runs the update.
        resumePending = true
        viewModelScope.launch(Dispatchers.IO) {
            analyticsEventsManager.logEvent("fg_download_clicked")
            dataSyncManager.increaseCoinsAmount(dataSyncManager.getFgRewardAmount())
            QuestionImageOpener.openStorePage(application.applicationContext, dataSyncManager.getFgPackageName())
        }
    }

    /**
     * Called from UI on resume to update the count and emit a one-time dismiss event.
     */
    fun onResume() {
        viewModelScope.launch(Dispatchers.IO) {
            // Resumes that do not follow a download click do nothing, and clearing the flag limits
            // the update to one resume.
            if (resumePending) {
                resumePending = false
                sendShowCoinsAnimationEvent(
                    coins = dataSyncManager.getFgRewardAmount(),
                    eCountAnimAction = ECountAnimAction.INCREASE,
                    true
                )
                // Dismiss is sent only after the count update call has returned.
                sendChannelEvent(eventChannel, UiEvent.Dismiss)
            }
        }
    }

}
