/*
 * Runs one find-the-difference question screen: touches and hint clicks from the two custom
 * layouts go to QuestionFtdViewModel, and the view events it emits are drawn back onto those
 * layouts, dialogs, ads or navigation. initViews only asks the view model to init. The question
 * reaches the screen later as InitComplete, which binds both layouts with this fragment as their
 * callback. Pause, resume and back presses are forwarded too, so the view model owns timing and
 * exit decisions.
 */
package com.zalbedex.ui.questions

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import androidx.navigation.fragment.findNavController
import com.zalbedex.base.BaseQuestionFragment
import com.zalbedex.customViews.HelpsFtdLayout
import com.zalbedex.customViews.ftd.FtdLayout
import app.ui.binding.FragmentQuestionFtdBinding
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.enums.EHint
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.main.MainSharedViewModel
import app.extensions.AnimationUtils
import app.extensions.dpToPx
import app.extensions.navigateSafeWithDirections
import kotlinx.coroutines.launch
import app.utils.DeviceInfo
import app.utils.TutorialViews

class QuestionFtdFragment : BaseQuestionFragment<FragmentQuestionFtdBinding>(),
    HelpsFtdLayout.FtdViewCallback,
    FtdLayout.Callback {

    /**
     * Scoped to this fragment, while sharedViewModel is scoped to the activity, so a solved topic
     * reported through it reaches state that other screens of the same activity can read.
     */
    override val questionViewModel: QuestionFtdViewModel by viewModels()
    private val sharedViewModel: MainSharedViewModel by activityViewModels()

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) ->
    FragmentQuestionFtdBinding = FragmentQuestionFtdBinding::inflate

    override fun getHeaderItem(): HeaderItem {
        return HeaderItem(
            backgroundRes = R.drawable.background_black
        )
    }

    override fun getFragmentId(): Int {
        return R.id.questionFtdFragment
    }

    /**
     * Runs from the base setup and again on every configuration change; each call repeats init,
     * and the resulting InitComplete reloads both layouts.
     */
    override fun initViews() {
        questionViewModel.init()
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()
        viewLifecycleOwner.lifecycleScope.launch {
            // The collector is cancelled whenever the view drops below RESUMED and restarted on
            // the next resume, so events are handled only while this screen is in front.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                questionViewModel.uiEvents.collect {
                    when (it) {
                        is QuestionFtdViewModel.ViewEvent.InitComplete -> bindQuestion(
                            it.questionModel,
                            it.livesAmount,
                            it.isTutorialQuestion,
                        )

                        is QuestionFtdViewModel.ViewEvent.InitHeartIcon -> {
                            binding.layoutHelpsFtd.updateHeartProgress(it.livesAmount)
                        }

                        is QuestionFtdViewModel.ViewEvent.ShowRewardedAd -> {
                            adsManager.showRewardedAd(it.rewardVideoData)
                        }

                        is QuestionFtdViewModel.ViewEvent.UpdateStarLayout -> {
                            binding.layoutHelpsFtd.updateStars(it.foundFtdPointsCount)
                        }

                        is QuestionFtdViewModel.ViewEvent.ShowHeartCountToast -> {
                            DeviceInfo.showToast(
                                context,
                                getString(
                                    R.string.lives_count_txt,
                                    it.livesAmount,
                                    it.maxLives
                                )
                            )
                        }

                        is QuestionFtdViewModel.ViewEvent.OnQuestionSolved -> {
                            sharedViewModel.onQuestionSolved(it.topicId)
                        }

                        is QuestionFtdViewModel.ViewEvent.ShowDifferenceFoundStarAnimation -> addStarAnimation(
                            it.ftdPointsCount,
                            it.touchX,
                            it.touchY
                        )

                        QuestionFtdViewModel.ViewEvent.HintRevealedAnswerEvent -> binding.layoutFtd.revealAnswer()
                        QuestionFtdViewModel.ViewEvent.HintRevealedDifferenceEvent -> binding.layoutFtd.revealDifference()
                        // The player's answer comes back through onAlertDialogPositiveClicked with
                        // this same dialog type.
                        QuestionFtdViewModel.ViewEvent.ShowRevealOneDifferenceDialogEvent -> {
                            showAlertDialog(
                                title = getString(R.string.reveal_one_difference_dialog_title),
                                message = getString(
                                    R.string.reveal_one_difference_dialog_message,
                                    EHint.REVEAL_ONE_DIFFERENCE.rewardAmount
                                ),
                                positiveText = getString(R.string.reveal_one_difference_dialog_positive),
                                negativeText = getString(R.string.reveal_one_difference_dialog_negative),
                                dialogType = EAlertDialogType.REVEAL_ONE_DIFFERENCE_DIALOG
                            )
                        }

                        QuestionFtdViewModel.ViewEvent.NavigateBackEvent -> {
                            // The back callback from onCreate disabled itself on the first press,
                            // so this re-dispatched press skips it and reaches the next handler.
                            activity?.onBackPressed()
                        }

                        is QuestionFtdViewModel.ViewEvent.NavigateForward -> viewLifecycleOwner.lifecycleScope.launch {
                            // Once the dialogs a solve shows over this screen are closed; the wait
                            // outlives a pause while they show.
                            findNavController().getBackStackEntry(getFragmentId()).lifecycle.withResumed {
                                this@QuestionFtdFragment.navigateSafeWithDirections(
                                    it.action,
                                    getFragmentId()
                                )
                            }
                        }

                        QuestionFtdViewModel.ViewEvent.ShowInterstitialEvent -> adsManager.showInterstitialAd()
                    }
                }
            }
        }
    }

    /**
     * Builds a 40 dp star at the tap point, draws starPart parts into it, then animates it over
     * 800 ms toward the star icon in the helps layout.
     */
    private fun addStarAnimation(starPart: Int, x: Float, y: Float) {
        val starImageView = ImageView(context)
        starImageView.layoutParams = ConstraintLayout.LayoutParams(
            40.dpToPx(),
            40.dpToPx()
        )
        TutorialViews.fillStarParts(starImageView.context, starImageView, starPart, starPart)
        starImageView.x = x
        starImageView.y = y
        // The target is the star icon's position measured inside binding.root, the same parent
        // that animateView receives, so the start and end points share one coordinate space.
        val point = TutorialViews.getPositionInParent(binding.root, binding.layoutHelpsFtd.getStarIv())
        AnimationUtils.animateView(starImageView, binding.root, point, 800)
    }

    /**
     * The base class handles the click first; the view model then acts on the dialog type, such as
     * revealing one difference after REVEAL_ONE_DIFFERENCE_DIALOG.
     */
    override fun onAlertDialogPositiveClicked(dialogType: EAlertDialogType) {
        super.onAlertDialogPositiveClicked(dialogType)
        questionViewModel.onDialogConfirmed(dialogType)
    }

    override fun onPause() {
        super.onPause()
        // Every pause reports the time spent to the view model, and onResume below tells it the
        // screen is active again.
        questionViewModel.onFragmentPause()
    }

    override fun onResume() {
        super.onResume()
        questionViewModel.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate with the fragment as lifecycle owner, so the callback
        // is removed when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Turned off before the view model is asked, so the press is intercepted only
                // once; if the view model then emits NavigateBackEvent, the repeated press goes
                // past this callback.
                isEnabled = false
                questionViewModel.onBackPressed()
            }
        })
        super.onCreate(savedInstanceState)
    }

    /**
     * The tutorial flag goes only to the difference layout, and the lives count only to the helps
     * layout; both report back through the callback interfaces this fragment implements.
     */
    private fun bindQuestion(question: QuestionModel, livesAmount: Int, isTutorial: Boolean) {
        binding.layoutFtd.load(question, isTutorial, this)
        binding.layoutHelpsFtd.bind(question, livesAmount, this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The fragment keeps its instance here, so the layouts are refilled by asking the view
        // model to init again rather than by recreation.
        super.onConfigurationChanged(newConfig)
        initViews()
    }

    override fun onDifferenceFound(
        x: Float,
        y: Float,
    ) {
        // The layout reports only where the difference was found; the view model decides the star
        // count and the animation that follow.
        questionViewModel.onDifferenceFound(x, y)
    }

    override fun onHeartClick() {
        questionViewModel.onHeartsClicked()
    }

    override fun onVideoClick() {
        questionViewModel.onVideoClicked()
    }

    override fun onWrongClicked() {
        // A miss is forwarded without any local effect; the view model answers with events such as
        // a heart update.
        questionViewModel.onWrongClicked()
    }

    override fun onLongClick() {
        // A long click asks to reveal the whole answer, while a plain click asks for one
        // difference through the REVEAL_ONE_DIFFERENCE hint.
        questionViewModel.onRevealAnswerClicked()
    }

    override fun onClick() {
        questionViewModel.onHintClicked(EHint.REVEAL_ONE_DIFFERENCE)
    }

    override fun onLuckyWheelClick() {
        questionViewModel.onLuckyWheelClicked()
    }

    override fun enableHints() {
        // The helps layout triggers this, and hint availability is then tracked in the view model.
        questionViewModel.enableHints()
    }
}
