/*
 * Gives level screens shared database access objects and the current topic's values. The topic
 * values come from the QuestionArgs stored under "questionArgs" in the saved state. Subclasses
 * read topicId, topicTitle and topicType through getters that go back to the saved state on each
 * access.
 */
package com.zalbedex.ui.levels

import androidx.lifecycle.SavedStateHandle
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.db.KingimDatabase
import com.zalbedex.enums.ETopicType
import com.zalbedex.db.dao.LevelDao
import com.zalbedex.db.dao.QuestionDao
import com.zalbedex.db.dao.TopicDao
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import app.analytics.DataSyncManager

abstract class LevelsViewModelBase(
    dataSyncManager: DataSyncManager,
    private val savedStateHandle: SavedStateHandle,
    kingimDb: KingimDatabase,
) : BaseViewModel(dataSyncManager) {

    private val channel: Channel<Any> = Channel()
    private val eventFlow = channel.receiveAsFlow()

    private val topicDao: TopicDao = kingimDb.topicDao()
    protected val progressDao: QuestionDao = kingimDb.questionDao()
    protected val levelDao: LevelDao = kingimDb.levelDao()


    /**
     * Reads the key on every access. When it is absent, a default QuestionArgs() is used, so the
     * topic values are never null.
     */
    protected val questionArgs: QuestionArgs
        get() = savedStateHandle.get<QuestionArgs>("questionArgs") ?: QuestionArgs()

    /**
     * Derived on each call, so it follows any change to the saved arguments.
     */
    protected val topicId: Int
        get() = questionArgs.topicId

    protected val topicTitle: String
        get() = questionArgs.topicTitle

    protected val topicType: ETopicType
        get() = questionArgs.topicType


}
