/*
 * Drives the screen of one word question. It starts its view model, then turns each event from it
 * into a change of the views, a dialog, a rewarded ad or a navigation. Events are collected only
 * while the view is resumed, both from the view model and from the ads manager, and only bonus
 * rewarded-ad closes are passed on from the ads manager. bindQuestion sets up the picture, taps,
 * category, hints and either the keyboard or the solved state. showSolved swaps the input for the
 * answer and the buttons. The view callbacks this class implements forward the player's actions to
 * the view model.
 */
package com.zalbedex.ui.questions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import app.extensions.AnimationUtils
import app.extensions.navigateSafeById
import app.extensions.navigateSafeWithDirections
import app.ui.binding.FragmentQuestionBinding
import com.zalbedex.customViews.HelpsLayout
import com.zalbedex.customViews.MaskOverlayView
import com.zalbedex.customViews.SolvedBtnsLayout
import com.zalbedex.customViews.blocksKeyboard.BlocksKeyboardLayout
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.EDbType
import com.zalbedex.enums.EHint
import com.zalbedex.enums.EQuestionImagePlace
import com.zalbedex.enums.EQuestionImageType
import com.zalbedex.enums.ETopicType
import com.zalbedex.enums.getLocalLettersArrayResForDbType
import com.zalbedex.findthedifference.R
import com.zalbedex.managers.adsManager.AdsManager
import com.zalbedex.ui.main.MainSharedViewModel
import com.zalbedex.utils.extensions.getNavigationDialogResult
import kotlinx.coroutines.launch
import navigation.QuestionFragmentBase
import java.util.Locale

/**
 * A word question: the picture (by its type), the answer board, the hints; when solved, the answer and the
 * next / back / bonus buttons.
 */
class QuestionFragment : QuestionFragmentBase<FragmentQuestionBinding>(),
    HelpsLayout.HelpsViewCallback,
    SolvedBtnsLayout.ViewCallback,
    MaskOverlayView.PointListener,
    BlocksKeyboardLayout.KeyboardCallback {

    /**
     * Scoped to this fragment. mainSharedViewModel is scoped to the activity, so a solved question
     * can reach the other screens of that activity.
     */
    override val questionViewModel: QuestionFragmentViewModel by viewModels()
    private val mainSharedViewModel: MainSharedViewModel by activityViewModels()
    /**
     * Read from the arguments on every access. A missing entry gives a default QuestionArgs.
     */
    private val questionArgs: QuestionArgs
        get() = BundleCompat.getSerializable(requireArguments(), "questionArgs", QuestionArgs::class.java) ?: QuestionArgs()

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentQuestionBinding =
        FragmentQuestionBinding::inflate

    override fun getFragmentId() = R.id.questionFragment

    /**
     * The question number and total are formatted with Locale.ENGLISH, so these numbers do not
     * follow the device locale's digits.
     */
    override fun getHeaderItem() = HeaderItem.createSimpleHeaderWithSubTitle(
        getString(R.string.level, questionArgs.levelNum),
        String.format(Locale.ENGLISH, getString(R.string.question_index), questionArgs.questionNum, questionArgs.totalQuestions)
    )

    override fun initViews() {
        // Tapping the dark tutorial overlay hides it again.
        binding.viewDark.root.setOnClickListener { it.visibility = View.GONE }
        // The view model hears of the back press first. The callback then disables itself before
        // dispatching back again, so the default back action runs instead of calling this callback
        // again.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            questionViewModel.onBackPressed()
            isEnabled = false
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        // Receives the hint chosen in the hint dialog, which the dialog leaves in this
        // destination's back-stack entry, once this screen resumes.
        getNavigationDialogResult<EHint>(getFragmentId(), "chooseHintDialogResult") { hint ->
            questionViewModel.onHintClicked(hint)
        }
        questionViewModel.init()
    }

    override fun onResume() {
        super.onResume()
        questionViewModel.onResume()
    }

    override fun onPause() {
        // The view model is told of the pause before the fragment's own pause work runs.
        questionViewModel.onFragmentPause()
        super.onPause()
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts each time the view is resumed and stops when it leaves that state,
            // so events are only handled while the screen is in front.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                questionViewModel.events.collect { handleEvent(it) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                adsManager.getAdEvents().collect {
                    // Only bonus rewarded-ad closes reach the view model from here. Other ad
                    // events are ignored on this screen.
                    if (it is AdsManager.AdEvent.OnBonusRewardedAdClosed) questionViewModel.onRewardEarned(it.isRewarded, it.rewardAmount)
                }
            }
        }
    }

    private fun handleEvent(event: QuestionFragmentViewModel.Event) {
        when (event) {
            is QuestionFragmentViewModel.Event.ShowLoader ->
                binding.progressBar.visibility = if (event.shouldShow) View.VISIBLE else View.GONE
            is QuestionFragmentViewModel.Event.InitComplete -> bindQuestion(event)
            QuestionFragmentViewModel.Event.RevealLetterEffect -> binding.blocksKeyboardLayout.revealOneLetter()
            QuestionFragmentViewModel.Event.LettersRemovedEffect -> binding.blocksKeyboardLayout.removeUnnecessaryLetters()
            // A hint that reveals the answer fills the keyboard and then marks the question solved
            // with false. A correctly typed answer passes true instead.
            QuestionFragmentViewModel.Event.AnswerRevealedEffect -> {
                binding.blocksKeyboardLayout.revealAnswer()
                questionViewModel.onQuestionSolved(false)
            }
            QuestionFragmentViewModel.Event.RevealMaskEffect -> binding.layoutQuestionImage.resetMask()
            QuestionFragmentViewModel.Event.ZoomOutEffect -> binding.layoutQuestionImage.refreshZoom()
            QuestionFragmentViewModel.Event.WrongAnswer ->
                AnimationUtils.playAnimation(binding.blocksKeyboardLayout, R.anim.shake)
            is QuestionFragmentViewModel.Event.OnTapFree -> binding.layoutTaps.highlightTap(event.tapNum)
            is QuestionFragmentViewModel.Event.ShowHintsDialog ->
                navigateSafeById(R.id.action_global_chooseHintDialogFragment, getFragmentId(), event.args)
            is QuestionFragmentViewModel.Event.OnQuestionSolved ->
                showSolved(event.questionModel, event.isLastQuestionInLevelOrAllSolved, event.shouldShowBonusAdButton)
            is QuestionFragmentViewModel.Event.UpdateMainSharedViewModel -> mainSharedViewModel.onQuestionSolved(event.topicId)
            is QuestionFragmentViewModel.Event.ShowRewardedAd -> adsManager.showRewardedAd(event.rewardVideoData)
            is QuestionFragmentViewModel.Event.NavigateToNextQuestion ->
                navigateSafeWithDirections(event.action, getFragmentId())
            // The level is finished, so this screen is popped off the back stack.
            QuestionFragmentViewModel.Event.LevelComplete -> findNavController().popBackStack()
            QuestionFragmentViewModel.Event.ShowTutorial -> binding.viewDark.root.visibility = View.VISIBLE
        }
    }

    private fun bindQuestion(event: QuestionFragmentViewModel.Event.InitComplete) {
        val question = event.questionModel
        binding.layoutQuestionImage.bind(
            question, EQuestionImagePlace.QUESTION, ContextCompat.getColor(requireContext(), R.color.dark_gray),
            event.topicType, this
        )
        // Tap points appear only for a tap-type picture whose question is not yet solved.
        if (question.questionImageType == EQuestionImageType.TYPE_TAP && !question.isQuestionSolved) {
            binding.layoutTaps.visibility = View.VISIBLE
            binding.layoutTaps.setupTaps(question)
        }
        // The category row stays hidden when the category text is blank.
        if (question.categoryTxt.isNotBlank()) {
            binding.layoutCategory.visibility = View.VISIBLE
            binding.layoutCategory.setCategory(question.categoryTxt)
        }
        binding.layoutHelps.bind(event.isTutorialQuestion, this)
        // A question that was already solved opens straight into the solved state, with no
        // keyboard.
        if (question.isQuestionSolved) {
            showSolved(question, event.isLastQuestionInLevelOrAllSolved, event.shouldShowBonusAdButton)
        } else {
            // The keyboard is right-to-left only when a db type with this question's code exists
            // and is marked as right-to-left. An unknown code gives left-to-right.
            binding.blocksKeyboardLayout.setup(
                question.questionAnswer,
                question.dbTypeCode.getLocalLettersArrayResForDbType(),
                EDbType.values().find { it.code == question.dbTypeCode }?.isRtlLanguage == true,
                question.isRemoveUnnecessaryLettersHintUsed,
                this
            )
        }
    }

    /**
     * Used both when a solved question is bound and when the view model reports a new solve, so it
     * shows the same layout either way.
     */
    private fun showSolved(question: QuestionModel, isLast: Boolean, showBonusVideo: Boolean) {
        binding.blocksKeyboardLayout.visibility = View.GONE
        binding.layoutTaps.visibility = View.GONE
        binding.tvAnswer.text = question.questionAnswer
        binding.tvAnswer.visibility = View.VISIBLE
        binding.layoutSolvedBtns.visibility = View.VISIBLE
        binding.layoutSolvedBtns.setup(this, isLast, showBonusVideo)
        // After the picture's first layout, which zooms an unsolved zoom picture in.
        val image = binding.layoutQuestionImage
        // The picture fades out over 500 ms.
        image.post { image.fadeOut(500) }
    }

    override fun onAnswerCompleted(isCorrect: Boolean) {
        // Called by the keyboard once every answer slot is filled.
        if (isCorrect) questionViewModel.onQuestionSolved(true) else questionViewModel.onWrongAnswer()
    }

    override fun onHintsClick() = questionViewModel.onHintsDialogRequested()

    override fun onVideoClick() = questionViewModel.onVideoClicked()

    override fun onSpinTheWheelClick() = navigateToLuckyWheel()

    /**
     * The next button and the no-thanks button both continue in the same way.
     */
    override fun onNext() = questionViewModel.onContinueClicked()

    override fun onBack() = questionViewModel.onCloseClicked()

    override fun onWatchVideo() = questionViewModel.showBonusRewardAd()

    override fun onNoThanks() = questionViewModel.onContinueClicked()

    override fun onPointAdded(index: Int) = questionViewModel.onTapFree(index)

    override fun onExtraPointAdded() = questionViewModel.onTapHint()

    /**
     * A tap point that needs a reward uses the same video action as the video button.
     */
    override fun onRewardRequired() = questionViewModel.onVideoClicked()
}
