/*
 * Turns the dialog's button clicks into one-shot UI events. Each click plays the "click" sound and
 * sends Dismiss or Spin, while creation queues Reset so the view binds its buttons once it starts
 * collecting.
 */
package com.zalbedex.ui.luckyWheel

import androidx.lifecycle.viewModelScope
import com.zalbedex.base.BaseViewModel
import app.extensions.sendChannelEvent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import app.analytics.DataSyncManager
import app.analytics.SoundManager

class LuckyWheelDialogViewModel(
    private val soundManager: SoundManager,
    dataSyncManager: DataSyncManager
) : BaseViewModel(dataSyncManager) {

    /**
     * With receiveAsFlow on a channel, each event is received by one collector once, so it is not
     * replayed on resume.
     */
    private val events = Channel<UiEvent>()
    private val eventsFlow = events.receiveAsFlow()

    init {
        viewModelScope.sendChannelEvent(events, UiEvent.Reset)
    }

    fun onNegativeClick() {
        soundManager.playSound("click")
        viewModelScope.sendChannelEvent(events, UiEvent.Dismiss)
    }

    fun onPositiveClick() {
        soundManager.playSound("click")
        viewModelScope.sendChannelEvent(events, UiEvent.Spin)
    }

    fun getEvents(): Flow<UiEvent> = eventsFlow

    sealed class UiEvent {
        object Reset : UiEvent()

        object Dismiss : UiEvent()

        object Spin : UiEvent()
    }
}
