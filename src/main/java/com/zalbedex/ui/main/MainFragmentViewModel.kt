/*
 * Drives the main screen by turning clicks and lifecycle calls into ViewEvent values, which the
 * screen receives by collecting actionsFlow. init should run first: it reloads the db type so that
 * syncId, which onStartClicked uses to query topics, matches the stored choice, and only then does
 * it report InitComplete. Database and sync work runs on Dispatchers.IO inside viewModelScope, so
 * that work is cancelled when the ViewModel is cleared. Navigation targets come from
 * MainFragmentDirections.
 */
package com.zalbedex.ui.main

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import app.extensions.getTopicTitle
import app.extensions.sendChannelEvent
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.TopicModel
import com.zalbedex.enums.ETopicType
import com.zalbedex.findthedifference.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class MainFragmentViewModel(
    private val application: Application,
    dataSyncManager: DataSyncManager,
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val soundManager: SoundManager,
    kingimDatabase: KingimDatabase
): BaseViewModel(dataSyncManager) {

    /**
     * Used only by onStartClicked, to look up the topics for the current syncId.
     */
    private val topicDao = kingimDatabase.topicDao()

    /**
     * A Channel built with default arguments has no buffer, so each send suspends until the
     * screen's collector takes the event. receiveAsFlow hands each event to one collector only,
     * and an event is never replayed to a later collector.
     */
    private val actionsChannel = Channel<ViewEvent>()
    val actionsFlow = actionsChannel.receiveAsFlow()

    fun init() {
        viewModelScope.launch(Dispatchers.IO) {
            syncData()
            // Sent only after syncData has returned, so dbTypeCode carries the refreshed syncId
            // together with flagsUrl.
            sendChannelEvent(actionsChannel, ViewEvent.InitComplete(syncId, dataSyncManager.flagsUrl))
        }
    }

    /** Reads the stored db type code again, so syncId follows a db type changed meanwhile. */
    private suspend fun syncData() = dataSyncManager.initDbTypeCode()

    /**
     * Like the other click handlers, this plays "click" first and then sends a single event.
     */
    fun openChangeDbType() {
        soundManager.playSound("click")
        val action = MainFragmentDirections.actionChangeDbTypeDialog()
        viewModelScope.sendChannelEvent(actionsChannel, ViewEvent.Navigate(action))
    }

    fun onLuckyWheelClicked() {
        soundManager.playSound("click")
        viewModelScope.sendChannelEvent(actionsChannel, ViewEvent.OpenLuckyWheel)
    }

    fun onGetCoinsClicked() {
        soundManager.playSound("click")
        viewModelScope.sendChannelEvent(actionsChannel, ViewEvent.OpenMarket)
    }

    fun onPremiumClicked() {
        soundManager.playSound("click")
        viewModelScope.sendChannelEvent(actionsChannel, ViewEvent.ShowPremiumDialog)
    }

    fun openSettings() {
        soundManager.playSound("click")
        val action = MainFragmentDirections.actionToSettings()
        viewModelScope.sendChannelEvent(actionsChannel, ViewEvent.Navigate(action))
    }

    fun onStartClicked() {
        soundManager.playSound("click")
        // Logs the event name START_CLICK before any database work starts.
        analyticsEventsManager.logEvent(START_CLICK)

        // A single topic opens its levels directly; otherwise the topic list is shown
        viewModelScope.launch(Dispatchers.IO) {
            // With exactly one topic, say of TYPE_MC, the screen goes straight to the levelsMc
            // screen with args built from that topic. Zero topics or two or more open the topic
            // list instead.
            val topics: List<TopicModel> = topicDao.getTopicsByDbType(syncId)
            if (topics.size == 1) {
                val topic = topics[0]
                val args = QuestionArgs(
                    topicId = topic.topicId,
                    topicType = topic.topicType,
                    topicTitle = topic.getTopicTitle()
                )
                // Any topicType value not matched here sends no event, so pressing start then does
                // nothing.
                when (topic.topicType) {
                    ETopicType.TYPE_NORMAL -> {
                        val action = MainFragmentDirections.actionToLevelsFragment(args)
                        sendChannelEvent(actionsChannel, ViewEvent.Navigate(action))
                    }
                    ETopicType.TYPE_MC -> {
                        val action = MainFragmentDirections.actionToLevelsMcFragment(args)
                        sendChannelEvent(actionsChannel, ViewEvent.Navigate(action))
                    }
                    ETopicType.TYPE_FTD -> {
                        val action = MainFragmentDirections.actionToAllQuestionsFtdFragment(args)
                        sendChannelEvent(actionsChannel, ViewEvent.Navigate(action))
                    }
                    else -> {}
                }
            } else {
                val action = MainFragmentDirections.actionToTopicsFragment()
                sendChannelEvent(actionsChannel, ViewEvent.Navigate(action))
            }
        }
    }

    /**
     * Plays "reward" and adds 10000 coins through dataSyncManager. No ViewEvent is sent.
     */
    fun onCoinsLongClicked() {
        viewModelScope.launch(Dispatchers.IO) {
            soundManager.playSound("reward")
            dataSyncManager.increaseCoinsAmount(10000)
        }
    }

    fun onFragmentResumed() {
        viewModelScope.launch(Dispatchers.IO) {
            // Read again on every resume, so the icon matches the stored state. InitPremiumIcon is
            // sent before the wheel check runs.
            val isPremium = dataSyncManager.isAdsRemoved()
            sendChannelEvent(actionsChannel, ViewEvent.InitPremiumIcon(isPremium))
            // A free spin granted (the first, then one a day) offers the wheel.
            if (checkSpinTheWheelDialog()) sendChannelEvent(actionsChannel, ViewEvent.Navigate(ActionOnlyNavDirections(R.id.action_global_luckyWheelDialogFragment)))
        }
    }

    fun onPremiumPurchased() {
        // Sets the icon at once, without asking dataSyncManager.
        viewModelScope.sendChannelEvent(actionsChannel, ViewEvent.InitPremiumIcon(true))
    }

    /**
     * Because the class is sealed, the screen's when over these events can cover every case.
     */
    sealed class ViewEvent {
        data class Navigate(val action: NavDirections): ViewEvent()
        object OpenMarket: ViewEvent()
        object OpenLuckyWheel: ViewEvent()
        object ShowPremiumDialog: ViewEvent()
        data class InitPremiumIcon(val isPremium: Boolean): ViewEvent()
        /**
         * dbTypeCode carries syncId and flagsImagesUrl carries dataSyncManager.flagsUrl.
         */
        data class InitComplete(val dbTypeCode: String, val flagsImagesUrl: String): ViewEvent()
    }

    companion object {
        private const val START_CLICK = "start_click"
    }
}
