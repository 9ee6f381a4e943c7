/*
 * Adds dialog handling for question screens on top of BaseFragment, covering rating, free coins,
 * the lucky wheel and FG. Subclasses supply questionViewModel. subscribeToViewModel collects its
 * eventFlow and turns each UiEffect into an alert dialog or a navigation call. A press on the
 * dialog's positive button comes back through onAlertDialogPositiveClicked, which dispatches on
 * the EAlertDialogType that was set when the dialog was shown.
 */
package com.zalbedex.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.questions.BaseQuestionViewModel
import kotlinx.coroutines.launch
import helpers.QuestionImageOpener

abstract class BaseQuestionFragment<VB : ViewBinding> : BaseFragment<VB>() {

    /**
     * Each concrete screen decides which question view model backs it. It is read in
     * subscribeToViewModel and on dialog clicks, so it must be ready before either runs.
     */
    abstract val questionViewModel: BaseQuestionViewModel
    
    override fun onAlertDialogPositiveClicked(dialogType: EAlertDialogType) {
        // The base handling runs first, then the question-specific cases below; any type not
        // listed falls to the empty else branch.
        super.onAlertDialogPositiveClicked(dialogType)
        when (dialogType) {
            EAlertDialogType.FREE_COINS -> {
                showExtraCoinsQuestionAd(adsManager)
            }

            EAlertDialogType.RATE_US_FOR_REWARD -> {
                // The boolean separates the reward variant from the plain rating dialog, and the
                // string names the dialog source. The view model is told before the store page
                // opens.
                questionViewModel.onRateUsClicked(true, "rating_for_reward_dialog")
                QuestionImageOpener.openStorePage(
                    requireContext(),
                    "com.zalbedex.findthedifference"
                )
            }

            EAlertDialogType.RATE_US -> {
                questionViewModel.onRateUsClicked(false, "rating_dialog")
                QuestionImageOpener.openStorePage(
                    requireContext(),
                    "com.zalbedex.findthedifference"
                )
            }

            else -> {}
        }
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()
        // Collect Effects (One-off actions)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the fragment is at least RESUMED. It is cancelled when
            // the fragment drops below that state and restarts on return, and the launching scope
            // ends with the view lifecycle.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                questionViewModel.eventFlow.collect { effect ->
                    when (effect) {
                        BaseQuestionViewModel.UiEffect.ShowRatingForRewardDialog -> {
                            // The RATE_US_FOR_REWARD type passed here is what
                            // onAlertDialogPositiveClicked later matches to report a rating made
                            // for a reward.
                            showAlertDialog(
                                title = getString(R.string.rating_for_reward_dialog_title),
                                message = getString(R.string.rating_for_reward_dialog_message, 1000),
                                positiveText = getString(R.string.rating_for_reward_dialog_neutral),
                                iconRes = R.drawable.ic_rating_star_dialog,
                                dialogType = EAlertDialogType.RATE_US_FOR_REWARD
                            )
                        }

                        BaseQuestionViewModel.UiEffect.ShowFreeCoinsDialog -> showFreeCoinsDialog()
                        BaseQuestionViewModel.UiEffect.ShowFgDialog -> navigateToFgDialog()
                        BaseQuestionViewModel.UiEffect.ShowLuckyWheel -> navigateToLuckyWheel()
                        // Unlike the reward dialog, this one also has a negative button and puts
                        // the app name into its message.
                        BaseQuestionViewModel.UiEffect.ShowRatingDialog -> {
                            showAlertDialog(
                                title = getString(R.string.rating_dialog_title),
                                message = getString(R.string.rating_dialog_message, getString(R.string.app_name)),
                                positiveText = getString(R.string.rating_dialog_positive),
                                negativeText = getString(R.string.rating_dialog_negative),
                                iconRes = R.drawable.ic_rating_star_dialog,
                                dialogType = EAlertDialogType.RATE_US,
                            )
                        }
                    }
                }
            }
        }
    }
}
