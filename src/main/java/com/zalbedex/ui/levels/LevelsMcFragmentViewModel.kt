/*
 * Drives a multiple-choice levels screen: every result reaches the view as a LevelsMcViewEvent
 * sent through one channel, which the view reads as the events flow. init reads a topic's levels
 * and score from the level DAO and sends them as open or locked list items. Tapping an open level
 * checks the waiting limit, then sends either InitGameData or a retry dialog, and
 * onInitGameDataSuccess turns a level into a navigation event. A locked tap stores pendingLevel,
 * so onAlertDialogResult can only request a purchase after onLevelLockedClicked has run.
 */
package com.zalbedex.ui.levels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import app.extensions.formatTwoDecimals
import app.extensions.sendChannelEvent
import app.navigation.LevelsMcFragmentDirections
import app.utils.TimeUtils
import com.zalbedex.dataClasses.LevelMcLockItem
import com.zalbedex.dataClasses.LevelMcOpenItem
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.LevelModel
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.enums.EIabProduct
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import com.zalbedex.sealedClasses.UIModel

class LevelsMcFragmentViewModel(
    dataSyncManager: DataSyncManager,
    analyticsEventsManager: AnalyticsEventsManager,
    private val soundManager: SoundManager,
    kingimDb: KingimDatabase,
    savedStateHandle: SavedStateHandle
) : LevelsViewModelBase(dataSyncManager, savedStateHandle,kingimDb) {

    /**
     * A rendezvous channel read through receiveAsFlow: each event goes to one collector and is not
     * replayed to later ones.
     */
    private val _events = Channel<LevelsMcViewEvent>()
    val events: Flow<LevelsMcViewEvent> = _events.receiveAsFlow()

    private val analyticsEventsManager: AnalyticsEventsManager = analyticsEventsManager
    /**
     * Set by onLevelLockedClicked before the unlock dialog event; while null, an UNLOCK_LEVEL
     * result sends nothing.
     */
    private var pendingLevel: LevelModel? = null

    // Returns whether the level may be played now and the time left until the waiting limit ends.
    private suspend fun checkLevelData(
        lastTry: Long,
        result: Int,
        isLevelPurchased: Boolean
    ): Pair<Boolean, Long> {
        val currentTime = System.currentTimeMillis()
        val timePlayed = currentTime - lastTry
        val waitingLimit = TimeUtils.getWaitingLimit(dataSyncManager.waitingMinsBetweenLevels)
        // A 100 percent score always unlocks a replay. Otherwise, before the limit ends only
        // removed ads or a purchase allow play. Example: limit 600000 and last try 200000 ms ago
        // gives false unless one of those holds.
        val shouldRetry = if (timePlayed >= waitingLimit || result == 100) {
            true
        } else {
            dataSyncManager.isAdsRemoved() || isLevelPurchased
        }

        // Positive whenever shouldRetry is false, since that needs timePlayed below the limit; in
        // the example above it is 400000.
        val remainingTime = waitingLimit - timePlayed
        return Pair(shouldRetry, remainingTime)
    }

    private suspend fun getLockedLevelPrice(): String {
        val price = dataSyncManager.getProductPrice(EIabProduct.OPEN_LOCKED_LEVEL.id)
        // The currency string is appended directly after the two-decimal price, with no separator.
        return price.formatTwoDecimals() + dataSyncManager.getCurrency()
    }

    fun init() {
        val levelsList = mutableListOf<UIModel>()
        viewModelScope.launch(Dispatchers.IO) {
            val levels = levelDao.getLevels( syncId, topicId)
            // A null score counts as 0, so every level is tested against zero.
            val score = levelDao.getScore( syncId,topicId) ?: 0
            var totalNumberOfQuestions = 0

            for (i in levels.indices) {
                val level = levels[i]
                // The question total comes from level 1, so levels listed before level 1 are
                // tested with a total of 0.
                if (level.levelNum == 1) {
                    totalNumberOfQuestions = level.totalNumberOfQuestions
                }

                if (level.isLevelMcUnlocked(score,totalNumberOfQuestions)) {
                    levelsList.add(
                        UIModel.LevelMcOpenModel(
                            LevelMcOpenItem(
                                level, level.levelNum
                            )
                        )
                    )
                } else {
                    // Points still missing: a threshold of 30 with score 12 gives 18.
                    val scoreToUnlock = level.getScoreToUnlock(totalNumberOfQuestions) - score
                    levelsList.add(
                        UIModel.LevelMcLockModel(
                            LevelMcLockItem(
                                level, level.levelNum,scoreToUnlock
                            )
                        )
                    )
                }
            }

            // Always appended last, so the list is never empty even when the topic has no levels.
            levelsList.add(UIModel.LevelSoonModel)

            val isPremium = dataSyncManager.isAdsRemoved()
            sendChannelEvent(_events,
                LevelsMcViewEvent.InitComplete(
                    levelsList, isPremium,
                    dataSyncManager.waitingMinsBetweenLevels
                )
            )
        }
    }

    /**
     * Only UNLOCK_LEVEL acts; every other dialog type is ignored.
     */
    fun onAlertDialogResult(dialogType: EAlertDialogType) {
        when (dialogType) {
            EAlertDialogType.UNLOCK_LEVEL -> pendingLevel?.let {
                viewModelScope.sendChannelEvent(_events,
                    LevelsMcViewEvent.PurchaseLockedLevel(it)
                )
            }
            else -> {}
        }
    }

    fun onInitGameDataSuccess(levelModel: LevelModel, showAd: Boolean) {
        analyticsEventsManager.logLevelOpenNum(levelModel.levelNum, topicId)
        // Start logging and the time update run only the first time a level is opened; the DAO
        // write runs on IO and navigation does not wait for it.
        if (!levelModel.isStarted) {
            analyticsEventsManager.logLevelStart(topicId, levelModel.levelNum)
            viewModelScope.launch(Dispatchers.IO) {
                levelDao.updateLevelTime(syncId,levelModel.levelNum, topicId)
            }
        }

        val questionArgs = QuestionArgs(topicId, topicType, topicTitle,
            levelModel.levelNum)
        val action = LevelsMcFragmentDirections.actionToQuestionMcFragment(questionArgs, showAd)
        viewModelScope.sendChannelEvent(_events,
            LevelsMcViewEvent.NavigateToQuestions(action)
        )
    }

    /**
     * Re-reads the ads-removed state so the list shows the current premium flag after returning to
     * the screen.
     */
    fun onFragmentResume() {
        viewModelScope.launch(Dispatchers.IO) {
            val isPremium = dataSyncManager.isAdsRemoved()
            sendChannelEvent(_events,
                LevelsMcViewEvent.UpdatePremiumInRecycler(isPremium)
            )
        }
    }

    fun onFragmentPause() {
    }

    /**
     * Sound and analytics come first; the price fetch suspends before pendingLevel is set and the
     * dialog is requested.
     */
    fun onLevelLockedClicked(levelModel: LevelModel) {
        viewModelScope.launch {
            soundManager.playSound("locked")
            analyticsEventsManager.logLevelLockedClicked(levelModel.levelNum, topicId)

            val price = getLockedLevelPrice()
            pendingLevel = levelModel

            sendChannelEvent(_events,
                LevelsMcViewEvent.ShowUnlockLevelDialog(price, levelModel.levelNum)
            )
        }
    }

    /**
     * Unlike onLevelOpenClicked, this sends InitGameData without checking the waiting limit.
     */
    fun onLevelStartRequested(levelModel: LevelModel) {
        viewModelScope.sendChannelEvent(_events,
            LevelsMcViewEvent.InitGameData(levelModel, false)
        )
    }

    fun onLevelOpenClicked(levelModel: LevelModel) {
        viewModelScope.launch(Dispatchers.IO) {
            soundManager.playSound("click")
            val lastTry = levelModel.lastTimeTried
            val result = levelModel.scoreAsPercent
            val isLevelPurchased = levelModel.isPurchased
            val (isActive, timeRemaining) = checkLevelData(lastTry, result, isLevelPurchased)

            if (isActive) {
                sendChannelEvent(_events,
                    LevelsMcViewEvent.InitGameData(levelModel, false)
                )
            } else {
                // The remaining time is passed so the retry dialog can show how long the wait is.
                sendChannelEvent(_events,
                    LevelsMcViewEvent.ShowRetryDialog(
                        topicId,
                        levelModel.levelNum,
                        timeRemaining
                    )
                )
            }
        }
    }

    fun onLevelTapped(levelModel: LevelModel) {
        onLevelOpenClicked(levelModel)
    }

    /**
     * With retryFlag false nothing happens. Otherwise the level is read again from the DAO and
     * started without a waiting-limit check; a level that is not found is ignored.
     */
    fun onRetryDialogDismissed(retryFlag: Boolean, levelNum: Int) {
        if (retryFlag) {
            viewModelScope.launch(Dispatchers.IO) {
                val levelModel = levelDao.getLevel(syncId,topicId, levelNum)

                if (levelModel != null) {
                    sendChannelEvent(_events,
                        LevelsMcViewEvent.InitGameData(levelModel, false)
                    )
                }
            }
        }
    }

    sealed class LevelsMcViewEvent {
        data class InitComplete(
            val data: List<UIModel>,
            val isPremium: Boolean,
            val waitingTimeBetweenLevels: Long
        ) : LevelsMcViewEvent()

        data class ShowRetryDialog(
            val topicId: Int,
            val levelNum: Int,
            val timeRemaining: Long
        ) : LevelsMcViewEvent()

        /**
         * Every InitGameData sent in this class has shouldShowInterstitial set to false.
         */
        data class InitGameData(val levelModel: LevelModel,
                val shouldShowInterstitial: Boolean
        ) : LevelsMcViewEvent()

        data class NavigateToQuestions(val action: NavDirections) : LevelsMcViewEvent()
        data class ShowUnlockLevelDialog(val price: String, val levelNum: Int) :
            LevelsMcViewEvent()

        data class PurchaseLockedLevel(val levelModel: LevelModel) : LevelsMcViewEvent()
        data class UpdatePremiumInRecycler(val isPremium: Boolean) : LevelsMcViewEvent()
    }
}
