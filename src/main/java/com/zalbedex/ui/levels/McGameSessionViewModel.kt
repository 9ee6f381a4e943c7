package com.zalbedex.ui.levels

import app.analytics.DataSyncManager
import com.zalbedex.base.BaseViewModel
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.QuestionModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * The multiple-choice game session, shared by the screens of the activity: the questions of the
 * level being played, the current one, the correct answers and the level's result.
 */
class McGameSessionViewModel(
    dataSyncManager: DataSyncManager,
    kingimDb: KingimDatabase
) : BaseViewModel(dataSyncManager) {

    sealed class State {
        /** Nothing to play: back to the start (main) screen. */
        object Start : State()
        /** The session is loaded: go on to its questions. */
        object Actions : State()
    }

    private val questionDao = kingimDb.questionDao()
    private val levelDao = kingimDb.levelDao()

    private var topicId = -1
    private var levelNum = -1
    private var questions: List<QuestionModel> = emptyList()
    private var currentQuestionIndex = 0
    private var correctlyClickedCount = 0
    private var tryCount = 0
    private var levelScore = 0

    /**
     * Loads the questions of the topic's level into the session, then tells where to go.
     */
    fun loadSession(topicId: Int, levelNum: Int): Flow<State> = flow {
        this@McGameSessionViewModel.topicId = topicId
        this@McGameSessionViewModel.levelNum = levelNum
        questions = questionDao.loadQuestions(getSyncId(), topicId, levelNum)
        currentQuestionIndex = 0
        correctlyClickedCount = 0
        // this try included
        tryCount = (levelDao.getLevel(getSyncId(), topicId, levelNum)?.tryCount ?: 0) + 1
        emit(if (questions.isEmpty()) State.Start else State.Actions)
    }.flowOn(Dispatchers.IO)

    /** The question being played. */
    fun getCurrentQuestion(): QuestionModel = questions[currentQuestionIndex]

    fun getCurrentQuestionIndex() = currentQuestionIndex

    fun getQuestionsCount() = questions.size

    fun getTotalCount() = questions.size

    /** Whether the question being played is the level's last. */
    fun isLastQuestion() = currentQuestionIndex == questions.size - 1

    fun getTopicId() = topicId

    fun getLevelNumber() = levelNum

    /** A correct answer. */
    fun onCorrectAnswer() {
        correctlyClickedCount++
    }

    /** On to the next question. */
    fun moveToNextQuestion() {
        currentQuestionIndex++
    }

    fun getCorrectlyClickedCount() = correctlyClickedCount

    /** The coins a level gives: those of a solved question (as find the difference) per correct answer. */
    fun getPrizeWon() = correctlyClickedCount * PRIZE_PER_CORRECT_ANSWER

    fun setLevelScore(score: Int) {
        levelScore = score
    }

    /** The level's score in percent, as its result dialog read it. */
    fun getLevelScore() = levelScore

    /** The level's end: its score and tries are stored and its prize paid, before its result dialog shows. */
    suspend fun saveLevelResult() = withContext(Dispatchers.IO) {
        levelDao.updateLevelResult(getSyncId(), topicId, levelNum, correctlyClickedCount, tryCount)
        dataSyncManager.increaseCoinsAmount(getPrizeWon())
    }

    companion object {
        private const val PRIZE_PER_CORRECT_ANSWER = 20
    }
}
