/*
 * Backs the grid of one find-the-difference topic. loadData reads the topic's questions for the
 * current sync id, opens sold questions for players who have removed ads, and sends all rows in
 * one event. A click stores the question, its position and the grid size, then leads to an unlock,
 * a retry dialog or the question screen. Coin and rewarded-video unlocks write the question back
 * and send UpdateQuestion, and a confirmed retry resets the question before opening it at the
 * stored place. All events go through one channel that the screen collects as a flow.
 */
package com.zalbedex.ui.questions

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import app.extensions.sendChannelEvent
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.dataClasses.QuestionFtdRowItem
import com.zalbedex.dataClasses.RewardVideoData
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.enums.ECountAnimAction
import com.zalbedex.enums.EQuestionUnlockType
import com.zalbedex.enums.ERewardedAdType
import com.zalbedex.enums.ETopicType
import com.zalbedex.managers.adsManager.AdsManager
import com.zalbedex.sealedClasses.UIModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import navigation.AllQuestionsFtdFragmentDirections

/**
 * The questions of a find-the-difference topic. A locked question opens by rewarded videos, by
 * coins, or (sold ones) with premium; a solved one can be played again from the start.
 */
class AllQuestionsFtdFragmentViewModel(
    application: Application,
    kingimDb: KingimDatabase,
    dataSyncManager: DataSyncManager,
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val soundManager: SoundManager,
    private val savedStateHandle: SavedStateHandle
) : BaseViewModel(dataSyncManager) {

    /** Set by AdsManagerInjector after construction. */
    lateinit var adsManager: AdsManager

    /**
     * The events the screen reacts to. Each one is sent once through uiEventChannel.
     */
    sealed class UiEvent {
        data class ShowQuestions(val questions: List<UIModel>, val showTutorial: Boolean) : UiEvent()
        /**
         * Sent after an unlock or after a counted rewarded video, so the screen can redraw just
         * that question with its image address.
         */
        data class UpdateQuestion(val question: QuestionModel, val imageUrl: String) : UiEvent()
        data class Navigate(val directions: NavDirections) : UiEvent()
        object ShowRetryDialog : UiEvent()
        object ShowFreeCoinsDialog : UiEvent()
        object PurchasePremium : UiEvent()
    }

    private val questionDao = kingimDb.questionDao()
    /**
     * A rendezvous channel: each send suspends until the collector takes the event. receiveAsFlow
     * gives each event to only one collector.
     */
    private val uiEventChannel = Channel<UiEvent>()
    val uiEvents = uiEventChannel.receiveAsFlow()

    /** The question being unlocked or offered again, its place in the grid and the grid's size. */
    private var selectedQuestion: QuestionModel? = null
    /**
     * Kept for onDialogConfirmed, which receives only the dialog type, so that a retried question
     * opens at the same place in the grid.
     */
    private var selectedPosition = 0
    private var questionsCount = 0

    /**
     * Read from the saved state on every access. A missing entry gives a default QuestionArgs
     * instead of failing.
     */
    private val questionArgs: QuestionArgs
        get() = savedStateHandle.get<QuestionArgs>("questionArgs") ?: QuestionArgs()

    private fun imageUrl(question: QuestionModel) = dataSyncManager.getQuestionImageUrl(question.folder, question.image)

    fun loadData() {
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher because it both reads and writes the database.
            val questions = questionDao.getQuestions(syncId, questionArgs.topicId)
            // Sold questions are open for premium players
            if (dataSyncManager.isAdsRemoved()) {
                // Only questions that are locked and of the IAP type change. Each one is stored,
                // so later reads of the database also find it open.
                questions.filter { it.isQuestionFtdLocked && it.questionUnlockType == EQuestionUnlockType.IAP }
                    .forEach { it.isQuestionFtdLocked = false; questionDao.updateQuestion(it) }
            }
            // The rows are built after the premium unlock, so premium players see those questions
            // open in this same list.
            val rows = questions.map { UIModel.QuestionFtdRowModel(QuestionFtdRowItem(it, imageUrl(it))) }
            // The finger shows the way until the player has solved a first question
            sendChannelEvent(uiEventChannel, UiEvent.ShowQuestions(rows, dataSyncManager.getSolvedQuestionsCounter() == 0))
        }
    }

    /**
     * The question, position and count are stored before branching, so a later dialog or
     * rewarded-ad callback acts on this question.
     */
    fun onQuestionClicked(question: QuestionModel, position: Int, count: Int) {
        soundManager.playSound("click")
        selectedQuestion = question
        selectedPosition = position
        questionsCount = count
        // The locked case is checked first, so a locked question never reaches the retry dialog,
        // whatever its status.
        when {
            question.isQuestionFtdLocked -> unlockRequested(question)
            // A status of 2 shows the retry dialog instead of opening the question. The question
            // opens later from onDialogConfirmed.
            question.status == 2 -> viewModelScope.sendChannelEvent(uiEventChannel, UiEvent.ShowRetryDialog)
            else -> openQuestion(question, position, count)
        }
    }

    private fun openQuestion(question: QuestionModel, position: Int, count: Int) {
        analyticsEventsManager.logQuestionOpen(question.topicId, question.levelNum, question.questionId)
        // The topic id and title come from this screen's arguments. The level, count, question id
        // and position come from the clicked question.
        val args = QuestionArgs(
            questionArgs.topicId, ETopicType.TYPE_FTD, questionArgs.topicTitle, question.levelNum, count,
            question.questionId, position
        )
        viewModelScope.sendChannelEvent(uiEventChannel, UiEvent.Navigate(AllQuestionsFtdFragmentDirections.actionToNavFtd(args)))
    }

    private fun unlockRequested(question: QuestionModel) {
        when (question.questionUnlockType) {
            // This only shows the ad. Counting views and unlocking happen in
            // onUnlockQuestionRewardedAdClosed, which finds the question through selectedQuestion.
            EQuestionUnlockType.VIDEO -> adsManager.showRewardedAd(
                RewardVideoData(ERewardedAdType.UNLOCK_QUESTION, 0, "unlock_question", null)
            )
            EQuestionUnlockType.COINS -> viewModelScope.launch(Dispatchers.IO) {
                // For a coin question, unlockTypeData holds the price as text and is parsed as a
                // whole number.
                val price = question.unlockTypeData.toInt()
                // Example: with 40 coins and a price of 50, the free-coins dialog is sent and
                // nothing is spent. With 50 coins, the 50 are taken and the question unlocks.
                if (dataSyncManager.getCoinsAmount() < price) {
                    sendChannelEvent(uiEventChannel, UiEvent.ShowFreeCoinsDialog)
                    return@launch
                }
                // The coins are taken first, then the spend is logged and the animation event is
                // sent, and only then is the question unlocked.
                dataSyncManager.decreaseCoinsAmount(price)
                analyticsEventsManager.logSpendVirtualCurrency("unlock_question", price)
                sendShowCoinsAnimationEvent(price, ECountAnimAction.DECREASE)
                unlock(question)
            }
            // Sold questions open through premium. Once ads are removed, loadData opens them on
            // the next load.
            EQuestionUnlockType.IAP -> viewModelScope.sendChannelEvent(uiEventChannel, UiEvent.PurchasePremium)
            else -> {}
        }
    }

    /** A video question opens after unlockTypeData rewarded videos. */
    fun onUnlockQuestionRewardedAdClosed(isRewarded: Boolean) {
        // With no stored question (no click yet), the ad callback has nothing to act on and is
        // ignored.
        val question = selectedQuestion ?: return
        // A close without a reward, or an ad shown for a question that is not a video question,
        // counts nothing.
        if (!isRewarded || question.questionUnlockType != EQuestionUnlockType.VIDEO) return
        viewModelScope.launch(Dispatchers.IO) {
            // Example: with unlockTypeData "3", the first and second rewarded closes store counts
            // 1 and 2 and redraw the question. The third close reaches 3 and unlocks it.
            question.unlockRewardedCounter++
            if (question.unlockRewardedCounter >= question.unlockTypeData.toInt()) {
                unlock(question)
            } else {
                questionDao.updateQuestion(question)
                sendChannelEvent(uiEventChannel, UiEvent.UpdateQuestion(question, imageUrl(question)))
            }
        }
    }

    /**
     * Changes the same object that selectedQuestion holds, stores it, and sends the redraw event,
     * so the grid and the stored row agree.
     */
    private suspend fun unlock(question: QuestionModel) {
        soundManager.playSound("reward")
        question.isQuestionFtdLocked = false
        questionDao.updateQuestion(question)
        viewModelScope.sendChannelEvent(uiEventChannel, UiEvent.UpdateQuestion(question, imageUrl(question)))
    }

    /** Play a solved question again: its progress starts over, its unlock stays. */
    fun onDialogConfirmed(dialogType: EAlertDialogType) {
        val question = selectedQuestion ?: return
        // Only the retry dialog for find-the-difference acts here. Other dialog types are ignored.
        if (dialogType != EAlertDialogType.RETRY_QUESTION_FTD) return
        viewModelScope.launch(Dispatchers.IO) {
            analyticsEventsManager.logQuestionRestart(question, syncId)
            // The reset is stored before openQuestion sends the navigation event, so the question
            // screen opens on the reset row.
            question.resetData(true)
            questionDao.updateQuestion(question)
            openQuestion(question, selectedPosition, questionsCount)
        }
    }
}
