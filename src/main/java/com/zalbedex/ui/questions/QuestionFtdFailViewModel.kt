/*
 * Holds the fail-screen logic and sends one-shot `UiEvent`s to the fragment through a channel. A
 * flag from the saved state (`isLastQuestionInLevelOrAllSolved`) decides whether skipping is
 * offered. The init event reports it, and `nextQuestion` uses it to choose between going back and
 * looking for another question. `replay` reopens a question using the inherited `questionArgs`,
 * while skipping searches the topic's questions on the IO dispatcher.
 */
package com.zalbedex.ui.questions

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import app.extensions.sendChannelEvent
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.db.KingimDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import navigation.QuestionFtdFailFragmentDirections

class QuestionFtdFailViewModel(
        private val savedStateHandle: SavedStateHandle,
        private val application: Application,
        private val analyticsEventsManager: AnalyticsEventsManager,
        dataSyncManager: DataSyncManager,
        soundManager: SoundManager,
        kingimDatabase: KingimDatabase
) : BaseQuestionViewModel(
        analyticsEventsManager = analyticsEventsManager,
        application = application,
        dataSyncManager = dataSyncManager,
        soundManager = soundManager,
        kingimDb = kingimDatabase,
        savedStateHandle = savedStateHandle
) {

    /**
     * This is a rendezvous channel with no buffer, exposed through `receiveAsFlow`, so each event
     * goes to a single collector once.
     */
    private val eventChannel = Channel<UiEvent>()
    val uiEvents: Flow<UiEvent> = eventChannel.receiveAsFlow()

    private fun readLastQuestionFlag(): Boolean {
        // If the key is absent, the flag counts as false and skipping stays allowed.
        return savedStateHandle["isLastQuestionInLevelOrAllSolved"] ?: false
    }

    private fun nextQuestion() {
        viewModelScope.launch(Dispatchers.IO) {
            val questions = questionDao.getQuestions(syncId, topicId)
            // The search starts at the index equal to `questionId` and wraps to 0 when that index
            // is past the end. For example, with 10 questions and `questionId` 10, the search
            // starts at index 0.
            var nextQuestionNumber = questionId

            if (nextQuestionNumber >= questions.size) {
                nextQuestionNumber = 0
            }

            if (!readLastQuestionFlag()) {
                //find next question to solve
                var question = questions[nextQuestionNumber]

                // Questions that are locked or have status 2 are passed over, moving forward and
                // wrapping to the start, until one that is neither is found.
                while (question.isQuestionFtdLocked || question.status == 2) {
                    nextQuestionNumber++
                    if (nextQuestionNumber >= questions.size) {
                        nextQuestionNumber = 0
                    }
                    question = questions[nextQuestionNumber]
                }

                // The skip is logged with the id of the question found by the search, not with the
                // id of the current one.
                analyticsEventsManager.logQuestionSkipped(topicId, questionId = question.questionId)

                val questionArgs = QuestionArgs(
                    topicId = topicId,
                    topicType = topicType,
                    topicTitle = topicTitle,
                    levelNum = question.levelNum,
                    questionId = question.questionId
                )
                val action = QuestionFtdFailFragmentDirections.actionToQuestionFtdFragment(questionArgs)

                viewModelScope.sendChannelEvent(eventChannel, UiEvent.NavigateToQuestion(action)
                )
            } else {
                // When the flag is set, no next question is looked for; the fragment handles this
                // event as a back press.
                viewModelScope.sendChannelEvent(eventChannel, UiEvent.BackPressed)
            }
        }
    }

    fun emitInitComplete() {
        viewModelScope.sendChannelEvent(eventChannel, UiEvent.InitComplete(isLastQuestionInLevelOrAllSolved = readLastQuestionFlag())
        )
    }

    fun emitBackPressed() {
        viewModelScope.sendChannelEvent(eventChannel, UiEvent.BackPressed)
    }

    fun onNextClicked() {
        nextQuestion()
    }

    fun replay() {
        // Retry sends the inherited `questionArgs` unchanged, which reopens the question screen
        // with the same arguments.
        viewModelScope.sendChannelEvent(eventChannel, UiEvent.NavigateToQuestion(QuestionFtdFailFragmentDirections.actionToQuestionFtdFragment(questionArgs))
        )
    }

    sealed class UiEvent {
        data class InitComplete(val isLastQuestionInLevelOrAllSolved: Boolean) : UiEvent()
        data class NavigateToQuestion(val action: NavDirections) : UiEvent()
        object BackPressed : UiEvent()
    }

}
