/*
 * Builds the topic list for the current sync id and routes clicks on it. initList adds up the
 * solved questions and the multiple-choice score across the whole game into one progress number.
 * It then maps each topic to an open row with its own progress, or to a locked row with the price
 * and the progress still needed, and ends the list with a coming-soon item. An open topic
 * navigates according to its type. A locked one shows the unlock dialog and remembers the topic,
 * so that confirming the dialog asks for its purchase, and a completed purchase rebuilds the whole
 * list.
 */
package com.zalbedex.ui.topics

import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import app.extensions.formatTwoDecimals
import app.extensions.getTopicTitle
import app.extensions.sendChannelEvent
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.dataClasses.TopicLockItem
import com.zalbedex.dataClasses.TopicOpenItem
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.TopicModel
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.enums.EIabProduct
import com.zalbedex.enums.ETopicType
import com.zalbedex.sealedClasses.UIModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * The topics of the current db type: open ones lead to their levels (or questions), the others
 * open by progress (solved questions and multiple-choice score in the whole game) or by purchase.
 */
class TopicsFragmentViewModel(
    dataSyncManager: DataSyncManager,
    kingimDb: KingimDatabase,
    private val soundManager: SoundManager,
    private val analyticsEventsManager: AnalyticsEventsManager
) : BaseViewModel(dataSyncManager) {

    /**
     * The events the topics screen reacts to, sent through uiEventChannel.
     */
    sealed class UiEvent {
        data class UpdateTopics(val topics: List<UIModel>, val dbTypeCode: String) : UiEvent()
        data class NavigateTo(val destination: NavDirections) : UiEvent()
        data class UnlockTopicDialog(val topicName: String, val price: String) : UiEvent()
        data class PurchaseLockedTopic(val topic: TopicModel) : UiEvent()
    }

    private val topicDao = kingimDb.topicDao()
    private val questionDao = kingimDb.questionDao()
    private val levelDao = kingimDb.levelDao()

    /**
     * A rendezvous channel: each send waits until the screen takes the event.
     */
    private val uiEventChannel = Channel<UiEvent>()
    private val uiEvent = uiEventChannel.receiveAsFlow()

    /** The locked topic whose unlock dialog is showing. */
    private var selectedTopic: TopicModel? = null

    fun getUiEvent(): Flow<UiEvent> = uiEvent

    private fun topicPrice() =
        "${dataSyncManager.getProductPrice(EIabProduct.OPEN_LOCKED_TOPIC.id).formatTwoDecimals()}${dataSyncManager.getCurrency()}"

    fun initList() {
        viewModelScope.launch(Dispatchers.IO) {
            // Missing counts count as 0. Example: 30 solved questions and a score of 12 give a
            // progress of 42.
            val gameProgress = (questionDao.getSolvedCount(syncId) ?: 0) + (levelDao.getGameScore(syncId) ?: 0)
            val topics = topicDao.getTopics(syncId).map { topic ->
                val imageUrl = dataSyncManager.getDynamicTopicImageUrl(topic.folder ?: "")
                if (topic.isTopicUnlocked(gameProgress)) {
                    // A multiple-choice topic counts its score, the others their solved questions
                    val solved = if (topic.topicType == ETopicType.TYPE_MC) levelDao.getScore(syncId, topic.topicId)
                    else questionDao.getSolvedCount(syncId, topic.topicId)
                    // A topic with no counted questions shows a total of 0.
                    val total = questionDao.getTotalQuestions(syncId, topic.topicId) ?: 0
                    UIModel.TopicOpenModel(TopicOpenItem(topic, imageUrl, solved ?: 0, total))
                } else {
                    // The locked row shows how much progress is still needed. Example: a minimum
                    // of 50 with a progress of 42 shows 8.
                    UIModel.TopicLockModel(
                        TopicLockItem(topic, topic.isLocked, topicPrice(), topic.minSolvedToUnlock - gameProgress, imageUrl)
                    )
                }
            }
            // The coming-soon item always comes last. The sync id is sent as the db type code.
            sendChannelEvent(uiEventChannel, UiEvent.UpdateTopics(topics + UIModel.TopicSoonModel, syncId))
        }
    }

    fun openTopic(topic: TopicModel) {
        soundManager.playSound("click")
        analyticsEventsManager.logTopicOpen(topic.topicId)
        val args = QuestionArgs(topic.topicId, topic.topicType, topic.getTopicTitle())
        // The when covers all three topic types, so every open topic has a destination.
        val destination = when (topic.topicType) {
            ETopicType.TYPE_NORMAL -> TopicsFragmentDirections.actionToLevelsFragment(args)
            ETopicType.TYPE_MC -> TopicsFragmentDirections.actionToLevelsMcFragment(args)
            ETopicType.TYPE_FTD -> TopicsFragmentDirections.actionToAllQuestionsFtdFragment(args)
        }
        viewModelScope.sendChannelEvent(uiEventChannel, UiEvent.NavigateTo(destination))
    }

    fun showUnlockDialog(topic: TopicModel) {
        soundManager.playSound("locked")
        analyticsEventsManager.logTopicLockedClicked(topic.topicId)
        // Kept so that onAlertPositiveClicked knows which topic to buy.
        selectedTopic = topic
        viewModelScope.sendChannelEvent(uiEventChannel, UiEvent.UnlockTopicDialog(topic.getTopicTitle(), topicPrice()))
    }

    fun onAlertPositiveClicked(type: EAlertDialogType) {
        // Other dialog types do nothing. With no topic selected, no purchase event is sent.
        if (type != EAlertDialogType.UNLOCK_TOPIC) return
        selectedTopic?.let { viewModelScope.sendChannelEvent(uiEventChannel, UiEvent.PurchaseLockedTopic(it)) }
    }

    /** The purchase opened the topic (PurchaseManager stored it): show the list again. */
    fun onTopicPurchased(topicModel: TopicModel) {
        analyticsEventsManager.logTopicUnlock(topicModel.topicId)
        // The whole list is rebuilt, so the bought topic shows as open with its progress.
        initList()
    }
}
