package com.zalbedex.ui.questions

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.dataClasses.RewardVideoData
import com.zalbedex.db.KingimDatabase
import com.zalbedex.enums.ECountAnimAction
import com.zalbedex.enums.ERewardedAdType
import app.extensions.sendChannelEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import navigation.QuestionFtdFinishFragmentDirections

class QuestionFtdFinishViewModel(
    kingimDatabase: KingimDatabase,
    private val application: Application,
    private val savedStateHandle: SavedStateHandle,
    private val analyticsEventsManager: AnalyticsEventsManager,
    soundManager: SoundManager,
    dataSyncManager: DataSyncManager
) : BaseQuestionViewModel(
    analyticsEventsManager,
    application,
    dataSyncManager,
    soundManager,
    kingimDatabase,
    savedStateHandle
) {
    private val _events = Channel<QuestionFtdFinishEvent>()
    /**
     * receiveAsFlow hands each event to a single collector and does not replay it to later ones.
     */
    val events: Flow<QuestionFtdFinishEvent> = _events.receiveAsFlow()
    
    /**
     * Sealed class representing UI events for the question finish screen
     */
    sealed class QuestionFtdFinishEvent {
        data class InitComplete(
            val solvingTime: Long,
            val strikesCount: Int,
            val isAllQuestionsSolvedInLevel: Boolean,
            val shouldShowBonusAdButton: Boolean
        ) : QuestionFtdFinishEvent()
        data class NavigateToNextQuestion(val action: NavDirections) : QuestionFtdFinishEvent()
        data class ShowRewardedAd(val rewardVideoData: RewardVideoData) : QuestionFtdFinishEvent()
        data class SetHandleBackPress(val shouldHandleBackPress: Boolean) : QuestionFtdFinishEvent()
        object NoMoreQuestions : QuestionFtdFinishEvent()
        object ShowInterstitial : QuestionFtdFinishEvent()
    }
    
    /**
     * Each getter reads savedStateHandle on every access, so a missing key yields false or 0
     * rather than failing.
     */
    private val shouldShowBonusAdButton: Boolean
        get() = savedStateHandle.get<Boolean>("shouldShowBonusAdButton") ?: false
    private val solvingTime: Long
        get() = savedStateHandle.get<Long>("solvingTime") ?: 0L
    private val strikesCount: Int
        get() = savedStateHandle.get<Int>("strikesCount") ?: 0
    private val isLastQuestionInLevelOrAllSolved: Boolean
        get() = savedStateHandle.get<Boolean>("isLastQuestionInLevelOrAllSolved") ?: false
    
    /**
     * Emit initialization complete event with the data
     */
    fun emitInitComplete() {
        viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.InitComplete(
            solvingTime = solvingTime,
            strikesCount = strikesCount,
            isAllQuestionsSolvedInLevel = isLastQuestionInLevelOrAllSolved,
            shouldShowBonusAdButton = shouldShowBonusAdButton
        ))
    }
    
    /**
     * Request to navigate to next question
     */
    fun onNextQuestionRequested() {
        // There is no last-question check here; loadNextQuestion decides between navigating and
        // NoMoreQuestions.
        loadNextQuestion()
    }
    
    /**
     * Handle finish: ends the flow or loads the next question
     */
    fun onBackPressed() {
        // The interstitial goes out first, before either the end-of-flow events or the navigation.
        viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.ShowInterstitial)

        if (isLastQuestionInLevelOrAllSolved) {
            // Back-press handling is turned off ahead of NoMoreQuestions on every path that ends
            // the flow.
            viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.SetHandleBackPress(false))
            viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.NoMoreQuestions)
        } else {
            loadNextQuestion()
        }
    }
    
    /**
     * Animate the coin increase and move on when [isRewarded] is set
     */
    fun onBonusRewardedAdClosed(isRewarded: Boolean, rewardAmount: Int) {
        // An unrewarded close emits nothing and leaves the screen as it is.
        if (isRewarded) {
            sendShowCoinsAnimationEvent(rewardAmount, ECountAnimAction.INCREASE)
            
            // The coin animation is sent in both cases; only the follow-up event differs.
            if (isLastQuestionInLevelOrAllSolved) {
                viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.SetHandleBackPress(false))
                viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.NoMoreQuestions)
            } else {
                loadNextQuestion()
            }
        }
    }
    
    /**
     * Handle close request
     */
    fun onCloseRequested() {
        viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.SetHandleBackPress(false))
        viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.NoMoreQuestions)
    }
    
    /**
     * Request a rewarded bonus ad
     */
    fun onWatchBonusAdClicked() {
        val rewardVideoData = RewardVideoData(
            ERewardedAdType.BONUS,
            120,
            "question_bonus",
            "question_extra_coins_video"
        )
        viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.ShowRewardedAd(rewardVideoData))
    }
    
    /**
     * Handle user choosing to continue without watching ad
     */
    fun onContinueWithoutBonus() {
        // The interstitial is shown only when the bonus button was offered; declining always ends
        // the flow.
        if (shouldShowBonusAdButton) {
            viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.ShowInterstitial)
        }
        viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.SetHandleBackPress(false))
        viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.NoMoreQuestions)
    }
    
    private fun loadNextQuestion() {
        // The DAO query runs on the IO dispatcher, and the resulting events are sent from this
        // coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            val questions = questionDao.getQuestions(syncId, topicId)
            // questionId is used here as a list index; a value at or past the end of the list
            // wraps to the first question.
            var nextQuestionNumber = questionId
            if (nextQuestionNumber >= questions.size) nextQuestionNumber = 0
            
            // The flag is read again inside the coroutine; when it is set, or when every question of
            // the topic is locked or solved, back handling is turned off and NoMoreQuestions is
            // emitted instead of a navigation event.
            if (!isLastQuestionInLevelOrAllSolved && questions.any { !it.isQuestionFtdLocked && it.status != 2 }) {
                var question = questions[nextQuestionNumber]
                // Skip locked and already solved questions, wrapping around to the start
                while (question.isQuestionFtdLocked || question.status == 2) {
                    nextQuestionNumber++
                    if (nextQuestionNumber >= questions.size) {
                        nextQuestionNumber = 0
                    }
                    question = questions[nextQuestionNumber]
                }

                // The start event is logged for the question that will be opened, after locked and
                // solved entries have been skipped.
                analyticsEventsManager.logQuestionStart(topicId, questionId = question.questionId)
                val questionArgs = QuestionArgs(
                    topicId,
                    topicType,
                    topicTitle,
                    levelNum = question.levelNum,
                    questionId = question.questionId
                )
                val direction = QuestionFtdFinishFragmentDirections.actionToQuestionFtdFragment(questionArgs)
                viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.NavigateToNextQuestion(direction))
            } else {
                viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.SetHandleBackPress(false))
                viewModelScope.sendChannelEvent(_events, QuestionFtdFinishEvent.NoMoreQuestions)
            }
        }
    }
}
