package com.zalbedex.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.extensions.sendChannelEvent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Activity-scoped: what the screens tell MainActivity (events to celebrate, the welcome check,
 * the next event or ad). Events wait in the channel until the activity is resumed to take them.
 */
class MainSharedViewModel : ViewModel() {

    private val sharedEventChannel = Channel<SharedEvent>(Channel.UNLIMITED)
    val sharedEvents = sharedEventChannel.receiveAsFlow()

    /** The splash has sent the player on: start from a clean state and check the welcome bonus. */
    fun resetNavigation() {
        viewModelScope.sendChannelEvent(sharedEventChannel, SharedEvent.ResetState)
        viewModelScope.sendChannelEvent(sharedEventChannel, SharedEvent.CheckWelcomeDialog)
    }

    /** Level and topic progress after a solved question (issue 6). */
    fun onQuestionSolved(topicId: Int) {
    }

    /** After a multiple-choice level: its events (issue 6), then the next event or the ad. */
    fun navigateToNextLevel(topicId: Int, sessionTopicId: Int, shouldAvoidInterstitial: Boolean) {
        viewModelScope.sendChannelEvent(sharedEventChannel, SharedEvent.ShowNextEventOrAd(shouldAvoidInterstitial))
    }

    sealed class SharedEvent {
        object ResetState : SharedEvent()
        object CheckWelcomeDialog : SharedEvent()
        data class ShowLevelFinished(val level: Int) : SharedEvent()
        data class ShowLevelsUnlocked(val levels: List<Int>) : SharedEvent()
        data class ShowTopicFinished(val topicName: String) : SharedEvent()
        data class ShowTopicUnlocked(val topicName: String) : SharedEvent()
        data class ShowNextEventOrAd(val value: Boolean) : SharedEvent()
    }
}
