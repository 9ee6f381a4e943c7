/*
 * Splash screen controller that waits for navigation events from SplashFragmentViewModel and
 * either moves the user on or shows a blocking dialog. A forward event carries a target, a topic
 * id, a level number and a list of navigation actions. For the multiple-choice target it first
 * collects a session from the activity-scoped McGameSessionViewModel, and that state decides the
 * route. Failure events show a non-cancelable dialog whose button reruns the init flow, and the
 * must-update dialog sends the user to the store page.
 */
package com.zalbedex.ui.splash

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.extensions.navigateSafeWithDirections
import app.navigation.NavGraphDirections
import app.ui.binding.FragmentSplashBinding
import helpers.QuestionImageOpener
import com.zalbedex.base.BaseFragment
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.dataClasses.NavigateAction
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.levels.McGameSessionViewModel
import com.zalbedex.ui.main.MainSharedViewModel

class SplashFragment : BaseFragment<FragmentSplashBinding>() {
    private val splashViewModel: SplashFragmentViewModel by viewModels()
    private val mainSharedViewModel: MainSharedViewModel by activityViewModels()
    /**
     * Activity-scoped, so a session loaded here is shared with other fragments in the same
     * activity.
     */
    private val mcGameSessionViewModel: McGameSessionViewModel by activityViewModels()

    enum class NavTarget {
        MAIN,
        QUESTION,
        QUESTION_MC,
        QUESTION_FTD
    }

    /**
     * Runs the actions in list order, and an empty list navigates nowhere. Each call passes the
     * action's own current fragment id, so a later action in a chain can start from the
     * destination reached by an earlier one.
     */
    private fun navigateToActions(actions: List<NavigateAction>) {
        for (action: NavigateAction in actions) {
            navigateSafeWithDirections(
                directions = action.navDirections,
                currentFragmentId = action.currentFragmentResId
            )
        }
    }

    // Opens the destination picked by the splash flow, then resets the shared navigation state.
    private suspend fun navigateForward(
        target: NavTarget,
        topicId: Int,
        levelNum: Int,
        actions: List<NavigateAction>
    ) {
        when (target) {
            NavTarget.QUESTION -> navigateToActions(actions)
            NavTarget.QUESTION_FTD -> navigateToActions(actions)
            NavTarget.QUESTION_MC -> {
                // collect suspends until the session flow completes, so the reset below waits for
                // it. State Start goes home, Actions runs the supplied actions, and any other
                // state is ignored.
                mcGameSessionViewModel.loadSession(topicId, levelNum).collect { state ->
                    when (state) {
                        McGameSessionViewModel.State.Start -> navigateToStart()
                        McGameSessionViewModel.State.Actions -> navigateToActions(actions)
                        else -> Unit
                    }
                }
            }
            NavTarget.MAIN -> navigateToStart()
            else -> navigateToStart()
        }
        // Runs after every branch, including the multiple-choice one once its flow ends.
        mainSharedViewModel.resetNavigation()
    }

    private fun navigateToStart() {
        // Uses the splash fragment's own id as the source destination.
        navigateSafeWithDirections(
            directions = NavGraphDirections.toStart(),
            currentFragmentId = this.getFragmentId()
        )
    }

    /**
     * With cancelable false, the only way out is the positive button handled in
     * onAlertDialogPositiveClicked.
     */
    private fun showMustUpdateDialog() {
        this.showAlertDialog(
            message = this.getString(R.string.app_must_update_dialog_message),
            positiveText = this.getString(R.string.app_must_update_dialog_neutral),
            cancelable = false,
            dialogType = EAlertDialogType.APP_MUST_UPDATE
        )
    }

    private fun showNoInternetDialog() {
        this.showAlertDialog(
            message = this.getString(R.string.app_need_internet_connection_on_first_launch_dialog_message),
            positiveText = this.getString(R.string.app_need_internet_connection_on_first_launch_dialog_neutral),
            cancelable = false,
            dialogType = EAlertDialogType.SPLASH_NO_INTERNET
        )
    }

    override fun onAlertDialogPositiveClicked(dialogType: EAlertDialogType) {
        // The base handler runs first, then the dialog type picks the follow-up.
        super.onAlertDialogPositiveClicked(dialogType = dialogType)
        when (dialogType) {
            EAlertDialogType.APP_MUST_UPDATE -> {
                QuestionImageOpener.openStorePage(context = this.requireContext(), appPackage = "com.zalbedex.findthedifference")
                // The store page is opened before the activity restart is requested.
                QuestionImageOpener.restart(activity = this.requireActivity())
            }
            // Retries initialisation, and its result comes back through the same navigationFlow
            // collector.
            EAlertDialogType.SPLASH_NO_INTERNET -> this.splashViewModel.startInitDataFlow()
            else -> Unit
        }
    }

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentSplashBinding {
        return FragmentSplashBinding::inflate
    }

    override fun getFragmentId(): Int = R.id.splashFragment
    override fun getHeaderItem(): HeaderItem? = null

    override fun initViews() {

    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()
        // launchWhenCreated pauses collection while the lifecycle is below CREATED. Because
        // navigateForward suspends, the next event is not handled until it returns.
        this.lifecycleScope.launchWhenCreated {
            splashViewModel.navigationFlow.collect { event ->
                when (event) {
                    is SplashFragmentViewModel.SplashNavigation.NavigateForward ->
                        navigateForward(
                            event.eNavigateTo,
                            event.topicId,
                            event.levelNum,
                            event.navigateActions
                        )

                    SplashFragmentViewModel.SplashNavigation.AppMustUpdate -> showMustUpdateDialog()
                    // DownloadFailed, NoInternet and SplashTimeout all show the same retry dialog.
                    SplashFragmentViewModel.SplashNavigation.DownloadFailed -> showNoInternetDialog()
                    SplashFragmentViewModel.SplashNavigation.NoInternet -> showNoInternetDialog()
                    SplashFragmentViewModel.SplashNavigation.SplashTimeout -> showNoInternetDialog()
                }
            }
        }
    }
}
