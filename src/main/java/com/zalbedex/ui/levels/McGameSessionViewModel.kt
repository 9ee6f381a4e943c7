package com.zalbedex.ui.levels

import app.analytics.DataSyncManager
import com.zalbedex.base.BaseViewModel
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.QuestionModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The multiple-choice game session, shared by the screens of the activity: the questions of the
 * level being played.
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

    private var topicId = -1
    private var levelNum = -1
    private var questions: List<QuestionModel> = emptyList()

    /**
     * Loads the questions of the topic's level into the session, then tells where to go.
     */
    fun loadSession(topicId: Int, levelNum: Int): Flow<State> = flow {
        this@McGameSessionViewModel.topicId = topicId
        this@McGameSessionViewModel.levelNum = levelNum
        questions = questionDao.loadQuestions(getSyncId(), topicId, levelNum)
        emit(if (questions.isEmpty()) State.Start else State.Actions)
    }.flowOn(Dispatchers.IO)
}
