/*
 * Base view model for question screens that reads the question arguments from saved state and
 * emits one-shot UI effects through a channel that the screen collects as a flow. The screen calls
 * onResume on each resume, which restarts the timer and plays any deferred reward. checkDialogs
 * first runs the rating check and then the ad check. Rating and featured-game state is kept in
 * dataSyncManager, so dialogs shown once are not repeated.
 */
package com.zalbedex.ui.questions

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.db.KingimDatabase
import com.zalbedex.enums.ECountAnimAction
import com.zalbedex.enums.ETopicType
import com.zalbedex.db.dao.LevelDao
import com.zalbedex.db.dao.ProgressDao
import com.zalbedex.db.dao.QuestionDao
import com.zalbedex.db.dao.TopicDao
import app.extensions.sendChannelEvent
import app.utils.DeviceInfo
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.SoundManager

abstract class BaseQuestionViewModel(
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val application: Application,
    dataSyncManager: DataSyncManager,
    private val soundManager: SoundManager,
    kingimDb: KingimDatabase,
    savedStateHandle: SavedStateHandle
) : BaseViewModel(dataSyncManager) {

    /**
     * Set from the database in init, like the other DAO fields below.
     */
    private val progressDao: ProgressDao
    protected val questionDao: QuestionDao
    protected val topicDao: TopicDao
    protected val levelDao: LevelDao
    private val savedStateHandle: SavedStateHandle
    /**
     * Wall-clock milliseconds, reset on every onResume.
     */
    protected var startTime: Long = 0

    /**
     * Re-read from saved state on every access; if the "questionArgs" key is missing, a default
     * QuestionArgs is used, and the getters below then return its defaults.
     */
    protected val questionArgs: QuestionArgs
        get() = savedStateHandle.get<QuestionArgs>("questionArgs") ?: QuestionArgs()
    protected val topicType: ETopicType
        get() = questionArgs.topicType
    protected val topicId: Int
        get() = questionArgs.topicId
    protected val topicTitle: String
        get() = questionArgs.topicTitle
    protected val questionNum: Int
        get() = questionArgs.questionNum
    protected val questionId: Int
        get() = questionArgs.questionId
    protected val levelNumber: Int
        get() = questionArgs.levelNum
    protected val totalQuestions: Int
        get() = questionArgs.totalQuestions
    /**
     * Each effect sent here is received by one collector of eventFlow.
     */
    private val eventChannel = Channel<UiEffect>()
    val eventFlow: Flow<UiEffect> = eventChannel.receiveAsFlow()
    /**
     * Set by onRateUsClicked when a reward is granted and cleared on the next onResume, so the
     * sound and coin animation play when the screen resumes.
     */
    private var rewardPending = false

    open fun onResume() {
        startTime = Calendar.getInstance().timeInMillis
        if (rewardPending) {
            rewardPending = false
            soundManager.playSound("reward")
            sendShowCoinsAnimationEvent(1000, ECountAnimAction.INCREASE)
        }
    }

    open fun onLuckyWheelClicked() {
        soundManager.playSound("click")
        viewModelScope.sendChannelEvent(eventChannel, UiEffect.ShowLuckyWheel)
    }

    open fun onVideoClicked() {
        soundManager.playSound("click")
        viewModelScope.sendChannelEvent(eventChannel, UiEffect.ShowFreeCoinsDialog)
    }

    /** Too few coins for a hint: the free-coins dialog. */
    protected fun showNotEnoughCoinsDialog() = viewModelScope.sendChannelEvent(eventChannel, UiEffect.ShowFreeCoinsDialog)

    protected fun checkDialogs() {
        // The rating result is ignored, so the ad check runs even after a rating dialog was sent,
        // and one call can emit two effects.
        viewModelScope.launch(Dispatchers.Main) {
            checkRatingDialog()
            checkAdDialog()
        }
    }

    fun onRateUsClicked(showReward: Boolean, ratingType: String) {
        viewModelScope.launch(Dispatchers.Main) {
            dataSyncManager.setRatedUs(true)
            if (showReward) {
                rewardPending = true
                // Coins are added at once, and only the animation waits for onResume.
                dataSyncManager.increaseCoinsAmount(1000)
            }
            analyticsEventsManager.logRating(ratingType)
        }
    }

    /**
     * Returns true when it sent a dialog, and returns false at once if the user has already rated.
     */
    private suspend fun checkRatingDialog(): Boolean {
        if (dataSyncManager.isRatedUs()) return false
        val counter = dataSyncManager.getSolvedQuestionsCounter()

        // the rating dialog is shown once, when the counter reaches the threshold
        if (!dataSyncManager.isRateUsDialogAppeared() && counter.toInt() == dataSyncManager.regularRateUsDialogQuestion - 1) {
            dataSyncManager.setRateUsDialogAppeared(true)
            viewModelScope.sendChannelEvent(eventChannel, UiEffect.ShowRatingDialog)
            return true
        }
        // Example: with rewardRateUsDialogQuestion 20, the last stored count 20 and a counter of
        // 40, the dialog is shown and 40 is stored, so another check at 40 shows nothing.
        if (counter > dataSyncManager.getLastQuestionRatingForRewardDialogAppeared()) {
            if (counter.toInt() % dataSyncManager.rewardRateUsDialogQuestion == 0) {
                dataSyncManager.storeLastQuestionRatingForRewardDialogAppeared(counter.toInt())
                viewModelScope.sendChannelEvent(eventChannel, UiEffect.ShowRatingForRewardDialog)
                return true
            }
        }
        return false
    }

    /** The lucky wheel when a free spin is granted, else the featured game when it is due. */
    private suspend fun checkAdDialog() {
        if (checkSpinTheWheelDialog()) viewModelScope.sendChannelEvent(eventChannel, UiEffect.ShowLuckyWheel)
        else if (checkFgDialog()) viewModelScope.sendChannelEvent(eventChannel, UiEffect.ShowFgDialog)
    }

    /**
     * While the featured game is shown and not installed: once for each of the fgDialogQuestions
     * counts that the solved questions have reached, the lowest first.
     */
    private suspend fun checkFgDialog(): Boolean {
        if (!dataSyncManager.isFgVisible() ||
            DeviceInfo.isAppInstalled(application, dataSyncManager.getFgPackageName())) return false
        val solvedCount = dataSyncManager.getSolvedQuestionsCounter()
        // Blank entries are dropped, so an empty stored string gives an empty list.
        val appeared = dataSyncManager.getFgQuestionsAppeared().split(",").filter { it.isNotBlank() }
        // Entries are trimmed, and non-numeric ones get Int.MAX_VALUE so they are not due at any
        // ordinary count. Example: "5, 15, 30" with "5" already appeared and 20 solved gives "15".
        val due = dataSyncManager.fgDialogQuestions.split(",").map { it.trim() }
            .filter { it !in appeared && (it.toIntOrNull() ?: Int.MAX_VALUE) <= solvedCount }
            .minByOrNull { it.toInt() } ?: return false
        // The chosen entry is appended, so it is skipped on later checks.
        dataSyncManager.storeFgQuestionsAppeared((appeared + due).joinToString(","))
        return true
    }

    /**
     * One-shot commands for the screen to open a dialog or the lucky wheel.
     */
    sealed class UiEffect {
        object ShowLuckyWheel : UiEffect()
        object ShowFreeCoinsDialog : UiEffect()
        object ShowFgDialog : UiEffect()
        object ShowRatingDialog : UiEffect()
        object ShowRatingForRewardDialog : UiEffect()

    }

    init {
        questionDao = kingimDb.questionDao()
        topicDao = kingimDb.topicDao()
        progressDao = kingimDb.progressDao()
        levelDao = kingimDb.levelDao()
        this.savedStateHandle = savedStateHandle
    }
}
