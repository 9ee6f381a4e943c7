/*
 * Shows the finish screen for a solved question: the solving time, the strike count and a medal
 * worked out from both. A back-press callback is registered in onCreate. While
 * shouldHandleBackPress is true, it hands each back press to the view model. The view model can
 * turn that off with an event. Two collectors, active only while the view is resumed, apply
 * view-model events and forward the bonus rewarded-ad result back to the view model. Button taps
 * from SolvedBtnsLayout arrive through the ViewCallback methods, and each one calls a single
 * view-model method.
 */
package com.zalbedex.ui.questions

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zalbedex.customViews.SolvedBtnsLayout
import com.zalbedex.dataClasses.HeaderItem
import app.ui.binding.FragmentQuestionFtdFinishBinding
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.findthedifference.R
import com.zalbedex.managers.adsManager.AdsManager
import app.extensions.AnimationUtils
import app.extensions.navigateSafeWithDirections
import kotlinx.coroutines.launch
import navigation.QuestionFtdFinishFragmentBase
import app.utils.TimeUtils

class QuestionFtdFinishFragment : QuestionFtdFinishFragmentBase<FragmentQuestionFtdFinishBinding>()
    ,SolvedBtnsLayout.ViewCallback{

    /**
     * Scoped to this fragment by viewModels, so it survives configuration changes with the
     * fragment.
     */
    private val viewModel by viewModels<QuestionFtdFinishViewModel>()

    /**
     * Gives the base class the same instance this fragment collects events from.
     */
    override val questionViewModel: QuestionFtdFinishViewModel get() = viewModel

    override fun getBindingInflater() = FragmentQuestionFtdFinishBinding::inflate

    override fun getHeaderItem() = HeaderItem(backgroundRes = R.drawable.background_black)

    override fun getFragmentId(): Int = R.id.questionFtdFinishFragment

    /**
     * Changed only by the SetHandleBackPress event; the callback itself stays enabled until a back
     * press arrives while this is false.
     */
    private var shouldHandleBackPress = true

    // While enabled, back presses go to the view model; otherwise the default back handling runs
    private val backCallback = object: OnBackPressedCallback(true){
        override fun handleOnBackPressed() {

            if (shouldHandleBackPress){
                viewModel.onBackPressed()
            } else{
                // Disabled first so the re-dispatched back press skips this callback and reaches
                // the default handling instead of looping back here.
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        activity?.onBackPressedDispatcher?.apply {
            // Bound to the fragment's lifecycle, so the dispatcher drops the callback once the
            // fragment is destroyed.
            addCallback(this@QuestionFtdFinishFragment, backCallback)
        }
        super.onCreate(savedInstanceState)
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()

        viewLifecycleOwner.lifecycleScope.launch{
            // The block is cancelled when the view leaves RESUMED and restarted when it resumes
            // again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.events.collect{ event ->
                    when(event){
                        is QuestionFtdFinishViewModel.QuestionFtdFinishEvent.InitComplete ->{
                            renderResult(event.solvingTime, event.strikesCount,event.isAllQuestionsSolvedInLevel
                            , event.shouldShowBonusAdButton)
                        }
                        is QuestionFtdFinishViewModel.QuestionFtdFinishEvent.NavigateToNextQuestion ->{
                            navigateSafeWithDirections(event.action, getFragmentId())
                        }
                        QuestionFtdFinishViewModel.QuestionFtdFinishEvent.NoMoreQuestions ->{
                            // Goes through the back dispatcher, so while shouldHandleBackPress is
                            // true this reaches onBackPressed rather than leaving directly.
                            activity?.onBackPressed()
                        }
                        QuestionFtdFinishViewModel.QuestionFtdFinishEvent.ShowInterstitial ->{
                            adsManager.showInterstitialAd()
                        }
                        is QuestionFtdFinishViewModel.QuestionFtdFinishEvent.ShowRewardedAd ->{
                            adsManager.showRewardedAd(event.rewardVideoData)
                        }
                        is QuestionFtdFinishViewModel.QuestionFtdFinishEvent.SetHandleBackPress ->{
                            // Only records the flag; it takes effect on the next back press.
                            shouldHandleBackPress = event.shouldHandleBackPress
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Ad events are listened for only while resumed, so the bonus result reaches the
                // view model only then.
                adsManager.getAdEvents().collect{ event ->
                    when(event){
                        is AdsManager.AdEvent.OnBonusRewardedAdClosed ->{
                            // Only the bonus rewarded ad's result is passed on; other ad events
                            // are ignored on this screen.
                            viewModel.onBonusRewardedAdClosed(event.isRewarded, event.rewardAmount)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    private fun renderResult(solvingTimeInSeconds: Long, strikes: Int, isAllQuestionsSolved: Boolean,
                             shouldShowAdButton: Boolean){
        binding.apply {
            // Passes this fragment as the callback, so taps land in onNext, onBack, onNoThanks and
            // onWatchVideo, along with both flags from the event.
            layoutSolvedBtns.setup(this@QuestionFtdFinishFragment, isAllQuestionsSolved, shouldShowAdButton)

            // The duration formatter takes milliseconds, so seconds are scaled first: 75 s becomes
            // 75000.
            tvTimer.text = TimeUtils.formatDuration(1000 * solvingTimeInSeconds)

            tvStrikes.text = strikes.toString()

            // The medal depends on both values together, the same solving time and strike count
            // shown above.
            val medal = QuestionModel.getMedal(solvingTimeInSeconds, strikes)

            ivMedal.setImageResource(medal.imageRes)

            AnimationUtils.pulse(ivMedal, 0.2f, 1f, 1000, 0)
        }
    }

    override fun initViews() {
        // Nothing is drawn here directly; the view model emits InitComplete, and the events
        // collector renders it through renderResult.
        viewModel.emitInitComplete()
    }

    /**
     * These four overrides only forward SolvedBtnsLayout taps; the view model decides navigation,
     * ads and closing.
     */
    override fun onNext() {
        viewModel.onNextQuestionRequested()
    }

    override fun onBack() {
        viewModel.onCloseRequested()
    }

    override fun onNoThanks() {
        viewModel.onContinueWithoutBonus()
    }

    override fun onWatchVideo() {
        viewModel.onWatchBonusAdClicked()
    }
}
