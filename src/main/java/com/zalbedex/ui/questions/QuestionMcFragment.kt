/*
 * Runs one multiple-choice question screen inside a level, with the level's shared question state
 * held in an activity-scoped session view model. initViews seeds QuestionMcViewModel with the
 * session's current question and registers listeners for the finish and hint dialogs. The view
 * model replies with ViewEvents, collected only while the view is RESUMED and dispatched by
 * handleEvent. handleEvent binds the question, applies hints, shows answer results, moves tutorial
 * fingers and navigates. User input comes back through the helps, answer-adapter and mask-overlay
 * callbacks, which forward straight to the view model. Views whose size matters are bound only
 * after their first layout pass.
 */
package com.zalbedex.ui.questions

import app.adapters.McAnswerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.navArgs
import com.zalbedex.customViews.HelpsLayout
import com.zalbedex.customViews.MaskOverlayView
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.dataClasses.callbacks.LevelMcFinishDialogCallback
import app.ui.binding.FragmentQuestionMcBinding
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.enums.EHint
import com.zalbedex.enums.EQuestionImagePlace
import com.zalbedex.enums.EQuestionImageType
import com.zalbedex.enums.ETopicType
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.levels.McGameSessionViewModel
import com.zalbedex.ui.main.MainSharedViewModel
import com.zalbedex.utils.extensions.getNavigationDialogResult
import app.extensions.fadeIn
import app.extensions.getStringRes
import app.extensions.navigateSafeById
import app.extensions.navigateSafeWithDirections
import app.extensions.setSquareAspectRatio
import app.extensions.AnimationUtils
import com.zalbedex.base.BaseQuestionFragment
import navigation.QuestionMcFragmentArgs
import app.utils.Logger
import app.utils.TutorialViews
import helpers.QuestionImageOpener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.zalbedex.sealedClasses.UIModel
import java.util.Locale

/**
 * Acts as the callback target for the helps panel, the answer adapter and the tap overlay, so
 * every user action on this screen passes through one of the overrides at the bottom.
 */
class QuestionMcFragment : BaseQuestionFragment<FragmentQuestionMcBinding>(),
    HelpsLayout.HelpsViewCallback,
    McAnswerAdapter.McAnswerCallback,
    MaskOverlayView.PointListener {

    private val navArgs: QuestionMcFragmentArgs by navArgs()
    override val questionViewModel: QuestionMcViewModel by viewModels()
    private val mainSharedViewModel: MainSharedViewModel by activityViewModels()
    private val gameSessionViewModel: McGameSessionViewModel by activityViewModels()
    /**
     * Built in bindAnswers only once the answers layout has a height, so hint and answer events
     * that arrive earlier do nothing through the safe call.
     */
    private var adapter: McAnswerAdapter? = null
    /**
     * Set only by addImageFinger, on a tutorial tap question; it is stopped and hidden on the
     * first tap.
     */
    private var imageFingerView: ImageView? = null
    private var answerFingerView: ImageView? = null
    /**
     * Changed only by SetHandleBackPress events from the view model and read by
     * onBackPressedCallback.
     */
    private var shouldHandleBackPress = true
    /**
     * Registered as enabled. While shouldHandleBackPress is true, back only asks to quit the level.
     * Otherwise the callback disables itself before forwarding to the activity, so the dispatcher
     * skips it and default back handling runs instead of re-entering here. Once disabled, it stays
     * disabled for the rest of this fragment.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (shouldHandleBackPress) {
                questionViewModel.onBackPressed()
            } else {
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentQuestionMcBinding =
        FragmentQuestionMcBinding::inflate

    /**
     * Used as the origin for safe navigation and as the scope for dialog result listeners, so it
     * must match this fragment's destination id in the graph.
     */
    override fun getFragmentId() = R.id.questionMcFragment

    /**
     * Each call creates a new finger view and adds it to the container. answerFingerView only points
     * at the latest one, which is the one onAnswerPosition moves.
     */
    private fun showAnswerFinger(showTutorial: Boolean) {
        answerFingerView = TutorialViews.createFingerView(requireContext())
        answerFingerView?.let { fingerView ->
            if (ViewCompat.isLaidOut(fingerView) && !fingerView.isLayoutRequested) {
                AnimationUtils.playAnimation(fingerView, R.anim.tutorial_finger_mc_animation)
            } else {
                fingerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        fingerView.removeOnLayoutChangeListener(this)
                        AnimationUtils.playAnimation(fingerView, R.anim.tutorial_finger_mc_animation)
                    }
                })
            }
            // The container is nullable in the binding; without it the finger is created but never
            // attached, so no answer finger appears.
            binding.layoutTutorialFingerContainer?.addView(fingerView)
        }
        // Visibility is set on the container, not the finger, so a hidden finger still follows
        // onAnswerPosition and appears in place when OnTapFree makes the container visible.
        binding.layoutTutorialFingerContainer?.visibility =
            if (showTutorial) View.VISIBLE else View.INVISIBLE
    }


    /**
     * Builds the finger in code with a fixed view id, because ConstraintSet can only connect views
     * that have an id.
     */
    private fun addImageFinger() {
        imageFingerView = ImageView(context).apply {
            val width = resources.getDimensionPixelSize(R.dimen.tutorial_finger_width)
            val height = resources.getDimensionPixelSize(R.dimen.tutorial_finger_height)
            layoutParams = RelativeLayout.LayoutParams(width, height)
            contentDescription =
                getStringRes(R.string.question_image_tutorial_finger_iv)
            id = R.id.question_image_tutorial_finger_iv
            setImageResource(R.drawable.ic_finger)
            rotation = -20f
            elevation = resources.getDimension(R.dimen.tutorial_finger_elevation)
        }
        imageFingerView?.let { fingerView ->
            if (ViewCompat.isLaidOut(fingerView) && !fingerView.isLayoutRequested) {
                AnimationUtils.playAnimation(fingerView, R.anim.tutorial_finger_animation)
            } else {
                fingerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        fingerView.removeOnLayoutChangeListener(this)
                        AnimationUtils.playAnimation(fingerView, R.anim.tutorial_finger_animation)
                    }
                })
            }
        }

        // The view must be a child of layoutTopParent before clone, since the cloned set only
        // holds constraints for existing children.
        binding.layoutTopParent.addView(imageFingerView)

        // Pinning all four sides to the question card with zero margins centres the finger over
        // the card.
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.layoutTopParent)
        constraintSet.connect(
            R.id.question_image_tutorial_finger_iv,
            ConstraintSet.TOP,
            binding.cvQuestion.id,
            ConstraintSet.TOP,
            0
        )
        constraintSet.connect(
            R.id.question_image_tutorial_finger_iv,
            ConstraintSet.BOTTOM,
            binding.cvQuestion.id,
            ConstraintSet.BOTTOM,
            0
        )
        constraintSet.connect(
            R.id.question_image_tutorial_finger_iv,
            ConstraintSet.START,
            binding.cvQuestion.id,
            ConstraintSet.START,
            0
        )
        constraintSet.connect(
            R.id.question_image_tutorial_finger_iv,
            ConstraintSet.END,
            binding.cvQuestion.id,
            ConstraintSet.END,
            0
        )
        constraintSet.applyTo(binding.layoutTopParent)
    }

    /**
     * Each listener matches on the fragment id and a string key, so the keys must equal the ones
     * the finish and hint dialogs use to return their results.
     */
    private fun getNavigationResults() {
        getNavigationDialogResult<LevelMcFinishDialogCallback>(getFragmentId(), "levelMcFinishDialogResult") { callback ->
            questionViewModel.onLevelFinishDialogClosed(callback.shouldAvoidInterstitial)
        }

        getNavigationDialogResult<EHint>(getFragmentId(), "chooseHintDialogResult") { hint ->
            questionViewModel.onHintClicked(hint)
        }
    }


    private fun bindQuestion(
        questionModel: QuestionModel,
        topicType: ETopicType,
        mcAnswersData: List<UIModel>,
        showTutorial: Boolean,
    ) {
        // Tap questions use the taps overlay and leave the card without a click listener; every
        // other type hides the overlay and opens the image when the card is tapped.
        when (questionModel.questionImageType) {
            EQuestionImageType.TYPE_TAP -> {
                binding.layoutTaps.visibility = View.VISIBLE
                binding.layoutTaps.setupTaps(questionModel)
            }
            else -> {
                binding.layoutTaps.visibility = View.GONE
                binding.cvQuestion.setOnClickListener {
                    onQuestionImageClicked(questionModel, it)
                }
            }
        }
        // Helps are bound first, then the answers and the image; the answers and image may bind
        // later, after their views are laid out.
        binding.layoutHelps.bind(showTutorial, this)
        bindAnswers(mcAnswersData, questionModel.currentCorrectAnswerIndex)
        bindQuestionImage(questionModel, topicType)
        // In the tutorial on a tap question with no taps yet, the finger over the image prompts
        // the first tap while the answer finger is added but kept hidden. OnTapFree with tapNum 1
        // swaps them. Any other tutorial shows the answer finger straight away.
        if (showTutorial && questionModel.questionImageType == EQuestionImageType.TYPE_TAP &&
            questionModel.tapPoints.isEmpty()
        ) {
            showAnswerFinger(false)
            addImageFinger()
        } else if (showTutorial) {
            showAnswerFinger(true)
        }
    }

    private fun bindQuestionImage(questionModel: QuestionModel, topicType: ETopicType) {
        // Kept invisible until the aspect ratio and image are set, so the card never shows at its
        // unsized shape.
        binding.cvQuestion.visibility = View.INVISIBLE
        val dataColor = ContextCompat.getColor(requireContext(), R.color.dark_gray)
        val cardView: View = binding.cvQuestion
        // Aspect ratio and image binding need the card's measured size, so they run now if it is
        // laid out, or on its first layout change otherwise.
        if (ViewCompat.isLaidOut(cardView) && !cardView.isLayoutRequested) {
            binding.cvQuestion.setSquareAspectRatio(questionModel.questionImageType)
            binding.layoutQuestionImage.bind(
                questionModel,
                EQuestionImagePlace.QUESTION,
                dataColor,
                topicType,
                this
            )

            binding.cvQuestion.visibility = View.VISIBLE
        } else {
            cardView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    cardView.removeOnLayoutChangeListener(this)
                    binding.cvQuestion.setSquareAspectRatio(questionModel.questionImageType)
                    binding.layoutQuestionImage.bind(
                        questionModel,
                        EQuestionImagePlace.QUESTION,
                        dataColor,
                        topicType,
                        this@QuestionMcFragment
                    )

                    binding.cvQuestion.visibility = View.VISIBLE
                }
            })
        }
    }

    /**
     * The adapter receives the answers layout height, which is only meaningful after layout, hence
     * the same wait-for-layout pattern.
     */
    private fun bindAnswers(mcAnswersData: List<UIModel>, correctAnswerIndex: Int) {
        val layoutAnswers: View = binding.layoutAnswers
        if (ViewCompat.isLaidOut(layoutAnswers) && !layoutAnswers.isLayoutRequested) {
            // toMutableList hands the adapter its own list, so hiding answers by hint does not
            // change the event's list.
            adapter = McAnswerAdapter(mcAnswersData.toMutableList(), correctAnswerIndex, binding.layoutAnswers.height, this)
            binding.rvAnswers.adapter = adapter
        } else {
            layoutAnswers.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    layoutAnswers.removeOnLayoutChangeListener(this)
                    adapter =
                        McAnswerAdapter(mcAnswersData.toMutableList(), correctAnswerIndex, binding.layoutAnswers.height, this@QuestionMcFragment)
                    binding.rvAnswers.adapter = adapter
                }
            })
        }
    }

    private fun showMessage(text: String) {
        binding.layoutCategory.root.visibility = View.VISIBLE
        binding.layoutCategory.tvCategory.text = text
    }

    private fun onQuestionImageClicked(questionModel: QuestionModel, view: View) {
        QuestionImageOpener.open(requireActivity(), questionModel)
    }

    /**
     * Moves the latest answer finger to the position the adapter reports, in its parent's
     * coordinates; before showAnswerFinger runs, there is no finger to move.
     */
    override fun onAnswerPosition(x: Int, y: Int) {
        answerFingerView?.let { fingerView ->
            fingerView.x = x.toFloat()
            fingerView.y = y.toFloat()
        }
    }

    override fun initViews() {
        // Reads the current question, its index and the last-question flag from the session.
        // NavigateToNextQuestion advances the session before navigating so that the next instance
        // reads the next question here.
        questionViewModel.initBasicData(
            navArgs,
            gameSessionViewModel.getCurrentQuestion(),
            gameSessionViewModel.getCurrentQuestionIndex(),
            gameSessionViewModel.isLastQuestion()
        )
        getNavigationResults()
    }

    override fun onHintsClick() {
        Logger.logDebug("TEST-> onHintsClicked")
        questionViewModel.onHintsButtonClicked()
    }

    /**
     * The session index starts at 0, so it is shown plus one; for example, index 0 of 10 questions
     * gives 1 and 10 to the question_index format. Locale.ENGLISH keeps the digits Latin in every
     * locale.
     */
    override fun getHeaderItem() = HeaderItem.createSimpleHeaderWithSubTitle(
        getString(R.string.level, navArgs.questionArgs.levelNum),
        String.format(
            Locale.ENGLISH,
            getString(R.string.question_index),
            gameSessionViewModel.getCurrentQuestionIndex() + 1,
            gameSessionViewModel.getQuestionsCount()
        )
    )

    /**
     * Base handling runs first, then the view model receives the dialog type and decides whether
     * it is the quit-level dialog.
     */
    override fun onAlertDialogPositiveClicked(dialogType: EAlertDialogType) {
        super.onAlertDialogPositiveClicked(dialogType)
        questionViewModel.onQuitLevelConfirmed(dialogType)
    }

    override fun onNegativeDialogResult(dialogType: EAlertDialogType) {
        super.onNegativeDialogResult(dialogType)
        questionViewModel.onQuitLevelDeclined(dialogType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered with this fragment as lifecycle owner before super.onCreate, so the callback
        // is removed automatically when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, onBackPressedCallback)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        // Detaching the adapter lets the RecyclerView release it, together with its reference to
        // this fragment as answer callback.
        binding.rvAnswers.adapter = null
        super.onDestroyView()
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()
        // Use the fragment's view LifecycleOwner for binding to UI
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle ensures collection starts when RESUMED and cancels when
            // lifecycle reaches below RESUMED (e.g., when paused or stopped).
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                questionViewModel.getEvents().collect { event ->
                    handleEvent(event)
                }
            }
        }
    }

    /**
     * Each branch maps one ViewEvent to UI work. Most only touch views, but
     * NavigateToNextQuestion, NavigateToLevelCompleted, GoBack and a correct OnAnswerQuestion also
     * change session or shared state.
     */
    private fun handleEvent(event: QuestionMcViewModel.ViewEvent) {
        when (event) {
            is QuestionMcViewModel.ViewEvent.InitComplete -> {
                bindQuestion(
                    event.questionModel,
                    event.topicType,
                    event.mcAnswersData,
                    event.shouldShowTutorial
                )
            }
            is QuestionMcViewModel.ViewEvent.RemoveOneAnswerHint -> {
                // Passes the index chosen by the view model to the adapter, which hides that
                // answer.
                adapter?.hideAnswerByHint(event.removeAnswerIndex)
            }
            QuestionMcViewModel.ViewEvent.ZoomOutHintUsed -> {
                // Refresh the image on the main thread after a short delay
                lifecycleScope.launch {
                    // Waits 500 ms, then refreshes the zoom on the main dispatcher.
                    delay(500)
                    launch(Dispatchers.Main) {
                        binding.layoutQuestionImage.refreshZoom()
                    }
                }
            }
            is QuestionMcViewModel.ViewEvent.OnAnswerQuestion -> {
                // The correct answer is revealed whatever the result. A wrong answer fades the
                // question card in over 500 ms; a correct one fades the image out over 200 ms and
                // records the answer in the session.
                adapter?.revealCorrectAnswer()
                if (!event.isAnswerCorrectly) {
                    fadeIn(binding.cvQuestion, 500L)
                } else {
                    binding.layoutQuestionImage.fadeOut(200)
                    gameSessionViewModel.onCorrectAnswer()
                }
            }
            is QuestionMcViewModel.ViewEvent.ShowCategory -> showMessage(event.categoryText)
            // adsManager comes from the base fragment.
            QuestionMcViewModel.ViewEvent.ShowInterstitial -> adsManager.showInterstitialAd()
            is QuestionMcViewModel.ViewEvent.SetHandleBackPress -> shouldHandleBackPress = event.shouldHandle
            is QuestionMcViewModel.ViewEvent.OnTapFree -> {
                // The tapped point is highlighted every time. On a tutorial question, the first
                // tap (tapNum 1) also stops and hides the image finger and shows the answer finger
                // container prepared in bindQuestion.
                binding.layoutTaps.highlightTap(event.tapNum)
                if (event.isTutorialQuestion && event.tapNum == 1) {
                    imageFingerView?.clearAnimation()
                    imageFingerView?.visibility = View.GONE
                    binding.layoutTutorialFingerContainer?.visibility = View.VISIBLE
                }
            }
            is QuestionMcViewModel.ViewEvent.ShowHintsDialog -> {
                // The dialog reads its data under the key hintsDialogData; its choice returns
                // through the chooseHintDialogResult listener.
                val bundle = bundleOf("hintsDialogData" to event.hintsDialogData)
                navigateSafeById(
                    R.id.action_global_chooseHintDialogFragment,
                    getFragmentId(),
                    bundle
                )
            }

            is QuestionMcViewModel.ViewEvent.NavigateToNextQuestion -> {
                // The session must advance first, because the new fragment's initViews reads the
                // current question from it.
                gameSessionViewModel.moveToNextQuestion()
                val directions = NavigationActions.toQuestion(event.questionArgs)
                // Navigation starts from this destination id; the next question opens as a fresh
                // instance of this fragment with the new args.
                navigateSafeWithDirections(
                    directions,
                    R.id.questionMcFragment
                )
            }

            QuestionMcViewModel.ViewEvent.NavigateToLevelCompleted -> lifecycleScope.launch {
                // The level's result is stored before its dialog reads it
                gameSessionViewModel.saveLevelResult()
                navigateSafeById(R.id.action_questionMcFragment_to_levelMcFinishDialogFragment, getFragmentId())
            }

            is QuestionMcViewModel.ViewEvent.GoBack -> {
                // Reports both the event's topic id and the session's topic id to the shared view
                // model, along with the interstitial flag from the finish dialog.
                mainSharedViewModel.onMcLevelFinished(
                    event.topicId,
                    gameSessionViewModel.getTopicId(),
                    event.shouldAvoidInterstitial
                )
                // Posted: the result dialog's pop, which brought this screen back, is still running
                view?.post { activity?.onBackPressed() }
            }

            QuestionMcViewModel.ViewEvent.ShowQuitLevelDialog -> {
                // Uses type QUIT_LEVEL_MC, which comes back through onAlertDialogPositiveClicked
                // or onNegativeDialogResult to the view model.
                showAlertDialog(
                    title = getString(R.string.quit_mc_level_dialog_title),
                    positiveText = getString(R.string.quit_mc_level_dialog_positive),
                    negativeText = getString(R.string.quit_mc_level_dialog_negative),
                    dialogType = EAlertDialogType.QUIT_LEVEL_MC,
                    message = getString(R.string.quit_mc_level_dialog_message)
                )
            }
        }
    }

    override fun onPointAdded(index: Int) {
        // The overlay's point index goes to the view model, which answers with OnTapFree.
        questionViewModel.onTapFreeClicked(index)
    }

    override fun onExtraPointAdded() {
        // An extra point on the overlay counts as a tap hint, not as a free tap.
        questionViewModel.onTapHint()
    }

    override fun onSpinTheWheelClick() {
        // The wheel button and onRewardRequired both lead to the same free-coins request.
        questionViewModel.onFreeCoinsRequested()
    }

    override fun onVideoClick() {
        questionViewModel.onVideoClicked()
    }

    override fun onAnswerResult(result: Boolean) {
        // The adapter reports whether the chosen answer was correct; the view model replies with
        // OnAnswerQuestion.
        questionViewModel.onAnswerClicked(result)
    }

    override fun onRewardRequired() {
        questionViewModel.onFreeCoinsRequested()
    }
}
