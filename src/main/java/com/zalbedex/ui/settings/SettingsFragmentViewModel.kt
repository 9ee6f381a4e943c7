/*
 * Backs a settings screen: it builds the list of setting rows, resets stored game progress, and
 * flips the sound preference. Each public method launches a coroutine in viewModelScope and
 * reports its outcome as a UiState sent through one channel, which the screen reads via eventFlow.
 * A reset emits Loading(true) before any database work and Loading(false) on both success and
 * failure, so a loading state it starts is always ended. Progress queries are scoped by the
 * database key held by the base class.
 */
package com.zalbedex.ui.settings

import androidx.lifecycle.viewModelScope
import app.extensions.sendChannelEvent
import app.utils.Logger
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.SettingsRowItem
import database.DatabaseManager
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.dao.LevelDao
import com.zalbedex.db.dao.QuestionDao
import com.zalbedex.db.dao.TopicDao
import com.zalbedex.db.models.LevelModel
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.db.models.StatisticsModel
import com.zalbedex.db.models.TopicModel
import com.zalbedex.enums.EDbTypeCategory
import com.zalbedex.enums.ESettingsRowType
import com.zalbedex.findthedifference.R
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import com.zalbedex.sealedClasses.UIModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class SettingsFragmentViewModel(
    dataSyncManager: DataSyncManager,
    kingimDb: KingimDatabase,
    private val analyticsEventsManager: AnalyticsEventsManager,
) : BaseViewModel(dataSyncManager) {

    /**
     * Events the screen reacts to. InitComplete carries the built rows plus the flags URL from the
     * sync manager, and UpdateSound carries the sound value that was just stored.
     */
    sealed class UiState {
        data class InitComplete(val settings: List<UIModel>, val flagsImagesUrl: String) : UiState()
        data class Loading(val isLoading: Boolean) : UiState()
        data class UpdateSound(val isSoundWork: Boolean) : UiState()
    }

    /**
     * Created with the default channel capacity, which is rendezvous. It is exposed only through
     * receiveAsFlow, so each event goes to a single collector rather than being broadcast.
     */
    private val _eventChannel = Channel<UiState>()
    val eventFlow: Flow<UiState> = _eventChannel.receiveAsFlow()

    private val topicDao: TopicDao = kingimDb.topicDao()
    private val levelDao: LevelDao = kingimDb.levelDao()
    private val questionDao: QuestionDao = kingimDb.questionDao()
    private val statisticsDao: TopicDao = kingimDb.statisticsDao()

    /**
     * Reads the base class key on every access, so callers get the key current at that moment
     * rather than a value captured at construction.
     */
    val dbKey: String get() = currentDbKey

    /**
     * Runs on the IO dispatcher because every row is first read and then written back one at a
     * time.
     */
    fun onResetGame() {
        Logger.logDebug("${javaClass.simpleName}-> resetGame Start")
        viewModelScope.launch(Dispatchers.IO) {
            val startCalcTime = System.currentTimeMillis()
            try {
                sendChannelEvent(_eventChannel, UiState.Loading(true))
                val questions: List<QuestionModel> = questionDao.getAll(currentDbKey)
                val dbLevels: List<LevelModel> = levelDao.getAll(currentDbKey)
                val savedTopics: List<TopicModel> = topicDao.getAll(currentDbKey)
                // Fetched without the key that scopes the three queries above it.
                val statistics: List<StatisticsModel> = statisticsDao.getAll()
                //region handle questions
                for (question in questions) {
                    question.resetData(false)
                    questionDao.update(question)
                }

                //endregion handle questions
                //region handle dbLevels
                for (level in dbLevels) {
                    level.resetData()
                    levelDao.update(level)
                }

                //endregion handle dbLevels
                //region handle savedTopics
                for (topic in savedTopics) {
                    topic.resetData()
                    topicDao.update(topic)
                }

                //endregion handle savedTopics
                for (topicStatistics in statistics) {
                    topicStatistics.resetData()
                    statisticsDao.update(topicStatistics)
                }
                // Stored play time is cleared together with the rows, but only after all four
                // loops finish without throwing.
                dataSyncManager.storeGameTime(0)
                analyticsEventsManager.logEvent("reset_game")
                Logger.logDebug("${javaClass.simpleName}-> resetGame: Success", true)
                sendChannelEvent(_eventChannel, UiState.Loading(false))
            } catch (e: Exception) {
                Logger.logError(e, "${javaClass.simpleName}-> resetGame: TRY/CATCH: ${e.message}")
                analyticsEventsManager.logBug("resetGameFailure")
                sendChannelEvent(_eventChannel, UiState.Loading(false))
            }
            // Taken after the try/catch so the elapsed time is logged for both a successful and a
            // failed reset.
            val endCalcTime = System.currentTimeMillis()
            Logger.logDebug(
                "${javaClass.simpleName}-> resetGame: TOTAL TIME ---------------> " + (endCalcTime - startCalcTime),
                true
            )
        }
    }

    fun init() {
        viewModelScope.launch(Dispatchers.IO) {
            val settings = arrayListOf<UIModel>()

            val isSoundEnabled = dataSyncManager.isSoundEnabled()
            // The sound icon follows the current isSoundEnabled value.
            val soundsIcon = if (isSoundEnabled) R.drawable.ic_sound_on else R.drawable.ic_sound_off
            settings.add(UIModel.SettingsRowModel(
                SettingsRowItem(
                    type = ESettingsRowType.SOUNDS,
                    titleRes = R.string.sounds,
                    iconRes = soundsIcon
                ))
            )

            settings.add(UIModel.SettingsRowModel(
                SettingsRowItem(
                    type = ESettingsRowType.RESET_GAME,
                    titleRes = R.string.reset_game,
                    iconRes = R.drawable.ic_reset
                ))
            )

            // This row is added only when there is more than one database type to switch between.
            // With a single type, the list has four rows: sounds, reset, statistics and about.
            if (DatabaseManager.getDbTypes().size > 1) {
                // Any category other than LANGUAGE gets the country title.
                val titleRes = if (DatabaseManager.category == EDbTypeCategory.LANGUAGE) {
                    R.string.change_language
                } else {
                    R.string.change_country
                }
                settings.add(UIModel.SettingsRowModel(
                    SettingsRowItem(
                        type = ESettingsRowType.CHANGE_DB_TYPE,
                        titleRes = titleRes,
                        iconRes = 0,
                    ))
                )
            }

            settings.add(UIModel.SettingsRowModel(
                SettingsRowItem(
                    type = ESettingsRowType.STATISTICS,
                    titleRes = R.string.statistics,
                    iconRes = R.drawable.ic_statistics
                ))
            )

            settings.add(UIModel.SettingsRowModel(
                SettingsRowItem(
                    type = ESettingsRowType.ABOUT,
                    titleRes = R.string.about,
                    iconRes = R.drawable.ic_info
                ))
            )

            // Rows reach the screen in the order they were added above.
            sendChannelEvent(_eventChannel, UiState.InitComplete(settings, dataSyncManager.flagsUrl))
        }
    }

    // region onSoundClick
    fun onSoundClick() {
        // Launched without an explicit dispatcher, so it runs on viewModelScope's main dispatcher.
        // Example: if sound is currently enabled, false is stored and UpdateSound(false) is sent.
        viewModelScope.launch {
            val isSoundEnabled = !dataSyncManager.isSoundEnabled()

            dataSyncManager.storeSoundEnabled(isSoundEnabled)

            sendChannelEvent(_eventChannel, UiState.UpdateSound(isSoundEnabled))
        }
    }
    // endregion onSoundClick

}
