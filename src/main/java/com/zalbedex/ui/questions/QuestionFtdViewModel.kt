/*
 * Runs one find-the-difference question screen. init loads the question and the questions of its
 * level on an IO coroutine. After that, user actions (difference found, wrong tap, hint, dialog
 * confirm, pause, back) change the shared question model, coins and hearts, and save through
 * questionDao. The fragment learns of results only through ViewEvents sent on a channel and read
 * as uiEvents. A solve ends by sending NavigateForward to the finish screen, and the wrong tap
 * that brings hearts to zero sends one to the fail screen.
 */
package com.zalbedex.ui.questions

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.RemoteConfigManager
import app.analytics.SoundManager
import app.extensions.sendChannelEvent
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.enums.ECountAnimAction
import com.zalbedex.enums.EHint
import com.zalbedex.dataClasses.RewardVideoData
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import navigation.QuestionFtdFragmentDirections

class QuestionFtdViewModel(
	dataSyncManager: DataSyncManager,
	application: Application,
	private val analyticsEventsManager: AnalyticsEventsManager,
	private val soundManager: SoundManager,
	private val remoteConfigManager: RemoteConfigManager,
	kingimDb: KingimDatabase,
	savedStateHandle: SavedStateHandle
) : BaseQuestionViewModel(analyticsEventsManager, application, dataSyncManager, soundManager, kingimDb, savedStateHandle) {

	/**
	 * Uses the default channel capacity, which is rendezvous, and receiveAsFlow hands each event
	 * to a single collector of uiEvents.
	 */
	private val uiEventChannel = Channel<ViewEvent>()

	val uiEvents = uiEventChannel.receiveAsFlow()
	/**
	 * Starts at ftdMaxLives for each view model instance and is lowered only in onWrongClicked.
	 */
	private var heartsLeft = dataSyncManager.ftdMaxLives

	private lateinit var question: QuestionModel
	private var isLastUnsolvedQuestion = false
	private var hintsEnabled = false

	private var questions: List<QuestionModel> = emptyList()

	/**
	 * Adds the whole seconds since startTime, then restarts startTime at now. For example,
	 * startTime 10 000 ms and now 12 700 ms adds 2 s, and the leftover 700 ms is not carried over.
	 */
	private fun addSolvingTime(shouldAddTime: Boolean) {
		if (shouldAddTime) {
			question.addTime(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime))
			startTime = System.currentTimeMillis()
		}
	}

	/**
	 * The DAO reveal and the charging block run as two separate IO coroutines, so their order is
	 * not fixed. The block charges REVEAL_ANSWER's rewardAmount and then ends the question through
	 * onQuestionSolved without the 20-coin reward.
	 */
	private fun revealAnswerHint() {
		soundManager.playSound("hint")
		pauseQuestion()
		viewModelScope.launch(Dispatchers.IO) { topicDao.revealAnswer(question.topicId) }
		viewModelScope.launch(Dispatchers.IO) {
			soundManager.playSound("coins_decrease")
			dataSyncManager.decreaseCoinsAmount(EHint.REVEAL_ANSWER.rewardAmount)
			analyticsEventsManager.logSpendVirtualCurrency("reveal_answer_hint", EHint.REVEAL_ANSWER.rewardAmount)
			this.sendChannelEvent(uiEventChannel, ViewEvent.HintRevealedAnswerEvent)
			sendShowCoinsAnimationEvent(EHint.REVEAL_ANSWER.rewardAmount, ECountAnimAction.DECREASE)
			onQuestionSolved(rewardCoins = false)
		}
	}

	/**
	 * Works like revealAnswerHint but does not solve the question. It bumps ftdHintsCount and
	 * charges REVEAL_ONE_DIFFERENCE's rewardAmount instead.
	 */
	private fun revealOneDifferenceHint() {
		soundManager.playSound("hint")
		pauseQuestion()
		viewModelScope.launch(Dispatchers.IO) { topicDao.revealOneDifference(question.topicId) }
		viewModelScope.launch(Dispatchers.IO) {
			question.ftdHintsCount = question.ftdHintsCount + 1
			soundManager.playSound("coins_decrease")
			dataSyncManager.decreaseCoinsAmount(EHint.REVEAL_ONE_DIFFERENCE.rewardAmount)
			analyticsEventsManager.logSpendVirtualCurrency("reveal_one_difference_hint", EHint.REVEAL_ONE_DIFFERENCE.rewardAmount)
			this.sendChannelEvent(uiEventChannel, ViewEvent.HintRevealedDifferenceEvent)
			sendShowCoinsAnimationEvent(EHint.REVEAL_ONE_DIFFERENCE.rewardAmount, ECountAnimAction.DECREASE)
		}
	}

	/**
	 * Any status other than in progress is left as is, and the question is saved only when the
	 * status changes.
	 */
	private fun pauseQuestion() {
		// status 1 = in progress, 3 = paused
		if (question.status == 1) {
			question.status = 3
			saveQuestionProgressAsync()
		}
	}

	/**
	 * With one unsolved question, the flag is true only if that question is this one. With none
	 * unsolved it is true, and with two or more it is false.
	 */
	private fun updateLastQuestionFlag() {
		val unsolvedQuestions = questions
			.filter { !it.isQuestionSolved() }

		isLastUnsolvedQuestion = if (unsolvedQuestions.count() == 1) {
			unsolvedQuestions.single().questionId == question.questionId
		} else {
			unsolvedQuestions.isEmpty()
		}
	}

	private suspend fun isTutorialQuestion(): Boolean {
		// Question 1 counts as the tutorial only while the solved-questions counter is still 0.
		return when {
			question.questionId != 1 -> false
			else -> dataSyncManager.getSolvedQuestionsCounter() == 0
		}
	}

	/**
	 * Other dialog types are ignored here.
	 */
	fun onDialogConfirmed(dialogType: EAlertDialogType) {
		if (dialogType == EAlertDialogType.REVEAL_ONE_DIFFERENCE_DIALOG) {
			revealOneDifferenceHint()
		}
	}

	fun onDifferenceFound(touchX: Float, touchY: Float) {
		// Read before anything else, so it decides whether this tap solves the question, apart
		// from the animation coroutine below.
		val isQuestionSolved = question.isFoundAllFtdPoints

		soundManager.playSound("correct_1_new")

		viewModelScope.launch {
			// Both counts are read before the 800 ms delay, so UpdateStarLayout carries the count
			// from the moment of the tap.
			val foundFtdPointsCount = question.ftdPointsCount
			this.sendChannelEvent(uiEventChannel, ViewEvent.ShowDifferenceFoundStarAnimation(foundFtdPointsCount, touchX, touchY))

			val solvedFtdPointsCount = question.solvedFtdPointsCount
			delay(800L)

			soundManager.playSound("correct_2_new")
			this.sendChannelEvent(uiEventChannel, ViewEvent.UpdateStarLayout(solvedFtdPointsCount))
		}

		pauseQuestion()

		if (isQuestionSolved) {
			onQuestionSolved(rewardCoins = true)
		}
	}

	fun onFragmentPause() {
		// onFragmentPause can fire before init's coroutine assigns question, so without this guard the
		// lateinit read would throw. A solved question keeps the time it was solved in.
		if (::question.isInitialized && question.status != 2) {
			addSolvingTime(shouldAddTime = true)
			saveQuestionProgressAsync()
		}
	}

	fun onHintClicked(eHint: EHint) {
		soundManager.playSound("click")

		// The click sound still plays when hints are disabled.
		if (!hintsEnabled) {
			return
		}

		viewModelScope.launch(Dispatchers.IO) {
			// With too few coins for the hint, only a spin reminder is scheduled and nothing is
			// revealed or charged.
			if (dataSyncManager.getCoinsAmount() < eHint.rewardAmount) {
				scheduleSpinReminder()
				return@launch
			}

			// While its dialog is due, this hint turns the dialog off and shows it instead of revealing
			// a difference; the dialog's confirmation reveals one.
			if (dataSyncManager.shouldShowRevealOneDifferenceDialog() && eHint == EHint.REVEAL_ONE_DIFFERENCE) {
				dataSyncManager.storeShouldShowRevealOneDifferenceDialog(false)
				this.sendChannelEvent(uiEventChannel, ViewEvent.ShowRevealOneDifferenceDialogEvent)
				return@launch
			}

			when (eHint) {
				EHint.REVEAL_ONE_DIFFERENCE -> {
					revealOneDifferenceHint()
				}
				EHint.REVEAL_ANSWER -> {
					revealAnswerHint()
				}
				else -> {
					/**do nothing**/
				}
			}
		}
	}

	/**
	 * Sets status 2 and the final time before logging and saving, so the analytics event and the
	 * saved row both see the solved state. The spin reminder is enabled for the length of this
	 * sequence and disabled after the coin animation.
	 */
	private fun onQuestionSolved(rewardCoins: Boolean) {
		viewModelScope.launch(Dispatchers.IO) {
			setSpinReminderEnabled(true)

			// status 2 = solved
			question.status = 2
			addSolvingTime(shouldAddTime = true)
			analyticsEventsManager.logQuestionSolve(question)

			if (rewardCoins) {
				dataSyncManager.increaseCoinsAmount(20)
				analyticsEventsManager.logEarnVirtualCurrency("question_solved", 20)
			}

			dataSyncManager.incrementSolvedQuestionsCounter()
			dataSyncManager.incrementAdCycleSolvedQuestionsCounter()

			// Read once. The same value decides the ad-cycle advance and reset, and whether the
			// finish screen shows the bonus ad button.
			val isRewardedBonusEnabled = dataSyncManager.shouldShowRewardedBonusButton()
			if (isRewardedBonusEnabled) {
				dataSyncManager.advanceAdCycle()
				dataSyncManager.resetAdCycleSolvedQuestionsCounter()
			}

			// This write is not awaited, so navigation can happen before the row is stored.
			saveQuestionProgressAsync()

			viewModelScope.sendChannelEvent(uiEventChannel, ViewEvent.OnQuestionSolved(topicId))
			// The sound, coin animation and navigation all come 800 ms after OnQuestionSolved is
			// sent.
			delay(800L)

			soundManager.playSound("achievement")
			// Only a solve that earned the 20 coins counts them up.
			if (rewardCoins) sendShowCoinsAnimationEvent(20, ECountAnimAction.INCREASE)
			setSpinReminderEnabled(false)

			val action = QuestionFtdFragmentDirections.actionToQuestionFtdFinishFragment(
				questionArgs = questionArgs,
				solvingTime = question.solvingTime,
				strikesCount = question.ftdStrikesCount,
				isLastQuestionInLevelOrAllSolved = isLastUnsolvedQuestion,
				shouldShowBonusAdButton = isRewardedBonusEnabled
			)
			viewModelScope.sendChannelEvent(uiEventChannel, ViewEvent.NavigateForward(action))
		}
	}

	/**
	 * Writes whatever state question holds when the coroutine runs, not a copy taken at call time.
	 */
	private fun saveQuestionProgressAsync() {
		viewModelScope.launch(Dispatchers.IO) {
			questionDao.updateQuestion(question)
		}
	}

	fun onRevealAnswerClicked() {
		onHintClicked(EHint.REVEAL_ANSWER)
	}

	fun enableHints() {
		hintsEnabled = true
	}

	/**
	 * On a tutorial question, or with ads removed, a wrong tap only pauses the question. No
	 * strike, lost heart or wrong answer is recorded.
	 */
	fun onWrongClicked() {
		viewModelScope.launch(Dispatchers.IO) {
			pauseQuestion()

			when {
				isTutorialQuestion() -> return@launch
				dataSyncManager.isAdsRemoved() -> return@launch
			}

			viewModelScope.launch(Dispatchers.IO) { topicDao.addWrongAnswer(question.topicId) }
			// Two quick wrong taps run on two IO threads: each takes its own strike and heart in one
			// step, and goes on with the hearts its own tap left.
			val hearts = synchronized(this@QuestionFtdViewModel) {
				question.ftdStrikesCount = question.ftdStrikesCount + 1
				--heartsLeft
			}

			this.sendChannelEvent(uiEventChannel, ViewEvent.InitHeartIcon(hearts))
			// Only the tap that reaches exactly 0 fails. With 3 hearts, taps leave 2, 1 and 0. A
			// fourth tap gives -1, which only sends InitHeartIcon(-1).
			if (hearts == 0) {
				soundManager.playSound("fail")
				addSolvingTime(shouldAddTime = true)
				// Saved directly inside this coroutine, so the row is stored before the fail
				// navigation is sent.
				questionDao.updateQuestion(question)

				if (remoteConfigManager.showAdWhenFail) {
					this.sendChannelEvent(uiEventChannel, ViewEvent.ShowInterstitialEvent)
				}

				val action = QuestionFtdFragmentDirections.actionToQuestionFtdFailFragment(questionArgs, isLastUnsolvedQuestion)
				this.sendChannelEvent(uiEventChannel, ViewEvent.NavigateForward(action))
			}
		}
	}

	fun init() {
		viewModelScope.launch(Dispatchers.IO) {
			// question stays unset until this load finishes; every handler except onFragmentPause assumes
			// it has run.
			question = questionDao.loadQuestion(syncId, topicId, questionId)
			questions = questionDao.loadQuestions(syncId, topicId, levelNumber)
			// Needs both loads above, because it compares this question against the level's list.
			updateLastQuestionFlag()

			val isTutorialQuestion = isTutorialQuestion()
			this.sendChannelEvent(uiEventChannel, ViewEvent.InitComplete(question, heartsLeft, isTutorialQuestion))

			// Runs after InitComplete has been sent.
			checkDialogs()
		}
	}

	/**
	 * The events the fragment reacts to. The data classes carry the counts and directions each one
	 * needs.
	 */
	sealed class ViewEvent {

		//question view states
		data class InitComplete(val questionModel: QuestionModel, val livesAmount: Int, val isTutorialQuestion: Boolean) : ViewEvent()
		data class InitHeartIcon(val livesAmount: Int) : ViewEvent()
		data class ShowHeartCountToast(val livesAmount: Int, val maxLives: Int) : ViewEvent()
		data class UpdateStarLayout(val foundFtdPointsCount: Int) : ViewEvent()

		//navigation
		data class NavigateForward(val action: NavDirections) : ViewEvent()
		object NavigateBackEvent : ViewEvent()
		object ShowRevealOneDifferenceDialogEvent : ViewEvent()
		object ShowInterstitialEvent : ViewEvent()

		//hint
		object HintRevealedAnswerEvent : ViewEvent()
		object HintRevealedDifferenceEvent : ViewEvent()

		//ad
		data class ShowRewardedAd(val rewardVideoData: RewardVideoData) : ViewEvent()

		//animation
		data class ShowDifferenceFoundStarAnimation(val ftdPointsCount: Int, val touchX: Float, val touchY: Float) : ViewEvent()

		/**
		 * Carries the base class's topicId.
		 */
		data class OnQuestionSolved(val topicId: Int) : ViewEvent()
	}


	fun onBackPressed() {
		viewModelScope.sendChannelEvent(uiEventChannel, ViewEvent.NavigateBackEvent)
	}

	fun onHeartsClicked() {
		// Shows the current heartsLeft against ftdMaxLives. Ads-removed and tutorial taps never
		// lower it.
		viewModelScope.sendChannelEvent(uiEventChannel, ViewEvent.ShowHeartCountToast(heartsLeft, dataSyncManager.ftdMaxLives))
	}
}
