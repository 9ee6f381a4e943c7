/*
 * Collects the player's statistics from the database and turns them into display rows for a
 * settings screen. init starts one coroutine that first loads the game-wide totals, then walks the
 * topics, skips the ones the player can't open yet, and appends a section for each remaining topic
 * whose rows depend on its topic type. After the topics it appends a blank header, the total play
 * time and a progress percentage. The finished list is sent once through a channel, and the screen
 * reads it through state. Nothing is shared between calls, because every init builds a new list
 * from fresh queries.
 */
package com.zalbedex.ui.settings

import androidx.lifecycle.viewModelScope
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.StatisticsFormatTime
import com.zalbedex.dataClasses.StatisticsHeaderItem
import com.zalbedex.dataClasses.StatisticsRowItem
import com.zalbedex.dataClasses.StatisticsTopicHeaderItem
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.EQuestionFtdMedal
import com.zalbedex.enums.ETopicType
import com.zalbedex.findthedifference.R
import app.extensions.getTopicTitle
import app.extensions.sendChannelEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.analytics.DataSyncManager
import com.zalbedex.sealedClasses.UIModel
import app.utils.Logger

/**
 * Builds the statistics screen as one flat list of UIModel rows: a section for each topic the
 * player can open, then the game-wide time and progress. The list is delivered to observers of
 * state as a single UiState.AfterInit.
 */
class StatisticsFragmentViewModel(
    dataSyncManager: DataSyncManager,
    kingimDb: KingimDatabase
) : BaseViewModel(dataSyncManager) {

    /**
     * A Channel created without a capacity argument has no buffer, so each UiState is handed
     * straight to a collector rather than stored. The screen should therefore be collecting state
     * when the list is sent.
     */
    private val uiEvents = Channel<UiState>()
    /**
     * receiveAsFlow hands each value to only one collector, and values are not replayed. A
     * collector that starts after the list was sent will not see it unless init runs again.
     */
    val state: Flow<UiState> = uiEvents.receiveAsFlow()

    /**
     * There is a single state. The screen gets either the complete statistics list or nothing,
     * never part of it.
     */
    sealed class UiState {
        data class AfterInit(val statistics: List<UIModel>) : UiState()
    }

    /**
     * The three DAOs are obtained once, when the view model is built, and every init call reuses
     * them.
     */
    private val levelDao = kingimDb.levelDao()
    private val questionDao = kingimDb.questionDao()
    private val topicDao = kingimDb.topicDao()


    /**
     * Each call runs all the queries again and sends a new AfterInit. Two quick calls start two
     * coroutines, and each one sends its own list.
     */
    fun init() {
        // Runs the whole build on Dispatchers.Default, so the many database reads and the list
        // assembly stay off the main thread. The list is only exposed once it is finished and
        // sent.
        viewModelScope.launch(Dispatchers.Default) {
            val statistics = mutableListOf<UIModel>()
            // The topics come back in the order of this query, and the sections of the screen
            // follow that same order.
            val topics = topicDao.getTopics(getSyncId())

            // Queries scoped to the player's data take getSyncId(). The hint-count queries further
            // down take only a topicId. A null result from any query is shown as 0 rather than
            // failing.
            val totalQuestionsInGame = (questionDao.getTotalQuestionsInGame(getSyncId())
                ?: 0).also { Logger.logDebug("${javaClass.simpleName}-> totalQuestionsInGame: $it") }

            // The overall game score is read before the loop because it counts toward unlocking
            // topics. It is also used again for the final progress percentage.
            val gameScore = (levelDao.getGameScore(getSyncId())
                ?: 0).also { Logger.logDebug("${javaClass.simpleName}-> gameScore: $it") }

            val totalSolvedQuestionsInGame = (questionDao.getTotalSolvedQuestionsInGame(getSyncId())
                ?: 0).also { Logger.logDebug("${javaClass.simpleName}-> totalSolvedQuestionsInGame: $it") }
            // This sum is the single figure that both the unlock check and the progress row use.
            // For example, 30 solved questions plus a game score of 15 gives 45.
            val totalSolvedQuestionsInGameAndScore = (totalSolvedQuestionsInGame + gameScore)
                .also { Logger.logDebug("${javaClass.simpleName}-> totalSolvedQuestionsInGameAndScore: $it") }

            // A topic is shown if it was purchased, or if it is neither locked nor above the
            // player's progress. For example, with minSolvedToUnlock 50 and a sum of 45, an
            // unpurchased topic is skipped even if isLocked is false. A purchased topic is always
            // shown.
            topics.forEach { topic ->
                // Topics the player can't open yet are left out of the statistics
                if ((topic.isLocked && !topic.isPurchased) || (totalSolvedQuestionsInGameAndScore < topic.minSolvedToUnlock && !topic.isPurchased)) {
                    return@forEach
                }

                // The title header is added only when the title is not empty. The rows for the
                // topic are still added without it, so they would follow straight after the
                // previous section.
                val topicTitle = topic.getTopicTitle()
                if (topicTitle.isNotEmpty()) {
                    statistics.add(UIModel.StatisticsTopicHeaderModel(StatisticsTopicHeaderItem(titleString = topicTitle)))
                }

                // Normal, multiple-choice and find-the-difference topics each get their own set of
                // rows. Any other type gets nothing beyond the optional title header.
                when (topic.topicType) {
                    ETopicType.TYPE_NORMAL -> {

                        // The question count becomes a header. The solved and unsolved counts that
                        // follow are rows beneath it.
                        val totalQuestions = (questionDao.getTotalQuestions(
                            getSyncId(), topic.topicId
                        ) ?: 0).also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_NORMAL: totalQuestions: $it") }
                        statistics.add(
                            UIModel.StatisticsHeaderModel(
                                StatisticsHeaderItem(
                                    headerRes = R.string.total_questions,
                                    headerValue = totalQuestions.toString()
                                )
                            )
                        )

                        val totalSolvedQuestions = (questionDao.getTotalSolvedQuestions(getSyncId(), topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_NORMAL: totalSolvedQuestions: $it") }
                        statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.solved,
                                    rowValue = totalSolvedQuestions.toString()
                                )
                            )
                        )

                        val totalUnsolvedQuestions = (questionDao.getTotalUnsolvedQuestions(getSyncId(), topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_NORMAL: totalUnsolvedQuestions: $it") }
                        statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.unsolved,
                                    rowValue = totalUnsolvedQuestions.toString()
                                )
                            )
                        )

                        // The average time comes back as a Float and is cut down to whole seconds.
                        // For example, 12.8 is shown as "12", and a null result is shown as "0".
                        val avgSolvingTime = (questionDao.getAvgSolvingTime(getSyncId(), topic.topicId) ?: 0F)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_NORMAL: avgSolvingTime: $it") }
                        statistics.add(
                            UIModel.StatisticsHeaderModel(
                                StatisticsHeaderItem(
                                    headerRes = R.string.average_time_for_solve_question,
                                    headerValueFormatTime = StatisticsFormatTime(
                                        R.string.seconds_non_format,
                                        avgSolvingTime.toInt().toString()
                                    )
                                )
                            )
                        )

                        // These six hint counts are looked up by topicId alone. Each one falls
                        // back to 0 when the query returns null.
                        val revealAnswerHintCount = (topicDao.getRevealAnswerHintCount(topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_NORMAL: revealAnswerHintCount: $it") }

                        val removeUnnecessaryLettersHintCount = (topicDao.getRemoveUnnecessaryLettersHintCount(topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_NORMAL: removeUnnecessaryLettersHintCount: $it") }

                        val zoomOutHintCount = (topicDao.getZoomOutHintCount(topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_NORMAL: zoomOutHintCount: $it") }

                        val revealMoreOfThePic = (topicDao.getRevealMoreOfThePicCount(topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_NORMAL: revealMoreOfThePic: $it") }

                        val revealLetterHintCount = (topicDao.getRevealLetterHintCount(topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_NORMAL: revealLetterHintCount: $it") }

                        val tapHintCount = (topicDao.getTapHintCount(topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_NORMAL: tapHintCount: $it") }

                        // The total header covers all six hint kinds and is always added, even
                        // when it is 0. For example, 2 reveal-answer, 1 zoom-out and 0 for the
                        // rest gives "3".
                        val totalHintsCount =
                            (revealAnswerHintCount + removeUnnecessaryLettersHintCount + zoomOutHintCount + revealLetterHintCount + tapHintCount + revealMoreOfThePic)
                                .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_NORMAL: totalHintsCount: $it") }
                        statistics.add(
                            UIModel.StatisticsHeaderModel(
                                StatisticsHeaderItem(
                                    headerRes = R.string.total_hints,
                                    headerValue = totalHintsCount.toString()
                                )
                            )
                        )
                        // A row for a single hint kind appears only when that kind was used at
                        // least once. A topic with no hints used therefore shows just the "0"
                        // total header. The rows follow this fixed order, not the order of the sum
                        // above.
                        if (revealAnswerHintCount > 0) statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.reveal_answer_hint,
                                    rowValue = revealAnswerHintCount.toString()
                                )
                            )
                        )
                        if (zoomOutHintCount > 0) statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.image_zoom_out_hint,
                                    rowValue = zoomOutHintCount.toString()
                                )
                            )
                        )
                        if (revealMoreOfThePic > 0) statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.reveal_more_of_the_pic,
                                    rowValue = revealMoreOfThePic.toString()
                                )
                            )
                        )
                        if (removeUnnecessaryLettersHintCount > 0) statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.remove_unnecessary_letters_hint,
                                    rowValue = removeUnnecessaryLettersHintCount.toString()
                                )
                            )
                        )
                        if (revealLetterHintCount > 0) statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.reveal_one_letter_hint,
                                    rowValue = revealLetterHintCount.toString()
                                )
                            )
                        )
                        if (tapHintCount > 0) statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.tap_hint,
                                    rowValue = tapHintCount.toString()
                                )
                            )
                        )
                    }
                    // A multiple-choice topic shows its score rather than solved and unsolved
                    // counts. It has three kinds of hint.
                    ETopicType.TYPE_MC -> {

                        // The topic score is read from levelDao and scoped by the sync id. It is
                        // shown as a row, not a header.
                        val topicScore = (levelDao.getTopicScore(getSyncId(), topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_MC: topicScore: $it") }
                        statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.your_score,
                                    rowValue = topicScore.toString()
                                )
                            )
                        )

                        // The maximum score shown is the topic's question count, as returned by
                        // the same query the normal branch uses for its total.
                        val maxScore = (questionDao.getTotalQuestions(getSyncId(), topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_MC: maxScore: $it") }
                        statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.maximum_score,
                                    rowValue = maxScore.toString()
                                )
                            )
                        )

                        // Uses the multiple-choice version of the average-time query and the same
                        // whole-second truncation as the other branches.
                        val avgSolvingTime = (questionDao.getMcAvgSolvingTime(getSyncId(), topic.topicId) ?: 0F)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_MC: avgSolvingTime: $it") }
                        statistics.add(
                            UIModel.StatisticsHeaderModel(
                                StatisticsHeaderItem(
                                    headerRes = R.string.average_time_for_solve_question,
                                    headerValueFormatTime = StatisticsFormatTime(
                                        R.string.seconds_non_format,
                                        avgSolvingTime.toInt().toString()
                                    )
                                )
                            )
                        )

                        val removeOneAnswerHintCount = (topicDao.getRemoveOneAnswerHintCount(topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_MC: removeOneAnswerHintCount: $it") }

                        val zoomOutHintCount = (topicDao.getZoomOutHintCount(topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_MC: zoomOutHintCount: $it") }

                        val revealMoreOfThePic = (topicDao.getRevealMoreOfThePicCount(topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_MC: revealMoreOfThePic: $it") }

                        // Only the remove-one-answer, zoom-out and reveal-more hints count here,
                        // so the total is the sum of those three counts.
                        val totalHintsCount =
                            (removeOneAnswerHintCount + zoomOutHintCount + revealMoreOfThePic)
                                .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_MC: totalHintsCount: $it") }
                        statistics.add(
                            UIModel.StatisticsHeaderModel(
                                StatisticsHeaderItem(
                                    headerRes = R.string.total_hints,
                                    headerValue = totalHintsCount.toString()
                                )
                            )
                        )

                        // As in the normal branch, each single hint row appears only when its
                        // count is above zero.
                        if (removeOneAnswerHintCount > 0) statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.remove_one_answer_hint,
                                    rowValue = removeOneAnswerHintCount.toString()
                                )
                            )
                        )

                        if (zoomOutHintCount > 0) statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.image_zoom_out_hint,
                                    rowValue = zoomOutHintCount.toString()
                                )
                            )
                        )
                        if (revealMoreOfThePic > 0) statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.reveal_more_of_the_pic,
                                    rowValue = revealMoreOfThePic.toString()
                                )
                            )
                        )
                    }
                    // A find-the-difference topic adds medal counts and wrong touches to the usual
                    // counts, time and hints.
                    ETopicType.TYPE_FTD -> {

                        val totalQuestions = (questionDao.getTotalQuestions(
                            getSyncId(), topic.topicId
                        ) ?: 0).also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_FTD: totalQuestions: $it") }
                        statistics.add(
                            UIModel.StatisticsHeaderModel(
                                StatisticsHeaderItem(
                                    headerRes = R.string.total_questions,
                                    headerValue = totalQuestions.toString()
                                )
                            )
                        )

                        val totalSolvedQuestions = (questionDao.getTotalSolvedQuestions(getSyncId(), topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_FTD: totalSolvedQuestions: $it") }
                        statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.solved,
                                    rowValue = totalSolvedQuestions.toString()
                                )
                            )
                        )

                        val totalUnsolvedQuestions = (questionDao.getTotalUnsolvedQuestions(getSyncId(), topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_FTD: totalUnsolvedQuestions: $it") }
                        statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.unsolved,
                                    rowValue = totalUnsolvedQuestions.toString()
                                )
                            )
                        )

                        // Medal counts are kept locally because no query returns them. They are
                        // worked out from each question below.
                        var goldMedalsCount = 0
                        var silverMedalsCount = 0
                        var bronzeMedalsCount = 0

                        // Every question in the topic is graded by QuestionModel.getMedal from its
                        // solving time and strike count. Only GOLD, SILVER and BRONZE add to a
                        // count, and any other result leaves all three unchanged.
                        questionDao.getQuestions(getSyncId(), topic.topicId).forEach { question ->
                            when (QuestionModel.getMedal(question.solvingTime, question.ftdStrikesCount)) {
                                EQuestionFtdMedal.GOLD -> goldMedalsCount++
                                EQuestionFtdMedal.SILVER -> silverMedalsCount++
                                EQuestionFtdMedal.BRONZE -> bronzeMedalsCount++
                                else -> {}
                            }
                        }
                        Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_FTD: goldMedalsCount: $goldMedalsCount")
                        Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_FTD: silverMedalsCount: $silverMedalsCount")
                        Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_FTD: bronzeMedalsCount: $bronzeMedalsCount")

                        // The medals header is the sum of the three counts. For example, 4 gold, 2
                        // silver and 1 bronze gives "7".
                        val totalMedalsCount = (goldMedalsCount + silverMedalsCount + bronzeMedalsCount)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_FTD: totalMedalsCount: $it") }
                        statistics.add(
                            UIModel.StatisticsHeaderModel(
                                StatisticsHeaderItem(
                                    headerRes = R.string.medals,
                                    headerValue = totalMedalsCount.toString()
                                )
                            )
                        )

                        // Unlike the hint rows, all three medal rows are always added, even when a
                        // count is 0.
                        statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.gold_medals,
                                    rowValue = goldMedalsCount.toString()
                                )
                            )
                        )
                        statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.silver_medals,
                                    rowValue = silverMedalsCount.toString()
                                )
                            )
                        )
                        statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.bronze_medals,
                                    rowValue = bronzeMedalsCount.toString()
                                )
                            )
                        )

                        // Strikes are read per topic and shown as a header of their own, apart
                        // from the medal grading that also uses per-question strikes.
                        val strikes = (topicDao.getStrikes(topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_FTD: strikes: $it") }
                        statistics.add(
                            UIModel.StatisticsHeaderModel(
                                StatisticsHeaderItem(
                                    headerRes = R.string.wrong_touches,
                                    headerValue = strikes.toString()
                                )
                            )
                        )

                        // This uses the same average-time query as the normal branch, not the
                        // multiple-choice one, and truncates to whole seconds.
                        val avgSolvingTime = (questionDao.getAvgSolvingTime(getSyncId(), topic.topicId) ?: 0F)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_FTD: avgSolvingTime: $it") }
                        statistics.add(
                            UIModel.StatisticsHeaderModel(
                                StatisticsHeaderItem(
                                    headerRes = R.string.average_time_for_solve_question,
                                    headerValueFormatTime = StatisticsFormatTime(
                                        R.string.seconds_non_format,
                                        avgSolvingTime.toInt().toString()
                                    )
                                )
                            )
                        )

                        val revealAnswerHintCount = (topicDao.getRevealAnswerHintCount(topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_FTD: revealAnswerHintCount: $it") }

                        val revealOneDifferenceCount = (topicDao.getRevealOneDifferenceCount(topic.topicId) ?: 0)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_FTD: revealOneDifferenceCount: $it") }

                        // Only two hint kinds exist here, so the total is reveal-answer plus
                        // reveal-one-difference.
                        val totalHintsCount = (revealAnswerHintCount + revealOneDifferenceCount)
                            .also { Logger.logDebug("${javaClass.simpleName}-> ETopicType.TYPE_FTD: totalHintsCount: $it") }
                        statistics.add(
                            UIModel.StatisticsHeaderModel(
                                StatisticsHeaderItem(
                                    headerRes = R.string.total_hints,
                                    headerValue = totalHintsCount.toString()
                                )
                            )
                        )
                        // These rows are skipped when their count is zero, matching the other
                        // branches.
                        if (revealAnswerHintCount > 0) statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.reveal_answer_hint,
                                    rowValue = revealAnswerHintCount.toString()
                                )
                            )
                        )

                        if (revealOneDifferenceCount > 0) statistics.add(
                            UIModel.StatisticsRowModel(
                                StatisticsRowItem(
                                    rowRes = R.string.reveal_one_difference_hint,
                                    rowValue = revealOneDifferenceCount.toString()
                                )
                            )
                        )
                    }
                    else -> {}
                }


            }

            // This header is built with only its default values. It sits between the last topic
            // section and the game-wide rows, and is added even when no topic was shown.
            statistics.add(
                UIModel.StatisticsHeaderModel(StatisticsHeaderItem())
            )


            // The game time is read from dataSyncManager, not from the database. The divisions
            // below treat it as a count of seconds.
            val gameTime = dataSyncManager.getGameTime()

            // The remainder first drops whole hours, and then the division keeps whole minutes, so
            // any leftover seconds are lost. For example, 7500 gives 300 seconds and then 5
            // minutes.
            val minutes = gameTime % 3600 / 60
            // Integer division keeps only whole hours, so 7500 gives 2.
            val hours = gameTime / 3600

            // Picks one of three layouts. 3000 seconds gives "50" minutes only. 7200 gives "2"
            // hours only. 7500 gives 2 hours and 5 minutes. Under 60 seconds, hours is 0, so the
            // row shows 0 minutes.
            val time = if (hours == 0L) StatisticsFormatTime(
                R.string.minutes_non_format, minutes.toString()
            )
            else if (minutes == 0L) StatisticsFormatTime(
                R.string.hours_non_format, hours.toString()
            )
            else StatisticsFormatTime(
                R.string.hours_non_format,
                hours.toString(),
                R.string.minutes_non_format,
                minutes
            )
            // The play time is always shown as a header with its formatted value, whether or not
            // any topics were listed.
            statistics.add(
                UIModel.StatisticsHeaderModel(
                    StatisticsHeaderItem(
                        headerRes = R.string.game_time,
                        headerValueFormatTime = time
                    )
                )
            )
            Logger.logDebug("${javaClass.simpleName}-> gameTime: $time")


            // The division is guarded so that a game with no questions, or a null total, shows 0%
            // instead of throwing. Otherwise integer division rounds down. For example, 45 × 100 /
            // 200 gives 22, shown as "22%". Because the score is added to the solved count,
            // nothing here limits the result to 100.
            val completePercent = if (totalQuestionsInGame == 0){
                0
            } else (totalSolvedQuestionsInGameAndScore * 100) / totalQuestionsInGame
            statistics.add(
                UIModel.StatisticsHeaderModel(
                    StatisticsHeaderItem(
                        headerRes = R.string.game_progress,
                        headerValue = "$completePercent%"
                    )
                )
            )
            Logger.logDebug("${javaClass.simpleName}-> completePercent: $completePercent")

            // The list is sent only after every topic and game-wide row has been added. That is
            // why the screen receives one complete AfterInit rather than rows one at a time.
            sendChannelEvent(uiEvents, UiState.AfterInit(statistics))
        }
    }
}
