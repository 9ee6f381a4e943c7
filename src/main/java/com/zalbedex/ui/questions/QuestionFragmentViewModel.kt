/*
 * Drives one question screen. It loads the question and the rest of its level, charges coins for
 * hints, records a solve with its time and reward, and picks the next unsolved question or closes
 * the level. All results reach the screen as Event objects on one channel. init must run first,
 * because it sets currentQuestion and the questions list that nearly every other method reads. The
 * flags isLastQuestion, bonusAdShown and tutorialActive carry state from one call to the next; for
 * example, a solve can set tutorialActive, and the next start or navigation then shows the
 * tutorial.
 */
package com.zalbedex.ui.questions

import android.app.Application
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import app.extensions.sendChannelEvent
import app.utils.Logger
import app.utils.ScoreCalculator
import com.zalbedex.dataClasses.HintsDialogData
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.dataClasses.RewardVideoData
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.ECountAnimAction
import com.zalbedex.enums.EHint
import com.zalbedex.enums.ERewardedAdType
import com.zalbedex.enums.ETopicType
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import navigation.QuestionFragmentDirections
import java.util.concurrent.TimeUnit

/**
 * analyticsEventsManager and soundManager are kept as private fields and also passed to the base
 * class. dataSyncManager, questionDao, topicDao and the question arguments (topicId, levelNumber,
 * questionNum and the rest) are reached through members inherited from BaseQuestionViewModel.
 */
class QuestionFragmentViewModel(
    private val analyticsEventsManager: AnalyticsEventsManager, application: Application,
    dataSyncManager: DataSyncManager,
    private val soundManager: SoundManager, kingimDb: KingimDatabase, savedStateHandle: SavedStateHandle
) : BaseQuestionViewModel(analyticsEventsManager, application, dataSyncManager, soundManager, kingimDb, savedStateHandle) {

    /**
     * Channel() with no capacity argument has no buffer. receiveAsFlow hands each event to a
     * single collector, so two collectors would split the events between them rather than each
     * getting all of them.
     */
    private val eventChannel = Channel<Event>()
    val events: Flow<Event> = eventChannel.receiveAsFlow()

    /**
     * Set only by recomputeIsLastQuestion, which only init calls, so a later solve does not change
     * it. onRewardEarned and onContinueClicked read it to choose between LevelComplete and the
     * next question.
     */
    private var isLastQuestion = false
    /**
     * Empty until init finishes loading. While it is empty, onScreenStarted does not close the
     * level, but navigateToNextQuestion does.
     */
    private var questions = listOf<QuestionModel>()

    /**
     * Only onQuestionSolved assigns it, from the ad-cycle check. InitComplete copies whatever
     * value it holds at that moment.
     */
    private var bonusAdShown = false

    /**
     * Set when a solve makes the bonus button due, and cleared by onRewardEarned. While it is
     * true, onScreenStarted and navigateToNextQuestion each emit ShowTutorial.
     */
    private var tutorialActive = false

    /**
     * Assigned asynchronously inside init's coroutine. Reading it before that assignment throws,
     * which is why onFragmentPause checks isInitialized first.
     */
    private lateinit var currentQuestion: QuestionModel

    fun init() {
        Logger.logDebug("${this::class.java.simpleName}-> init")
        viewModelScope.launch(Dispatchers.IO) {
            // The loader is shown before the two database reads and hidden after them, before
            // InitComplete is sent.
            sendChannelEvent(eventChannel, Event.ShowLoader(true))

            currentQuestion = questionDao.loadQuestion(syncId, topicId, levelNumber, questionId)
            // The level list is looked up with the topicId and levelNum stored on the loaded
            // question, not with the screen arguments.
            questions = questionDao.loadQuestions(syncId, currentQuestion.topicId, currentQuestion.levelNum).toList()
            recomputeIsLastQuestion()

            sendChannelEvent(eventChannel, Event.ShowLoader(false))
            sendChannelEvent(
                eventChannel,
                Event.InitComplete(
                    questionModel = currentQuestion,
                    topicType = topicType,
                    shouldShowBonusAdButton = bonusAdShown,
                    isLastQuestionInLevelOrAllSolved = isLastQuestion,
                    isTutorialQuestion = isTutorialQuestion(),
                )
            )

            // Runs only after InitComplete has been sent, so the screen already has the question
            // when checkDialogs runs.
            checkDialogs()
        }
    }

    /**
     * Example: a level of three questions where two are solved and the only unsolved one is the
     * current question gives true. With two unsolved questions the result is false. With none
     * unsolved it is true.
     */
    private fun recomputeIsLastQuestion() {
        val unsolvedQuestions = questions.filter { !it.isQuestionSolved }
        isLastQuestion = unsolvedQuestions.isEmpty() ||
                unsolvedQuestions.size == 1 && unsolvedQuestions.first().questionId == currentQuestion.questionId
    }

    fun onHintClicked(eHint: EHint) {
        viewModelScope.launch(Dispatchers.IO) {
            // The click sound plays before either check, so it plays even when no hint is applied.
            soundManager.playSound("click")

            // The balance is checked before the solved state. With 40 coins and a hint costing 50,
            // the spin reminder is scheduled even on a solved question, and nothing is charged.
            if (dataSyncManager.getCoinsAmount() < eHint.rewardAmount) {
                scheduleSpinReminder()
                return@launch
            }

            if (currentQuestion.isQuestionSolved) return@launch

            soundManager.playSound("hint")

            // Each branch below charges coins and emits its own effect event. Values not listed,
            // such as TAP, do nothing here; tap hints are charged through onTapHint.
            when (eHint) {
                EHint.REVEAL_ONE_LETTER -> revealOneLetterHint()
                EHint.IMAGE_ZOOM_OUT -> zoomOutHint()
                EHint.REVEAL_MORE_OF_THE_PIC -> revealMoreOfMaskHint()
                EHint.REMOVE_UNNECESSARY_LETTERS -> removeUnnecessaryLettersHint()
                EHint.REVEAL_ANSWER -> revealAnswerHint()
                else -> {}
            }
        }
    }


    /* entry point for the whole onQuestionSolved flow */
    fun onQuestionSolved(shouldAwardPoints: Boolean) {
        // This coroutine and the time-saving one below are launched independently on IO. The order
        // between the OnQuestionSolved event and the database save is therefore not fixed.
        viewModelScope.launch(Dispatchers.IO) {
            soundManager.playSound("correct_1_new")

            if (isTutorialQuestion()) {
                soundManager.playSound("achievement")
            }

            dataSyncManager.incrementSolvedQuestionsCounter()

            // The ad-cycle counter is increased before shouldShowRewardedBonusButton is asked, so
            // the current solve counts toward the decision.
            dataSyncManager.incrementAdCycleSolvedQuestionsCounter()
            bonusAdShown = dataSyncManager.shouldShowRewardedBonusButton()
            if (bonusAdShown) {
                // When the bonus button is due, tutorialActive is set, the ad-cycle counter is
                // reset and the cycle advances. The next cycle then starts counting from this
                // solve.
                tutorialActive = true
                dataSyncManager.resetAdCycleSolvedQuestionsCounter()
                dataSyncManager.advanceAdCycle()
            }

            if (shouldAwardPoints) {
                // Points are derived from the image type and the number of tap points on the
                // question. They are added to the balance, logged and animated only when the
                // caller passes shouldAwardPoints.
                val points = ScoreCalculator.calculatePoints(
                    currentQuestion.questionImageType, currentQuestion.tapPoints.size
                )

                dataSyncManager.increaseCoinsAmount(points)
                analyticsEventsManager.logEarnVirtualCurrency("question_solved", points)
                sendShowCoinsAnimationEvent(points, ECountAnimAction.INCREASE)
            }

            analyticsEventsManager.logQuestionSolve(currentQuestion)

            /* send the main event */
            sendChannelEvent(
                eventChannel, Event.OnQuestionSolved(
                    questionModel = currentQuestion,
                    shouldShowBonusAdButton = bonusAdShown,
                    isLastQuestionInLevelOrAllSolved = isLastQuestion
                )
            )
        }


        /** save time */

        viewModelScope.launch(Dispatchers.IO) {
            val end = System.currentTimeMillis()
            val diff = end - startTime

            // TimeUnit truncates toward zero, so 90,500 ms elapsed since startTime is stored as 90
            // seconds.
            val timeSpentInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff)

            currentQuestion.addTime(timeSpentInSeconds)
            // Status 2 is the value that onFragmentPause and navigateToNextQuestion test. Writing
            // it here stops onFragmentPause from adding time again and makes navigation skip this
            // question.
            currentQuestion.status = 2

            questionDao.saveQuestion(currentQuestion)

            sendChannelEvent(eventChannel, Event.UpdateMainSharedViewModel(topicId, levelNumber))
        }
    }

    /** Triggered when user earns a reward */
    fun onRewardEarned(shouldGiveReward: Boolean, rewardAmount: Int) {
        // No coroutine is launched here, so the caller's thread emits the events directly.
        if (!shouldGiveReward) return

        // Cleared before navigateToNextQuestion runs, so that method does not emit ShowTutorial
        // again after the reward.
        tutorialActive = false
        sendShowCoinsAnimationEvent(rewardAmount, ECountAnimAction.INCREASE)

        if (isLastQuestion) {
            viewModelScope.sendChannelEvent(eventChannel, Event.LevelComplete)
        } else {
            navigateToNextQuestion()
        }
    }

    fun onBackPressed() {
        scheduleSpinReminder()
    }

    fun onContinueClicked() {
        // Uses the flag computed at init. If it is set, the level closes instead of navigating.
        if (isLastQuestion) {
            viewModelScope.sendChannelEvent(eventChannel, Event.LevelComplete)

            return
        }

        navigateToNextQuestion()
    }

    fun onCloseClicked() {
        viewModelScope.sendChannelEvent(eventChannel, Event.LevelComplete)
    }

    fun showBonusRewardAd() {
        // The amount of 120 is fixed for the ad request. onRewardEarned uses whatever rewardAmount
        // its caller passes, not this object.
        val data = RewardVideoData(
            eRewardedAdType = ERewardedAdType.BONUS, rewardAmount = 120, rewardedType = "question_bonus", rewardedCoinsType = "question_extra_coins_video"
        )

        viewModelScope.sendChannelEvent(eventChannel, Event.ShowRewardedAd(data))
    }

    fun onNextClicked() {
        navigateToNextQuestion()
    }

    fun onTapFree(tapNum: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only the first tap can start the tutorial, and only if isTutorialQuestion holds at
            // that moment.
            val isTutorialTrigger = tapNum == 1 && isTutorialQuestion()
            sendChannelEvent(eventChannel, Event.OnTapFree(tapNum = tapNum, shouldStartTutorial = isTutorialTrigger))
        }
    }

    fun onTapHint() {
        viewModelScope.launch(Dispatchers.IO) {
            // The topic counter update runs in its own coroutine, separate from the coin charge.
            topicDao.addTapHint(currentQuestion.topicId)
        }

        viewModelScope.launch(Dispatchers.IO) {
            soundManager.playSound("hint")

            // This charge happens without a balance check or a solved check, unlike the charges
            // made through onHintClicked.
            analyticsEventsManager.logSpendVirtualCurrency("tap_hint", EHint.TAP.rewardAmount)
            dataSyncManager.decreaseCoinsAmount(EHint.TAP.rewardAmount)
            sendShowCoinsAnimationEvent(EHint.TAP.rewardAmount, ECountAnimAction.DECREASE)
        }
    }

    fun onWrongAnswer() {
        // The sound plays on the caller's thread before WrongAnswer is sent.
        soundManager.playSound("wrong")
        viewModelScope.sendChannelEvent(eventChannel, Event.WrongAnswer)
    }

    fun onScreenStarted() {
        if (tutorialActive) {
            viewModelScope.sendChannelEvent(eventChannel, Event.ShowTutorial)
        }

        // The level closes on start only once every question of its loaded list is solved.
        if (questions.isNotEmpty() && questions.all { it.isQuestionSolved })
            viewModelScope.sendChannelEvent(eventChannel, Event.LevelComplete)
    }

    fun onFragmentPause() {
        // A pause that arrives before init has loaded the question skips both the time update and
        // the save.
        if (::currentQuestion.isInitialized.not()) return

        /* update time */
        viewModelScope.launch(Dispatchers.IO) {
            // A question whose status is 2 already had its time added in onQuestionSolved. It is
            // still saved, which keeps any hint flags set since then.
            if (currentQuestion.status != 2) {
                val end = System.currentTimeMillis()
                val diff = end - startTime
                val timeSpentInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff)

                currentQuestion.addTime(timeSpentInSeconds)
            }
            questionDao.saveQuestion(currentQuestion)
        }
    }

    /**
     * Like each hint method below, this launches two coroutines: one bumps the topic's hint
     * counter, and the other charges and emits the effect. The two have no fixed order. The hint
     * flag is set only in memory and is written to the database when onFragmentPause or
     * onQuestionSolved saves the question.
     */
    private fun removeUnnecessaryLettersHint() {
        viewModelScope.launch(Dispatchers.IO) {
            topicDao.addRemoveLettersHint(currentQuestion.topicId)
        }

        viewModelScope.launch(Dispatchers.IO) {
            currentQuestion.isRemoveUnnecessaryLettersHintUsed = true

            analyticsEventsManager.logSpendVirtualCurrency(
                "remove_unnecessary_letters_hint", EHint.REMOVE_UNNECESSARY_LETTERS.rewardAmount
            )
            dataSyncManager.decreaseCoinsAmount(EHint.REMOVE_UNNECESSARY_LETTERS.rewardAmount)

            soundManager.playSound("coins_decrease")

            sendChannelEvent(eventChannel, Event.LettersRemovedEffect)
            sendShowCoinsAnimationEvent(EHint.REMOVE_UNNECESSARY_LETTERS.rewardAmount, ECountAnimAction.DECREASE)
        }
    }

    private fun revealAnswerHint() {
        viewModelScope.launch(Dispatchers.IO) {
            topicDao.addRevealAnswerHint(currentQuestion.topicId)
        }

        viewModelScope.launch(Dispatchers.IO) {
            analyticsEventsManager.logSpendVirtualCurrency("reveal_answer_hint", EHint.REVEAL_ANSWER.rewardAmount)
            dataSyncManager.decreaseCoinsAmount(EHint.REVEAL_ANSWER.rewardAmount)

            soundManager.playSound("coins_decrease")

            // Unlike the other hint methods, this one sets no used-flag on the question, so the
            // hints dialog has nothing to show for it.
            sendChannelEvent(eventChannel, Event.AnswerRevealedEffect)
            sendShowCoinsAnimationEvent(EHint.REVEAL_ANSWER.rewardAmount, ECountAnimAction.DECREASE)
        }
    }

    private fun revealMoreOfMaskHint() {
        viewModelScope.launch(Dispatchers.IO) {
            topicDao.addRevealMaskHint(currentQuestion.topicId)
        }

        viewModelScope.launch(Dispatchers.IO) {
            currentQuestion.isRevealMoreOfMaskHintUsed = true

            analyticsEventsManager.logSpendVirtualCurrency(
                "reveal_more_of_the_pic", EHint.REVEAL_MORE_OF_THE_PIC.rewardAmount
            )
            dataSyncManager.decreaseCoinsAmount(EHint.REVEAL_MORE_OF_THE_PIC.rewardAmount)

            soundManager.playSound("coins_decrease")

            // The 500 ms wait comes after the coin sound and before the effect event, so the
            // reveal follows the sound.
            delay(500)
            sendChannelEvent(eventChannel, Event.RevealMaskEffect)
            sendShowCoinsAnimationEvent(EHint.REVEAL_MORE_OF_THE_PIC.rewardAmount, ECountAnimAction.DECREASE)
        }
    }

    private fun revealOneLetterHint() {
        viewModelScope.launch(Dispatchers.IO) {
            topicDao.addRevealLetterHint(currentQuestion.topicId)
        }

        viewModelScope.launch(Dispatchers.IO) {
            // Here the effect event is sent first, before the analytics log and the charge.
            sendChannelEvent(eventChannel, Event.RevealLetterEffect)

            analyticsEventsManager.logSpendVirtualCurrency("reveal_letter_hint", EHint.REVEAL_ONE_LETTER.rewardAmount)
            dataSyncManager.decreaseCoinsAmount(EHint.REVEAL_ONE_LETTER.rewardAmount)

            soundManager.playSound("coins_decrease")

            sendShowCoinsAnimationEvent(EHint.REVEAL_ONE_LETTER.rewardAmount, ECountAnimAction.DECREASE)
        }
    }

    /**
     * The next question is searched from position questionNum and wraps around to the start,
     * skipping questions whose status is 2.
     */
    private fun navigateToNextQuestion() {
        if (tutorialActive) {
            viewModelScope.sendChannelEvent(eventChannel, Event.ShowTutorial)
        }

        // An empty level list, or one whose every question is solved, has nothing to open, so the
        // level closes.
        if (questions.none { !it.isQuestionSolved }) {
            /* close this level */
            viewModelScope.sendChannelEvent(eventChannel, Event.LevelComplete)
            return
        }

        // Example: with questionNum 3 and five questions, the search starts at index 3. If
        // questionNum is outside the list, it starts at 0.
        var nextQuestionNumber: Int =
            if (questionNum < questions.size) questionNum else 0

        /* skip solved questions, wrapping around to the start */
        while (questions[nextQuestionNumber].status == 2) {
            nextQuestionNumber += 1
            if (nextQuestionNumber >= questions.size) {
                nextQuestionNumber = 0
            }
        }

        val nextQuestion = questions[nextQuestionNumber]
        analyticsEventsManager.logQuestionOpen(nextQuestion.topicId, nextQuestion.levelNum, nextQuestion.questionId)

        val navigationAction = QuestionFragmentDirections.actionToQuestionFragmentSelf(
            QuestionArgs(
                topicId,
                topicType,
                topicTitle,
                levelNumber,
                totalQuestions,
                nextQuestion.questionId,
                nextQuestionNumber + 1
            )
        )

        // The destination is this same screen, opened with new arguments. The rest of the
        // arguments repeat this screen's topic and level values.
        viewModelScope.sendChannelEvent(eventChannel, Event.NavigateToNextQuestion(navigationAction))
    }

    private fun zoomOutHint() {
        viewModelScope.launch(Dispatchers.IO) {
            topicDao.addZoomOutHint(currentQuestion.topicId)
        }

        viewModelScope.launch(Dispatchers.IO) {
            currentQuestion.isZoomOutHintUsed = true

            analyticsEventsManager.logSpendVirtualCurrency(
                "zoom_out_hint", EHint.IMAGE_ZOOM_OUT.rewardAmount
            )
            dataSyncManager.decreaseCoinsAmount(EHint.IMAGE_ZOOM_OUT.rewardAmount)

            soundManager.playSound("coins_decrease")

            delay(500)
            sendChannelEvent(eventChannel, Event.ZoomOutEffect)

            sendShowCoinsAnimationEvent(EHint.IMAGE_ZOOM_OUT.rewardAmount, ECountAnimAction.DECREASE)
        }
    }

    /**
     * This is a suspend function because the counter read may suspend. Every caller here runs it
     * inside a coroutine.
     */
    private suspend fun isTutorialQuestion(): Boolean {
        // Only question 1 qualifies, and only while the solved-questions counter is 0. The counter
        // is not read for other questions.
        return if (currentQuestion.questionId != 1) false else dataSyncManager.getSolvedQuestionsCounter() == 0
    }

    /**
     * This reads currentQuestion directly, so it must not run before init has loaded the question.
     * The topic type is always sent as TYPE_NORMAL, whatever topicType holds.
     */
    fun onHintsDialogRequested() {
        soundManager.playSound("click")

        val bundle = bundleOf(
            "hintsDialogData" to HintsDialogData(
                eTopicType = ETopicType.TYPE_NORMAL,
                eQuestionImageType = currentQuestion.questionImageType,
                isZoomHintUsed = currentQuestion.isZoomOutHintUsed,
                isRevealMoreOfMaskHintUsed = currentQuestion.isRevealMoreOfMaskHintUsed,
                isRemoveUnnecessaryLettersHintUsed = currentQuestion.isRemoveUnnecessaryLettersHintUsed
            )
        )

        viewModelScope.sendChannelEvent(eventChannel, Event.ShowHintsDialog(bundle))
    }

    /**
     * These are the only messages this ViewModel sends to the screen, and all of them go through
     * eventChannel.
     */
    sealed class Event {
        /**
         * Sent once after init's loads, with the flags as they stand at that moment.
         */
        data class InitComplete(
            val questionModel: QuestionModel,
            val topicType: ETopicType,
            val shouldShowBonusAdButton: Boolean,
            val isLastQuestionInLevelOrAllSolved: Boolean,
            val isTutorialQuestion: Boolean,
        ) : Event()

        object LettersRemovedEffect : Event()

        object AnswerRevealedEffect : Event()

        object RevealMaskEffect : Event()

        object RevealLetterEffect : Event()

        /**
         * Carries a ready-made navigation action, built for this same screen with the next
         * question's arguments.
         */
        data class NavigateToNextQuestion(val action: NavDirections) : Event()

        data class ShowRewardedAd(val rewardVideoData: RewardVideoData) : Event()

        object ZoomOutEffect : Event()

        object LevelComplete : Event()

        data class ShowLoader(val shouldShow: Boolean) : Event()

        data class OnTapFree(val tapNum: Int, val shouldStartTutorial: Boolean) : Event()

        object WrongAnswer : Event()

        object ShowTutorial : Event()

        /**
         * The bundle holds a HintsDialogData under the key hintsDialogData.
         */
        data class ShowHintsDialog(
            val args: Bundle,
        ) : Event()

        data class OnQuestionSolved(
            val questionModel: QuestionModel,
            val shouldShowBonusAdButton: Boolean,
            val isLastQuestionInLevelOrAllSolved: Boolean
        ) : Event()

        /**
         * Sent after the solved question has been saved, with the screen's topicId and
         * levelNumber.
         */
        data class UpdateMainSharedViewModel(
            val topicId: Int,
            val levelNum: Int,
        ) : Event()
    }
}
