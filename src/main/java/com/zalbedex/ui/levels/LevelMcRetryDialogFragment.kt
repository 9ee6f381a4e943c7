/*
 * Shows a timed retry dialog for a level and sends the user's outcome back to the calling screen.
 * initViews passes the navigation arguments to the view model, and the view model's event flow
 * drives the UI. An init state fills in the text and buttons, tick states update the countdown,
 * and dismiss or timer-finished states close the dialog. Three collectors run only while the view
 * is at least STARTED; they stop below that state and restart when it returns. A rewarded skip ad
 * or a premium purchase is reported to the view model, which decides what to emit next.
 */
package com.zalbedex.ui.levels

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.navArgs
import com.zalbedex.dataClasses.RewardVideoData
import com.zalbedex.dataClasses.callbacks.LevelMcRetryDialogCallback
import app.ui.binding.DialogFragmentLevelMcRetryBinding
import com.zalbedex.enums.ERewardedAdType
import com.zalbedex.findthedifference.R
import app.analytics.PurchaseManager
import com.zalbedex.managers.adsManager.AdsManager
import helpers.QuestionImageOpener
import app.extensions.getPremiumItemsText
import app.extensions.setFragmentResult
import app.dialog.BaseDialogFragment
import app.navigation.LevelMcRetryDialogFragmentArgs
import app.utils.DeviceInfo
import javax.inject.Inject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.util.Locale

class LevelMcRetryDialogFragment: BaseDialogFragment<DialogFragmentLevelMcRetryBinding>() {
    private val args: LevelMcRetryDialogFragmentArgs by navArgs()
    private val viewModel: LevelMcRetryDialogFragmentViewModel by viewModels()

    @Inject
    lateinit var adsManager: AdsManager

    @Inject
    lateinit var purchaseManager: PurchaseManager

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> DialogFragmentLevelMcRetryBinding {
        return DialogFragmentLevelMcRetryBinding::inflate
    }

    override fun initObservers() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Every screen change comes from the view model's states, so this collector is the
                // only place the dialog's content or visibility is changed from view-model events.
                viewModel.eventsFlow.collect { viewState->
                    when (viewState) {
                        is LevelMcRetryDialogFragmentViewModel.ViewState.InitComplete -> {
                            bindDialogContent(viewState.levelNum, viewState.shouldShowRankUsOption,viewState.waitingTimeBetweenLevels)
                        }
                        is LevelMcRetryDialogFragmentViewModel.ViewState.DismissDialog -> {
                            // The fragment result is posted before dismiss() so the caller gets
                            // the level number and navigate flag under the
                            // "levelMcRetryDialogResult" key.
                            val result = LevelMcRetryDialogCallback(viewState.levelNum, viewState.shouldNavigate)
                            setFragmentResult(result, "levelMcRetryDialogResult")
                            dismiss()
                        }
                        is LevelMcRetryDialogFragmentViewModel.ViewState.OnTimerTick -> {
                            setRemainingTime(viewState.timeRemaining)
                        }
                        // Unlike DismissDialog, this path closes the dialog without posting a
                        // fragment result.
                        LevelMcRetryDialogFragmentViewModel.ViewState.OnTimerFinished -> {
                            dismissDialog()
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // This hears the outcome of the rewarded ad started by watchAdButton.
                adsManager.getAdEvents().collect { event ->
                    when(event) {
                        is AdsManager.AdEvent.OnSkipLevelRewardedAdClosed -> {
                            // Only an ad closed with a reward skips the wait; closing early leaves
                            // the dialog unchanged.
                            if(event.isRewarded)
                                viewModel.onSkipTimeRewarded()
                        }
                        else -> {}
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // This hears the outcome of the purchase started by retryPopupButton.
                purchaseManager.events.collect { event ->
                    when(event) {
                        is PurchaseManager.PurchaseEvent.OnPremiumPurchased -> {
                            // A completed premium purchase is handled the same way as pressing
                            // continue, so the view model decides whether to dismiss and navigate.
                            viewModel.onContinueClicked()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    override fun getThemeId(): Int {
        return R.style.BaseDialogTheme
    }

    override fun getWindowSize(): Pair<Int, Int> {
        return Pair(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun initViews() {
        // The view model takes the navigation args here; the InitComplete state it emits later
        // fills in the dialog through bindDialogContent.
        viewModel.init(args)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume of the dialog, including the first.
        viewModel.onDismiss()
    }

    override fun onBackPressed() {
        dismiss()
    }

    /**
     * Returning true lets the dialog be cancelled.
     */
    override fun shouldCancel(): Boolean {
        return true
    }

    override fun initArguments(args: Bundle?) {
    }

    /**
     * The waiting time is inserted into the message as given, so its unit is whatever the string
     * resource expects.
     */
    private fun bindDialogContent(levelNum: Int, shouldShowRankUsOption: Boolean, waitingTime: Long) {
        // Title
        binding.titleText.text = String.format(
            Locale.ENGLISH,
            getString(R.string.retry_mc_level_dialog_title),
            levelNum
        )

        // Message with waiting time
        binding.messageText.text = String.format(
            Locale.ENGLISH,
            getString(R.string.retry_mc_level_dialog_message),
            waitingTime
        )

        // Premium item text comes from a Context extension and does not depend on the level.
        binding.premiumItemsText.text = requireContext().getPremiumItemsText()

        // Show/hide Rank Us button
        binding.openGameButton.visibility = if (shouldShowRankUsOption) View.VISIBLE else View.GONE


        // Only the request is made here; a rewarded close comes back through the ad event
        // collector and calls onSkipTimeRewarded.
        binding.watchAdButton.setOnClickListener { _ ->
            val rewardedAdData = RewardVideoData(
                ERewardedAdType.SKIP_MC_LEVEL_TIME,
                0,
                "retry_level_mc",
                ""
            )
            adsManager.showRewardedAd(rewardedAdData)
        }

        binding.retryPopupButton.setOnClickListener {

            // The purchase flow needs the host activity, so this requires the fragment to be
            // attached when the button is pressed.
            purchaseManager.purchasePremium(requireActivity(),"retry_level_popup")
        }

        binding.openGameButton.setOnClickListener {
            // The view model is told before the store page opens.
            viewModel.onRankUsClicked()
            QuestionImageOpener.openStorePage(requireContext(), "com.zalbedex.findthedifference")
        }
    }

    // Helpers
    private fun setRemainingTime(millisUntilFinished: Long) {
        // The milliseconds come from OnTimerTick; formatting is delegated to DeviceInfo with the
        // fragment's context.
        binding.timerText.text = DeviceInfo.formatRemainingTime(context, millisUntilFinished)
    }

    /**
     * This is used only for OnTimerFinished and adds nothing to dismiss().
     */
    private fun dismissDialog() {
        dismiss()
    }
}
