/*
 * Keeps the welcome dialog's one-time UI events in a channel and exposes them as a flow. Creating
 * the view model queues Show. claimReward plays a sound, starts a 1000-coin increase animation
 * through the base class, then queues Dismiss.
 */
package com.zalbedex.ui.dialogs

import androidx.lifecycle.viewModelScope
import app.extensions.sendChannelEvent
import com.zalbedex.base.BaseViewModel
import com.zalbedex.enums.ECountAnimAction
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

class WelcomeDialogFragmentViewModel(
    private val soundManager: SoundManager,
    dataSyncManager: DataSyncManager
) : BaseViewModel(
    dataSyncManager = dataSyncManager
) {
    /**
     * Channel() has no buffer by default, so a send waits until the dialog's collector takes the
     * event.
     */
    private val events = Channel<UiEvent>()
    val eventFlow = events.receiveAsFlow()

    init {
        // Lets the dialog fill in its views once it starts collecting events.
        viewModelScope.sendChannelEvent(events, UiEvent.Show)
    }

    fun claimReward() {
        soundManager.playSound("reward")
        sendShowCoinsAnimationEvent(1000, ECountAnimAction.INCREASE)
        // Dismiss is queued only after the sound and coin animation have been started.
        viewModelScope.sendChannelEvent(events, UiEvent.Dismiss)
    }

    sealed class UiEvent {
        object Show : UiEvent()
        object Dismiss : UiEvent()
    }
}
