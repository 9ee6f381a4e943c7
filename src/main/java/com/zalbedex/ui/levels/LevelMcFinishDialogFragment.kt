/*
 * Shows the results of a finished level and offers to double the prize by watching a rewarded ad.
 * Level number, topic, prize, score and counts come from the activity-scoped game-session view
 * model, and initViews hands the level and topic to this dialog's own view model. That view model
 * answers through eventsFlow. SetLoading switches between the spinner and the content,
 * InitComplete fills the views, OnDoubleUpRewarded shows the doubled prize, and
 * DismissLevelMcFinishDialog posts a fragment result and closes the dialog. A rewarded close from
 * AdsManager feeds the prize back into viewModel.onDoubleUp, which closes the loop.
 */
package com.zalbedex.ui.levels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.dialog.BaseDialogFragment
import app.ui.binding.DialogFragmentLevelMcFinishBinding
import com.zalbedex.dataClasses.RewardVideoData
import com.zalbedex.dataClasses.callbacks.LevelMcFinishDialogCallback
import com.zalbedex.enums.ECountAnimAction
import com.zalbedex.enums.EDoubleUpStatus
import com.zalbedex.enums.ERewardedAdType
import com.zalbedex.findthedifference.R
import com.zalbedex.managers.adsManager.AdsManager
import app.extensions.AnimationUtils
import app.extensions.setFragmentResult
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.utils.ScoreColorProvider
import utils.ScoreTextProvider
import java.util.Locale

/**
 * Dialog showing the result of a finished level, with an option to double the reward
 * by watching a rewarded ad.
 */
class LevelMcFinishDialogFragment : BaseDialogFragment<DialogFragmentLevelMcFinishBinding>() {
    companion object {
        /**
         * Length of each reward count-up animation, in milliseconds.
         */
        private const val REWARD_ANIMATION_DURATION = 2000L
    }

    private val viewModel: LevelMcFinishDialogFragmentViewModel by viewModels()
    /**
     * Shared with the host activity, so every value read from it belongs to the running game
     * session rather than to this dialog.
     */
    private val gameSessionViewModel: McGameSessionViewModel by activityViewModels()

    @Inject
    lateinit var adsManager: AdsManager

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> DialogFragmentLevelMcFinishBinding {
        return DialogFragmentLevelMcFinishBinding::inflate
    }

    override fun shouldCancel(): Boolean {
        return false
    }

    override fun getThemeId(): Int {
        return R.style.BaseDialogTheme
    }

    override fun getWindowSize(): Pair<Int, Int> {
        // Fills the whole screen in both directions.
        return Pair(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun initViews() = loadData()

    private fun loadData() {
        // Starts the view model's setup, whose outcome arrives later as an InitComplete state
        // through eventsFlow.
        viewModel.init(gameSessionViewModel.getLevelNumber(), gameSessionViewModel.getTopicId())
    }

    override fun isTransparentBackground(): Boolean {
        return true
    }

    override fun initObservers() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled whenever the view drops below RESUMED and starts again when
            // it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                adsManager.getAdEvents().collect { event ->
                    when (event) {
                        is AdsManager.AdEvent.OnDoubleUpRewardedAdClosed -> {
                            // Only a close that earned the reward doubles the prize, so an ad
                            // closed early leaves the amount unchanged.
                            if (event.isRewarded) {
                                viewModel.onDoubleUp(gameSessionViewModel.getPrizeWon())
                            }
                        }

                        else -> {}
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.eventsFlow.collect { viewState ->
                    when (viewState) {
                        is LevelMcFinishDialogFragmentViewModel.ViewState.SetLoading -> {
                            if (viewState.isLoading) {
                                binding.progressBar.visibility = View.VISIBLE
                                binding.layoutContent.visibility = View.GONE
                            } else {
                                binding.progressBar.visibility = View.GONE
                                binding.layoutContent.visibility = View.VISIBLE
                            }
                        }

                        is LevelMcFinishDialogFragmentViewModel.ViewState.OnDoubleUpRewarded -> {
                            // The text is set before the count animation starts; for a prize of 50
                            // it reads "+100" and then counts to 100.
                            binding.tvRewardAmount.text = "+${viewState.rewardAmount * 2}"
                            AnimationUtils.animateCount(
                                binding.tvRewardAmount,
                                viewState.rewardAmount * 2,
                                ECountAnimAction.INCREASE,
                                REWARD_ANIMATION_DURATION,
                                true
                            )
                            // Stops the button's animation and hides it, and an INVISIBLE view
                            // takes no clicks, so the double-up cannot be claimed again.
                            binding.layoutDoubleUp.clearAnimation()
                            binding.layoutDoubleUp.visibility = View.INVISIBLE
                        }

                        is LevelMcFinishDialogFragmentViewModel.ViewState.InitComplete -> {
                            // The score must be stored in the session first, because updateViews
                            // reads it back from there.
                            gameSessionViewModel.setLevelScore(viewState.levelScore)
                            updateViews(viewState.eDoubleUpStatus)
                        }

                        is LevelMcFinishDialogFragmentViewModel.ViewState.DismissLevelMcFinishDialog -> {
                            // Any listener must use the same "levelMcFinishDialogResult" key to
                            // receive the result.
                            setFragmentResult(
                                LevelMcFinishDialogCallback(viewState.shouldAvoidInterstitial),
                                "levelMcFinishDialogResult"
                            )
                            dismiss()
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills every result view from the session and decides whether to offer the double-up. Click
     * listeners are set here, so the buttons do nothing until InitComplete arrives.
     */
    private fun updateViews(status: EDoubleUpStatus) {
        with(binding) {
            val levelScore = gameSessionViewModel.getLevelScore()
            val levelNum = gameSessionViewModel.getLevelNumber()
            val prizeWon = gameSessionViewModel.getPrizeWon()
            val correctlyClicked = gameSessionViewModel.getCorrectlyClickedCount()

            tvLevel.text = String.format(
                Locale.ENGLISH, requireContext().getString(R.string.level), levelNum
            )
            tvScoreTitle.text = ScoreTextProvider.getScoreTitle(context, levelScore)
            tvScoreMessage.text = ScoreTextProvider.getScoreMessage(context, levelScore)
            // Shows the score as a percentage and colours it by value.
            tvScore.text = "$levelScore%"
            tvScore.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    ScoreColorProvider.getScoreColor(levelScore)
                )
            )

            tvCorrectAnswers.text = "$correctlyClicked/${gameSessionViewModel.getTotalCount()}"
            tvRewardAmount.text = prizeWon.toString()

            // With status INITIAL and a prize of 30, the button appears and the amount counts to
            // 30. In any other status, or with a prize of 0, the button stays hidden and the
            // amount counts to double the prize, so 30 becomes 60 and 0 stays 0.
            if (status == EDoubleUpStatus.INITIAL && prizeWon > 0) {
                layoutDoubleUp.visibility = View.VISIBLE
                AnimationUtils.animateCount(
                    tvRewardAmount,
                    prizeWon,
                    ECountAnimAction.INCREASE,
                    REWARD_ANIMATION_DURATION,
                    true
                )
                AnimationUtils.playAnimation(layoutDoubleUp, R.anim.double_up_animation)
            } else {
                layoutDoubleUp.visibility = View.INVISIBLE
                AnimationUtils.animateCount(
                    tvRewardAmount,
                    prizeWon * 2,
                    ECountAnimAction.INCREASE,
                    REWARD_ANIMATION_DURATION,
                    true
                )
            }

            btnCollect.setOnClickListener(::onCollectClicked)
            layoutDoubleUp.setOnClickListener {
                // Captures the prize as read in this call, so the ad is offered for that amount.
                onDoubleUpClicked(prizeWon, it)
            }
        }
    }

    /**
     * Asks AdsManager to show the double-up ad. The result does not come back here: it arrives as
     * an OnDoubleUpRewardedAdClosed event in initObservers.
     */
    private fun onDoubleUpClicked(rewardAmount: Int, view: View) {
        val rewardedVideoData = RewardVideoData(
            ERewardedAdType.LEVEL_MC_FINISHED_DOUBLE_UP,
            rewardAmount,
            "level_mc_finished_double_up",
            "level_mc_finished_double_up"
        )
        adsManager.showRewardedAd(rewardedVideoData)
    }

    private fun onCollectClicked(view: View) {
        // Leaves closing to the view model, which replies with DismissLevelMcFinishDialog carrying
        // the interstitial flag.
        viewModel.onDismiss()
    }
}
