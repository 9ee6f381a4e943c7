/*
 * Runs one multiple-choice question screen and reports every outcome to the view as ViewEvent
 * values sent through a single channel, which the view reads from getEvents. initBasicData must
 * run first: it stores the question, loads the level's try count, builds the answer rows and emits
 * InitComplete. An answer goes through onAnswerClicked, which saves the result, plays a sound and
 * then schedules navigation to the next question or to level completion. Coin-costing hints enter
 * through onHintClicked, and the removed-answer indices they record are kept in the rows that
 * initBasicData builds.
 */
package com.zalbedex.ui.questions

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.zalbedex.dataClasses.HintsDialogData
import com.zalbedex.dataClasses.McAnswerItem
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.enums.ECountAnimAction
import com.zalbedex.enums.EHint
import com.zalbedex.enums.ETopicType
import navigation.QuestionMcFragmentArgs
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import com.zalbedex.sealedClasses.UIModel
import app.adapters.McAnswerAdapter
import app.extensions.sendChannelEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import java.util.Random
import java.util.concurrent.TimeUnit

class QuestionMcViewModel(
    private val analyticsEventsManager: AnalyticsEventsManager,
    application: Application,
    dataSyncManager: DataSyncManager,
    private val soundManager: SoundManager,
    kingimDb: KingimDatabase,
    savedStateHandle: SavedStateHandle
) : BaseQuestionViewModel(
    analyticsEventsManager,
    application,
    dataSyncManager,
    soundManager,
    kingimDb,
    savedStateHandle
) {
    /**
     * Every signal the view model gives the view. The data classes carry what the view needs to
     * react, and the objects are plain signals.
     */
    sealed class ViewEvent {
        object ShowInterstitial : ViewEvent()
        object ShowQuitLevelDialog : ViewEvent()
        data class SetHandleBackPress(val shouldHandle: Boolean) : ViewEvent()
        object ZoomOutHintUsed : ViewEvent()
        data class OnAnswerQuestion(
            val isAnswerCorrectly: Boolean
        ) : ViewEvent()

        /**
         * Equality and hash code compare only categoryText, so categoryText must be assigned
         * before either is called, or the lateinit access throws.
         */
        class ShowCategory protected constructor() : ViewEvent() {
            lateinit var categoryText: String

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ShowCategory) return false
                return categoryText == other.categoryText
            }

            override fun hashCode(): Int = categoryText.hashCode()

            override fun toString(): String = "ShowCategory(categoryText=$categoryText)"
        }

        data class RemoveOneAnswerHint(
            val removeAnswerIndex: Int
        ) : ViewEvent()

        data class NavigateToNextQuestion(
            val questionArgs: QuestionArgs
        ) : ViewEvent()

        data class InitComplete(
            val questionModel: QuestionModel,
            val topicType: ETopicType,
            val mcAnswersData: List<UIModel>,
            val shouldShowTutorial: Boolean
        ) : ViewEvent()

        object NavigateToLevelCompleted : ViewEvent()

        data class OnTapFree(
            val tapNum: Int,
            val isTutorialQuestion: Boolean
        ) : ViewEvent()

        data class ShowHintsDialog(
            val hintsDialogData: HintsDialogData
        ) : ViewEvent()

        data class GoBack(val topicId: Int, val shouldAvoidInterstitial: Boolean) : ViewEvent()
    }

    /**
     * Set only by initBasicData; every other method that reads it throws if it runs before that
     * call.
     */
    private lateinit var question: QuestionModel

    // changes when question is answered.
    private var answerSubmitted = false

    // when set, answering leads to the level-completed screen instead of the next question
    private var isLastQuestion = false

    /**
     * Loaded from the stored level row, and 0 when no row exists. isTutorialQuestion reads it.
     */
    private var tryCount = 0

    /**
     * This channel has the default rendezvous capacity, so each send suspends until the collector
     * takes the event. receiveAsFlow hands each event to a single collector.
     */
    private val eventChannel = Channel<ViewEvent>()
    private val viewEventFlow = eventChannel.receiveAsFlow()

    /**
     * Answer positions already hidden by the remove-one-answer hint. They are never cleared here,
     * so they persist across initBasicData calls.
     */
    private var removedAnswerIndices = mutableListOf<Int>()

    private var questionIndex = -1
    /**
     * Reused on each init. InitComplete carries this same list object.
     */
    private val mcAnswersData = mutableListOf<UIModel>()

    /**
     * Records the hint against the topic, logs the spend, deducts coins and shows the decrease
     * animation, then hides one answer.
     */
    private fun removeAnswerHint() {
        viewModelScope.launch(Dispatchers.IO) {
            topicDao.addRemoveAnswerHint(question.topicId)
        }

        viewModelScope.launch(Dispatchers.IO) {
            analyticsEventsManager.logSpendVirtualCurrency(
                "remove_one_answer_hint",
                EHint.REMOVE_ONE_ANSWER.rewardAmount
            )

            dataSyncManager.decreaseCoinsAmount(EHint.REMOVE_ONE_ANSWER.rewardAmount)

            sendShowCoinsAnimationEvent(EHint.REMOVE_ONE_ANSWER.rewardAmount, ECountAnimAction.DECREASE)

            // If only two answers remain visible, hiding one would leave just the correct one, so
            // the hint answers correctly instead. For example, with 4 answers and 2 removed, 4 - 2
            // == 2 triggers this branch.
            if (question.getAnswersCount() - removedAnswerIndices.size == 2) {
                onAnswerClicked(true)
            } else {
                val answerToRemoveIndex = pickRandomAnswerIndex()
                removedAnswerIndices.add(answerToRemoveIndex)
                sendChannelEvent(eventChannel, ViewEvent.RemoveOneAnswerHint(answerToRemoveIndex))
            }
        }
    }

    /**
     * Draws random indices until one is neither the correct answer nor already removed. With 4
     * answers, correct index 1 and index 3 removed, only 0 or 2 can be returned.
     */
    private fun pickRandomAnswerIndex(): Int {
        val random = Random()
        var answerIndex = random.nextInt(question.getAnswersCount())
        while (answerIndex == question.getCurrentCorrectAnswerIndex() ||
            removedAnswerIndices.contains(answerIndex)) {
            answerIndex = random.nextInt(question.getAnswersCount())
        }

        return answerIndex
    }

    private fun navigateToNextQuestion() {
        val topicArgs = QuestionArgs(topicId, topicType, topicTitle, levelNumber)
        viewModelScope.sendChannelEvent(eventChannel, ViewEvent.NavigateToNextQuestion(topicArgs))
    }

    /**
     * Marks the question's zoom-out hint as used before the view is told, so a later
     * HintsDialogData built from the question shows it as used. It also deducts the hint's coin
     * cost.
     */
    private fun imageZoomOutHint() {
        viewModelScope.launch(Dispatchers.IO) {
            topicDao.addZoomOutHint(question.topicId)
        }
        viewModelScope.launch(Dispatchers.IO) {
            question.setZoomOutHintUsed(true)

            analyticsEventsManager.logSpendVirtualCurrency(
                "zoom_out_hint",
                EHint.IMAGE_ZOOM_OUT.rewardAmount
            )

            dataSyncManager.decreaseCoinsAmount(EHint.IMAGE_ZOOM_OUT.rewardAmount)

            sendChannelEvent(eventChannel, ViewEvent.ZoomOutHintUsed)

            sendShowCoinsAnimationEvent(EHint.IMAGE_ZOOM_OUT.rewardAmount, ECountAnimAction.DECREASE)
        }
    }

    /**
     * Records and logs the tap hint, plays the drop and hint sounds and triggers the decrease
     * animation. It does no coin check or deduction itself.
     */
    fun onTapHint() {
        // log tap hint.
        viewModelScope.launch(Dispatchers.IO) {
            topicDao.addTapHint(question.topicId)
        }

        analyticsEventsManager.logSpendVirtualCurrency(
            "tap_hint",
            EHint.TAP.rewardAmount
        )

        soundManager.playSound("drop")
        soundManager.playSound("hint")

        sendShowCoinsAnimationEvent(EHint.TAP.rewardAmount, ECountAnimAction.DECREASE)
    }


    /**
     * Stores the arguments synchronously, so later calls see the question at once. The database
     * read and the event sending run on the IO dispatcher.
     */
    fun initBasicData(args: QuestionMcFragmentArgs, question: QuestionModel, questionIndex: Int, isLastQuestion: Boolean) {
        this.question = question
        this.isLastQuestion = isLastQuestion
        this.questionIndex = questionIndex
        viewModelScope.launch(Dispatchers.IO) {
            tryCount = levelDao.getLevel(syncId, topicId, levelNumber)?.tryCount ?: 0

            // The solving time computed in onAnswerClicked is measured from this moment.
            startTime = System.currentTimeMillis()

            // The interstitial is shown only on the first question, and only when the arguments
            // request it.
            if (questionIndex == 0 && args.shouldShowInterstitial) {
                sendChannelEvent(eventChannel, ViewEvent.ShowInterstitial)
            }

            // The list is cleared so a repeated init does not append duplicate rows.
            mcAnswersData.clear()

            question.getCurrentMcAnswers().forEachIndexed { index, it ->
                val mcAnswerItem = McAnswerItem(it)
                // Re-marks answers hidden earlier, so a rebuilt list keeps showing them as removed
                // by the hint.
                if (removedAnswerIndices.contains(index)) {
                    mcAnswerItem.state = McAnswerAdapter.AnswerState.REMOVED_BY_HINT
                }
                mcAnswersData.add(UIModel.McAnswerModel(mcAnswerItem))
            }

            sendChannelEvent(eventChannel,
                ViewEvent.InitComplete(question, topicType, mcAnswersData, isTutorialQuestion())
            )

            // Runs only after InitComplete has been sent.
            checkDialogs()
        }
    }

    /**
     * Only the multiple-choice quit dialog matters here. Declining it turns back-press
     * interception on again.
     */
    fun onQuitLevelDeclined(dialogType: EAlertDialogType) {
        if (dialogType == EAlertDialogType.QUIT_LEVEL_MC) {
            viewModelScope.sendChannelEvent(eventChannel, ViewEvent.SetHandleBackPress(true))
        }
    }

    /**
     * Records the current time as the level's last try, turns back-press interception off and asks
     * the view to go back without skipping the interstitial.
     */
    fun onQuitLevelConfirmed(dialogType: EAlertDialogType) {
        if (dialogType == EAlertDialogType.QUIT_LEVEL_MC) {
            updateLevelLastTry(topicId, levelNumber, System.currentTimeMillis())
            viewModelScope.sendChannelEvent(eventChannel, ViewEvent.SetHandleBackPress(false))
            viewModelScope.sendChannelEvent(eventChannel, ViewEvent.GoBack(topicId, false))
        }
    }

    /**
     * Handles the first answer only. It persists the solve, counts it, logs it, plays feedback,
     * tells the view the result and schedules navigation.
     */
    fun onAnswerClicked(isCorrect: Boolean) {
        if (answerSubmitted) {
            return
        }
        setSpinReminderEnabled(true)

        // Set synchronously before any coroutine starts, so a second click or a hint arriving
        // later returns early.
        answerSubmitted = true

        viewModelScope.launch(Dispatchers.IO) {
            // Elapsed milliseconds are truncated to whole seconds. For example, 12,700 ms is
            // stored as 12.
            val solvingTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime)
            question.setSolvingTime(solvingTimeSeconds)
            question.setStatus(3)
            questionDao.updateQuestionSolved(syncId, topicId, levelNumber, question.questionId, solvingTimeSeconds)
            questionDao.updateQuestionStatus(syncId, topicId, levelNumber, question.questionId, 3)
        }

        viewModelScope.launch(Dispatchers.IO) {
            dataSyncManager.incrementSolvedQuestionsCounter()
        }
        analyticsEventsManager.logQuestionSolve(question)

        val delayMillis: Long

        if (isCorrect) {
            soundManager.playSound("correct_1_new")
            delayMillis = 500
        } else {
            soundManager.playSound("wrong")
            delayMillis = 800
        }

        viewModelScope.sendChannelEvent(eventChannel, ViewEvent.OnAnswerQuestion(isCorrect))

        // A correct answer waits 500 ms before navigating and a wrong one waits 800 ms, so the
        // view has time to show the result.
        scheduleNavigation(delayMillis)
    }

    fun onHintsButtonClicked() {
        soundManager.playSound(
            "click"
        )
        // The dialog data reflects which hints the question has already used, for the MC topic
        // type.
        val hintsDialogData = HintsDialogData(ETopicType.TYPE_MC,
            question.questionImageType, question.isZoomOutHintUsed, question.isRevealMoreOfMaskHintUsed)
        viewModelScope.sendChannelEvent(eventChannel, ViewEvent.ShowHintsDialog(hintsDialogData))
    }

    /**
     * Used after the level-finish dialog closes. The caller decides whether the interstitial is
     * skipped on the way back.
     */
    fun onLevelFinishDialogClosed(shouldAvoidInterstitial: Boolean) {
        viewModelScope.sendChannelEvent(eventChannel, ViewEvent.SetHandleBackPress(false))
        viewModelScope.sendChannelEvent(eventChannel, ViewEvent.GoBack(topicId, shouldAvoidInterstitial))
    }

    /**
     * True only for questions at indices 0 to 2 of level 1 in topic 1, and only when tryCount is
     * 1. Index 3 or a tryCount of 2 gives false.
     */
    private fun isTutorialQuestion() =
        topicId == 1 && levelNumber == 1 && questionIndex <= 2 && tryCount == 1

    private fun updateLevelLastTry(topicId: Int, levelNumber: Int, lastTry: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            levelDao.updateLevelLastTry(
                syncId,
                levelNumber,
                topicId,
                lastTry
            )
        }
    }

    /**
     * Runs on the main dispatcher after the delay and turns the spin reminder off again, since
     * onAnswerClicked turned it on.
     */
    private fun scheduleNavigation(delayMillis: Long) {
        viewModelScope.launch {
            delay(delayMillis)
            setSpinReminderEnabled(false)
            // The last question ends the level here and records its last-try time instead of
            // opening another question.
            if (isLastQuestion) {
                updateLevelLastTry(topicId, levelNumber, System.currentTimeMillis())
                sendChannelEvent(eventChannel, ViewEvent.NavigateToLevelCompleted)
            } else {
                // The open of the next question is logged here, before the view is asked to
                // navigate to it.
                analyticsEventsManager.logQuestionOpen(topicId, levelNumber, question.questionId)
                navigateToNextQuestion()
            }
        }
    }

    /**
     * Requesting free coins simply shows the not-enough-coins dialog.
     */
    fun onFreeCoinsRequested() {
        showNotEnoughCoinsDialog()
    }

    fun onTapFreeClicked(tapNum: Int) {
        viewModelScope.sendChannelEvent(eventChannel, ViewEvent.OnTapFree(tapNum, isTutorialQuestion()))
    }

    fun getEvents(): Flow<ViewEvent> {
        return viewEventFlow
    }

    fun onBackPressed() {
        viewModelScope.sendChannelEvent(eventChannel, ViewEvent.ShowQuitLevelDialog)
    }

    /**
     * The click sound always plays, even when the hint is then refused.
     */
    fun onHintClicked(hint: EHint) {
        viewModelScope.launch(Dispatchers.IO) {
            soundManager.playSound(
                "click"
            )
            // No hint can be used after the question is answered.
            if (answerSubmitted) return@launch
            val coinsAmount = dataSyncManager.getCoinsAmount()
            // A hint costs its rewardAmount in coins. With 5 coins and a cost of 10, only the
            // dialog is shown and nothing is spent.
            if (coinsAmount < hint.rewardAmount) {
                showNotEnoughCoinsDialog()
                return@launch
            }

            soundManager.playSound("hint")

            // Only the zoom-out and remove-one-answer hints are handled here. Any other hint does
            // nothing after the hint sound.
            when (hint) {
                EHint.IMAGE_ZOOM_OUT -> imageZoomOutHint()
                EHint.REMOVE_ONE_ANSWER -> removeAnswerHint()
                else -> return@launch
            }

        }
    }
}
