/*
 * Hosts the app's navigation host and turns three event streams into UI work: events from
 * MainActivityViewModel, events posted to MainSharedViewModel, and banner events from AdsManager.
 * The view model picks the start destination. navigateTo installs the graph and reports every
 * destination change back to it, and the resulting OnDestinationChange lets
 * handleNavigationChanged toggle the header and banner container. Finished or unlocked levels and
 * topics become EventDialogData handed to the view model with addEventDialog. A dialog is shown
 * only when the view model emits ShowEventDialog, and each dialog's answer goes back through
 * showNextEventOrAd.
 */
package com.zalbedex.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavDestination
import ads.BannerHelper
import app.analytics.PurchaseManager
import com.zalbedex.base.BaseActivity
import com.zalbedex.customViews.CustomHeaderView
import com.zalbedex.dataClasses.EventDialogData
import app.ui.binding.ActivityMainBinding
import com.zalbedex.enums.EEventDialogType
import com.zalbedex.findthedifference.R
import com.zalbedex.managers.adsManager.AdsManager
import com.zalbedex.ui.main.MainSharedViewModel.SharedEvent
import com.zalbedex.utils.extensions.getNavigationDialogResult
import app.extensions.getUnlockedLevelsMessage
import app.extensions.navigate
import helpers.LocaleHelper
import helpers.QuestionImageOpener
import javax.inject.Inject
import kotlinx.coroutines.launch

class MainActivity : BaseActivity<ActivityMainBinding>() {

    @Inject
    lateinit var purchaseManager: PurchaseManager

    /**
     * AdsManager is attached on InitializeApp and torn down on UpdateLanguage. initAds is called
     * on every destination except splash and the DB type choice, and its banner events fill the
     * collapsible container.
     */
    @Inject
    lateinit var adsManager: AdsManager

    /**
     * Both view models are scoped to this activity. Any fragment that requests MainSharedViewModel
     * at activity scope gets this same instance, which is how its events reach the collector
     * below.
     */
    private val viewModel: MainActivityViewModel by viewModels()
    private val sharedViewModel: MainSharedViewModel by viewModels()

    override val bindingInflater: (LayoutInflater) -> ActivityMainBinding
        get() = ActivityMainBinding::inflate

    override fun onCreateActivity(bundle: Bundle) {
    }

    override fun onSetup() {
        // The view model is added as a lifecycle observer before startApp, and on being added it
        // is brought up to the activity's current lifecycle state.
        lifecycle.addObserver(viewModel)
        viewModel.startApp()
    }

    override fun getHeaderView(): CustomHeaderView = binding.headerView

    override fun getContainerId(): Int = binding.navHostFragment.id

    override fun subscribeToViewModel() {

        //Main view Model

        lifecycleScope.launch {
            // With CREATED, collection runs from creation until destruction, so these events are
            // still handled while the activity is stopped or paused.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.uiEventFlow.collect { event ->
                    when (event) {
                        is MainActivityViewModel.UiEvent.UpdateLanguage -> {
                            adsManager.onDestroy()
                            LocaleHelper.setLanguage(this@MainActivity, event.languageCode)
                            QuestionImageOpener.restart(
                                this@MainActivity
                            )
                        }

                        is MainActivityViewModel.UiEvent.NavigateToStartDestination -> {
                            navigateTo(event.eStartDestination)
                        }

                        is MainActivityViewModel.UiEvent.OnDestinationChange -> {
                            handleNavigationChanged(event.shouldShowAds, event.destination)
                        }

                        is MainActivityViewModel.UiEvent.NavigateToUrlAndCloseApp -> {
                            // finish only marks the activity to close and does not stop this
                            // block, so openUrl still runs with this activity as its context.
                            this@MainActivity.finish()
                            QuestionImageOpener.openUrl(this@MainActivity, event.url)
                        }

                        MainActivityViewModel.UiEvent.InitializeApp -> {
                            // The banner container is given a height up front from the size
                            // BannerHelper.createAdSize returns, converted to pixels. A later
                            // OnBannerHeightMeasured event can overwrite it through
                            // setContainerHeight.
                            adsManager.attach(this@MainActivity, lifecycle)
                            setContainerHeight(
                                BannerHelper.createAdSize(this@MainActivity)
                                    .getHeightInPixels(this@MainActivity)
                            )
                        }

                        is MainActivityViewModel.UiEvent.ShowEventDialog -> {
                            showEventDialog(event.eventDialogData)
                        }

                        MainActivityViewModel.UiEvent.ShowWelcomeDialog -> {
                            // The welcome dialog is reached by a global action, and the current
                            // destination id is passed along to the navigate extension.
                            this@MainActivity.navigate(
                                navHostFragmentId = R.id.nav_host_fragment,
                                destinationActionId = R.id.action_global_welcomeDialogFragment,
                                currentDestinationId = currentDestinationId()
                            )
                        }
                    }
                }
            }
        }

        //Shared view Model

        lifecycleScope.launch {
            // With RESUMED, collection is cancelled on pause and restarted on resume, so shared
            // events are handled only while the activity is in the foreground.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                sharedViewModel.sharedEvents.collect { event ->
                    when (event) {
                        is SharedEvent.ResetState -> {
                            resetState()
                        }

                        is SharedEvent.ShowLevelFinished -> {
                            showLevelFinishedDialog(event.level)
                        }

                        is SharedEvent.ShowTopicFinished -> {
                            showTopicFinishedDialog(event.topicName)
                        }

                        is SharedEvent.ShowNextEventOrAd -> {
                            // A fragment's choice goes to the same view model call that an event
                            // dialog's answer reaches in showEventDialog.
                            viewModel.showNextEventOrAd(event.shouldAvoidInterstitial)
                        }

                         SharedEvent.CheckWelcomeDialog -> {
                            viewModel.checkWelcomeDialog()
                        }

                        is SharedEvent.ShowLevelsUnlocked -> {
                            showLevelUnlockedDialog(event.levels)
                        }

                        is SharedEvent.ShowTopicUnlocked -> {
                            showTopicUnlockedDialog(event.topicName)
                        }

                        else -> {}
                    }
                }
            }
        }

        //Ads manager

        lifecycleScope.launch {
            // Banner events are also collected only while resumed, so views are attached and
            // resized only when the activity is in the foreground.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                adsManager.getBannerEvents().collect { event ->
                    when (event) {
                        is AdsManager.BannerEvent.OnBannerCreated -> {
                            attachView(event.adView)
                        }

                        is AdsManager.BannerEvent.OnBannerHeightMeasured ->
                            setContainerHeight(event.bannerHeight)

                        is AdsManager.BannerEvent.ForceShowBannerContainer ->
                            setContainerVisible(event.shouldShow)

                        else -> {}
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents delivered to an already running activity go to the view model for their extras;
        // super runs first.
        viewModel.handleIntentExtras(intent)
    }

    private fun attachView(view: View) {
        val containerCollapsible = binding.containerCollapsible
        // Android throws IllegalStateException when a view that already has a parent is added
        // elsewhere. A banner view still held by another parent is therefore detached first.
        view.parent?.let {
            (view.parent as ViewGroup).removeView(view)
        }
        containerCollapsible.addView(view)
    }

    private fun handleNavigationChanged(shouldShowAds: Boolean, destination: NavDestination) {

        // Example: mainFragment with shouldShowAds=false starts ads, hides the header and sets the
        // container GONE. Any unlisted destination with shouldShowAds=true shows both the header
        // and the banner. Splash and the DB type choice never show the banner, whatever
        // shouldShowAds says, and never call initAds.
        when (destination.id) {

            R.id.chooseDbTypeFragment -> {
                setHeaderVisible(true)
                setContainerVisible(false)
            }

            R.id.mainFragment -> {
                adsManager.initAds()
                setHeaderVisible(false)
                setContainerVisible(shouldShowAds)
            }

            R.id.splashFragment -> {
                setHeaderVisible(false)
                setContainerVisible(false)
            }

            else -> {
                adsManager.initAds()
                setHeaderVisible(true)
                setContainerVisible(shouldShowAds)
            }
        }

    }

    private fun setContainerHeight(height: Int) {
        // Changing layoutParams in place does not by itself start a layout pass. requestLayout
        // makes the new pixel height take effect.
        binding.containerCollapsible.layoutParams.height = height
        binding.containerCollapsible.requestLayout()
    }

    private fun setContainerVisible(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden container takes no space and the height reserved
        // for the banner is released.
        if (isVisible) {
            binding.containerCollapsible.visibility = View.VISIBLE
        } else {
            binding.containerCollapsible.visibility = View.GONE
        }
    }

    private fun showEventDialog(eventDialogData: EventDialogData) {
        // Receives the dialog's answer once the current destination is resumed again
        getNavigationDialogResult<Boolean>(
            R.id.nav_host_fragment,
            currentDestinationId(),
            "shouldAvoidInterstitial"
        ) { shouldAvoidInterstitial ->
            viewModel.showNextEventOrAd(shouldAvoidInterstitial)
        }
        // The result listener is registered before navigating. The dialog receives its data as the
        // "eventDialogData" argument and answers under the "shouldAvoidInterstitial" key.
        navigate(
            navHostFragmentId = R.id.nav_host_fragment,
            destinationActionId = R.id.action_global_eventDialogFragment,
            currentDestinationId = currentDestinationId(),
            args = bundleOf("eventDialogData" to eventDialogData)
        )
    }

    /**
     * Level dialogs carry a reward of 80, while topic dialogs carry 200.
     */
    private fun showLevelFinishedDialog(levelNum: Int) {
        // levelNum fills the message's format argument. This method only builds data and passes it
        // to addEventDialog, and nothing appears until the view model emits ShowEventDialog.
        val eventDialogData = EventDialogData(
            eventDialogType = EEventDialogType.LEVEL_FINISH,
            title = getString(R.string.level_finished_dialog_title),
            message = getString(R.string.level_finished_dialog_message, levelNum),
            backgroundColor = ContextCompat.getColor(this, R.color.dark_gray),
            rewardAmount = 80
        )
        viewModel.addEventDialog(eventDialogData)
    }

    private fun showLevelUnlockedDialog(level: List<Int>) {
        // The whole list is turned into one message by getUnlockedLevelsMessage, so several levels
        // unlocked in a single event share one dialog.
        val eventDialogData = EventDialogData(
            eventDialogType = EEventDialogType.LEVEL_UNLOCK,
            title = getString(R.string.level_unlocked_dialog_title),
            message = level.getUnlockedLevelsMessage(this),
            backgroundColor = ContextCompat.getColor(this, R.color.dark_gray),
            rewardAmount = 80
        )
        viewModel.addEventDialog(eventDialogData)
    }

    private fun showTopicFinishedDialog(topicName: String) {
        // Same construction as the level builders, with topicName as the format argument of the
        // message.
        val eventDialogData = EventDialogData(
            eventDialogType = EEventDialogType.TOPIC_FINISH,
            title = getString(R.string.topic_finished_dialog_title),
            message = getString(R.string.topic_finished_dialog_message, topicName),
            backgroundColor = ContextCompat.getColor(this, R.color.dark_gray),
            rewardAmount = 200
        )
        viewModel.addEventDialog(eventDialogData)
    }

    private fun showTopicUnlockedDialog(topicName: String) {
        // topicName fills the unlock message. Like the other builders, this method leaves display
        // to the view model.
        val eventDialogData = EventDialogData(
            eventDialogType = EEventDialogType.TOPIC_UNLOCK,
            title = getString(R.string.topic_unlocked_dialog_title),
            message = getString(R.string.topic_unlocked_dialog_message, topicName),
            backgroundColor = ContextCompat.getColor(this, R.color.dark_gray),
            rewardAmount = 200
        )
        viewModel.addEventDialog(eventDialogData)
    }

    private fun navigateTo(startDestination: MainActivityViewModel.StartDestination) {
        val navHostFragment =
            getNavHostFragment().navController
        // A fresh graph is inflated on each call, and its start destination is set before
        // setGraph, since setGraph navigates to the graph's start destination.
        val graph = navHostFragment.navInflater.inflate(R.navigation.nav_main)
        // For any other StartDestination value no graph is installed, and only the listener below
        // is added.
        when (startDestination) {
            MainActivityViewModel.StartDestination.SPLASH -> {
                graph.setStartDestination(R.id.splashFragment)
                navHostFragment.setGraph(graph, null)
            }

            MainActivityViewModel.StartDestination.CHOOSE_DB_TYPE -> {
                graph.setStartDestination(R.id.chooseDbTypeFragment)
                navHostFragment.setGraph(graph, null)
            }

            else -> {}
        }
        // The listener is added on every call, whichever branch ran. NavController invokes a new
        // listener at once if a current destination exists, so the view model also learns about
        // the start destination.
        navHostFragment.addOnDestinationChangedListener { _, destination, _ ->
            viewModel.onDestinationChanged(destination)
        }
    }

    private fun resetState() {
    }
}
