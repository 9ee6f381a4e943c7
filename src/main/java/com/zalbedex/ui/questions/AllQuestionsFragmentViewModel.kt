package com.zalbedex.ui.questions

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import app.extensions.sendChannelEvent
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.dataClasses.QuestionItem
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.enums.ETopicType
import com.zalbedex.sealedClasses.UIModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import navigation.AllQuestionsFragmentDirections

/**
 * The questions of a level. A question opens its screen; a solved find-the-difference question
 * is offered again from the start.
 */
class AllQuestionsFragmentViewModel(
    dataSyncManager: DataSyncManager,
    kingimDb: KingimDatabase,
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val soundManager: SoundManager,
    private val savedStateHandle: SavedStateHandle
) : BaseViewModel(dataSyncManager) {

    sealed class UiEvent {
        data class ShowQuestions(
            val questions: List<UIModel>,
            val topicTitle: String,
            val topicType: ETopicType,
            val showTutorial: Boolean
        ) : UiEvent()
        data class Navigate(val value: NavDirections) : UiEvent()
        object ShowRetryDialog : UiEvent()
        object ShowFinger : UiEvent()
    }

    private val questionDao = kingimDb.questionDao()
    private val uiEventChannel = Channel<UiEvent>()
    val uiEvents = uiEventChannel.receiveAsFlow()

    private var isTutorialShown = false
    private var selectedQuestion: QuestionModel? = null
    private var selectedPosition = 0
    private var questionsCount = 0

    private val questionArgs: QuestionArgs
        get() = savedStateHandle.get<QuestionArgs>("questionArgs") ?: QuestionArgs()

    fun loadData() {
        viewModelScope.launch(Dispatchers.IO) {
            val args = questionArgs
            val questions = questionDao.loadQuestions(syncId, args.topicId, args.levelNum)
            // The finger points at question 1 until the player has solved a first question
            isTutorialShown = questions.firstOrNull()?.questionId == 1 && dataSyncManager.getSolvedQuestionsCounter() == 0
            sendChannelEvent(
                uiEventChannel,
                UiEvent.ShowQuestions(questions.map { UIModel.QuestionItemModel(QuestionItem(it)) }, args.topicTitle, args.topicType, isTutorialShown)
            )
        }
    }

    /** [position] is the question's place in the list (from 1), [count] the list's size. */
    fun onQuestionClicked(question: QuestionModel, position: Int, count: Int) {
        soundManager.playSound("click")
        selectedQuestion = question
        selectedPosition = position
        questionsCount = count
        if (questionArgs.topicType == ETopicType.TYPE_FTD && question.status == 2) {
            viewModelScope.sendChannelEvent(uiEventChannel, UiEvent.ShowRetryDialog)
        } else {
            openQuestion(question)
        }
    }

    private fun openQuestion(question: QuestionModel) {
        val args = questionArgs.let {
            QuestionArgs(it.topicId, it.topicType, it.topicTitle, it.levelNum, questionsCount, question.questionId, selectedPosition)
        }
        analyticsEventsManager.logQuestionOpen(args.topicId, args.levelNum, question.questionId)
        val action = if (args.topicType == ETopicType.TYPE_FTD) AllQuestionsFragmentDirections.actionToNavFtd(args)
        else AllQuestionsFragmentDirections.actionToQuestionFragment(args)
        viewModelScope.sendChannelEvent(uiEventChannel, UiEvent.Navigate(action))
    }

    fun onDialogClicked(dialogType: EAlertDialogType) {
        val question = selectedQuestion ?: return
        if (dialogType != EAlertDialogType.RETRY_QUESTION_FTD) return
        viewModelScope.launch(Dispatchers.IO) {
            analyticsEventsManager.logQuestionRestart(question, syncId)
            question.resetData(true)
            questionDao.updateQuestion(question)
            openQuestion(question)
        }
    }

    /** The list moved: the tutorial finger follows question 1. */
    fun onScrolled() {
        if (isTutorialShown) viewModelScope.sendChannelEvent(uiEventChannel, UiEvent.ShowFinger)
    }
}
