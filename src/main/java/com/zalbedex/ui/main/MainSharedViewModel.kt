package com.zalbedex.ui.main

import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.extensions.getTopicTitle
import app.extensions.sendChannelEvent
import com.zalbedex.base.BaseViewModel
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.TopicModel
import com.zalbedex.enums.ETopicType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Activity-scoped: what the screens tell MainActivity (events to celebrate, the welcome check,
 * the next event or ad). Events wait in the channel until the activity is resumed to take them.
 */
class MainSharedViewModel(
    dataSyncManager: DataSyncManager,
    kingimDb: KingimDatabase,
    private val analyticsEventsManager: AnalyticsEventsManager
) : BaseViewModel(dataSyncManager) {

    private val sharedEventChannel = Channel<SharedEvent>(Channel.UNLIMITED)
    val sharedEvents = sharedEventChannel.receiveAsFlow()

    private val questionDao = kingimDb.questionDao()
    private val levelDao = kingimDb.levelDao()
    private val topicDao = kingimDb.topicDao()

    /**
     * Levels (topic id to level number) and topics finished, and opened by progress, as last seen;
     * a solve is celebrated by what it adds to them.
     */
    private data class Progress(
        val levelsFinished: Set<Pair<Int, Int>>,
        val levelsOpen: Set<Pair<Int, Int>>,
        val topicsFinished: Set<Int>,
        val topicsOpen: Set<Int>
    )

    private var progress: Progress? = null
    private val progressLock = Mutex()

    /** The splash has sent the player on: start from a clean state and check the welcome bonus. */
    fun resetNavigation() {
        viewModelScope.sendChannelEvent(sharedEventChannel, SharedEvent.ResetState)
        viewModelScope.sendChannelEvent(sharedEventChannel, SharedEvent.CheckWelcomeDialog)
        viewModelScope.launch(Dispatchers.IO) { progressLock.withLock { progress = readProgress(topicDao.getTopics(syncId)) } }
    }

    /** A question of the topic was solved: what it finished and opened, shown at once; a solve brings no ad. */
    fun onQuestionSolved(topicId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            checkProgress(topicId)
            sharedEventChannel.send(SharedEvent.ShowNextEventOrAd(true))
        }
    }

    /** After a multiple-choice level: what it finished and opened, then the next event or the ad. */
    fun onMcLevelFinished(topicId: Int, sessionTopicId: Int, shouldAvoidInterstitial: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            checkProgress(topicId)
            sharedEventChannel.send(SharedEvent.ShowNextEventOrAd(shouldAvoidInterstitial))
        }
    }

    /**
     * Emits, in this order, the finished levels and the levels opened in [topicId], then the
     * topics finished and opened in the whole game; levels and topics bought meanwhile were open
     * already.
     */
    private suspend fun checkProgress(topicId: Int) = progressLock.withLock {
        val topics = topicDao.getTopics(syncId)
        val now = readProgress(topics)
        val before = progress ?: now
        progress = now
        val purchasedLevels = levelDao.getLevels(syncId, topicId).filter { it.purchased }.map { it.levelNum }
        (now.levelsFinished - before.levelsFinished).filter { it.first == topicId }.forEach { (_, levelNum) ->
            analyticsEventsManager.logLevelFinish(topicId, levelNum)
            sharedEventChannel.send(SharedEvent.ShowLevelFinished(levelNum))
        }
        val opened = (now.levelsOpen - before.levelsOpen).filter { it.first == topicId }.map { it.second } - purchasedLevels.toSet()
        if (opened.isNotEmpty()) {
            opened.forEach { analyticsEventsManager.logLevelUnlock(topicId, it) }
            sharedEventChannel.send(SharedEvent.ShowLevelsUnlocked(opened))
        }
        topics.filter { it.topicId in now.topicsFinished - before.topicsFinished }.forEach {
            analyticsEventsManager.logTopicFinish(it.topicId)
            sharedEventChannel.send(SharedEvent.ShowTopicFinished(it.getTopicTitle()))
        }
        topics.filter { it.topicId in now.topicsOpen - before.topicsOpen && !it.isPurchased }.forEach {
            analyticsEventsManager.logTopicUnlock(it.topicId)
            sharedEventChannel.send(SharedEvent.ShowTopicUnlocked(it.getTopicTitle()))
        }
    }

    /**
     * A multiple-choice topic counts its score where the others count solved questions; a topic
     * opens by the game's solved questions plus score. Find-the-difference levels are never locked.
     */
    private suspend fun readProgress(topics: List<TopicModel>): Progress {
        val gameProgress = (questionDao.getSolvedCount(syncId) ?: 0) + (levelDao.getGameScore(syncId) ?: 0)
        val levelsFinished = mutableSetOf<Pair<Int, Int>>()
        val levelsOpen = mutableSetOf<Pair<Int, Int>>()
        val topicsFinished = mutableSetOf<Int>()
        val topicsOpen = mutableSetOf<Int>()
        for (topic in topics) {
            val isMc = topic.topicType == ETopicType.TYPE_MC
            val topicProgress = (if (isMc) levelDao.getScore(syncId, topic.topicId)
            else questionDao.getSolvedCount(syncId, topic.topicId)) ?: 0
            val total = questionDao.getTotalQuestions(syncId, topic.topicId) ?: 0
            if (total in 1..topicProgress) topicsFinished += topic.topicId
            if (!topic.isLocked && gameProgress >= topic.minSolvedToUnlock) topicsOpen += topic.topicId
            val levels = levelDao.getLevels(syncId, topic.topicId)
            val firstLevelSize = levels.firstOrNull { it.levelNum == 1 }?.totalNumberOfQuestions ?: 0
            for (level in levels) {
                val key = topic.topicId to level.levelNum
                val done = if (isMc) level.score else questionDao.getLevelProgress(syncId, topic.topicId, level.levelNum) ?: 0
                if (level.totalNumberOfQuestions in 1..done) levelsFinished += key
                val open = if (isMc) level.isLevelMcUnlocked(topicProgress, firstLevelSize)
                else level.isLevelUnlocked(topicProgress, firstLevelSize)
                if (open && topic.topicType != ETopicType.TYPE_FTD) levelsOpen += key
            }
        }
        return Progress(levelsFinished, levelsOpen, topicsFinished, topicsOpen)
    }

    sealed class SharedEvent {
        object ResetState : SharedEvent()
        object CheckWelcomeDialog : SharedEvent()
        data class ShowLevelFinished(val level: Int) : SharedEvent()
        data class ShowLevelsUnlocked(val levels: List<Int>) : SharedEvent()
        data class ShowTopicFinished(val topicName: String) : SharedEvent()
        data class ShowTopicUnlocked(val topicName: String) : SharedEvent()
        data class ShowNextEventOrAd(val shouldAvoidInterstitial: Boolean) : SharedEvent()
    }
}
