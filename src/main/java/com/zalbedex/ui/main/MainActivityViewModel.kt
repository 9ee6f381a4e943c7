/*
 * A ViewModel that picks the app's start screen, acts on notification payloads, and orders queued
 * event dialogs against interstitial ads. It sends one-shot UI events through a channel exposed as
 * a flow. startApp first handles arguments left in the saved state, then sends InitializeApp, then
 * chooses a start destination or a language update. Intent extras and saved arguments share one
 * notification handler. Dialogs queued by addEventDialog are shown one per showNextEventOrAd call,
 * and an ad is shown only when the queue is empty and no skip is pending.
 */
package com.zalbedex.ui.main

import android.app.Application
import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.FloatingWindow
import androidx.navigation.NavDestination
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.EventDialogData
import com.zalbedex.enums.ECountAnimAction
import com.zalbedex.enums.ENotificationType
import com.zalbedex.managers.adsManager.AdsManager
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.DeviceHelper
import app.analytics.SoundManager
import app.extensions.sendChannelEvent
import app.utils.DeviceInfo
import database.DatabaseManager
import validation.DbTypeValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class MainActivityViewModel(
    private val application: Application,
    dataSyncManager: DataSyncManager,
    private val soundManager: SoundManager,
    private val savedStateHandle: SavedStateHandle,
    private val adsManager: AdsManager,
    private val utilsManager: DeviceHelper,
    private val analyticsEventsManager: AnalyticsEventsManager,
) : BaseViewModel(dataSyncManager), DefaultLifecycleObserver {

    /**
     * receiveAsFlow gives each event to a single collector, so an event is consumed once and is
     * not replayed to later collectors.
     */
    private val uiEventChannel = Channel<UiEvent>()
    val uiEventFlow = uiEventChannel.receiveAsFlow()

    /**
     * A sticky flag: a call that asks to skip sets it, calls that show queued dialogs keep it, and
     * only a call that finds the queue empty clears it in place of one ad.
     */
    private var skipAds = false

    /**
     * Used first in, first out: dialogs are read with first() and dropped with removeAt(0).
     */
    private val eventDialogQueue = ArrayList<EventDialogData>()

    /**
     * Removing the keys after reading them means a later call reads nulls and does nothing, so a
     * saved notification reward is granted only once.
     */
    private fun consumeSavedArguments() {
        val type = savedStateHandle.get<String>("type")
        val data = savedStateHandle.get<String>("data")

        savedStateHandle.remove<String>("type")
        savedStateHandle.remove<String>("data")

        checkNotificationAfterBundleDataRetrieved(type = type, data = data)
    }

    // lifecycle
    override fun onCreate(owner: LifecycleOwner) {}
    override fun onStart(owner: LifecycleOwner) {}
    override fun onStop(owner: LifecycleOwner) {}
    override fun onResume(owner: LifecycleOwner) {}
    override fun onPause(owner: LifecycleOwner) {}
    override fun onDestroy(owner: LifecycleOwner) {}


    /**
     * The saved arguments are handled before InitializeApp is sent, and the start-destination
     * choice runs last in its own coroutine.
     */
    fun startApp() {
        consumeSavedArguments()
        viewModelScope.sendChannelEvent(uiEventChannel, UiEvent.InitializeApp)
        initGameStart()
    }

    fun onDestinationChanged(destination: NavDestination) {

        // No event is sent for floating destinations such as dialogs.
        if (destination is FloatingWindow) return

        viewModelScope.launch(Dispatchers.Default) {
            // The ads check runs on the Default dispatcher, and its result travels with the
            // destination in the event.
            val shouldShowAds = dataSyncManager.shouldShowAds()
            sendChannelEvent(
                uiEventChannel,
                UiEvent.OnDestinationChange(shouldShowAds, destination)
            )
        }
    }

    fun handleIntentExtras(intent: Intent?) {
        // A null intent is ignored. Missing extras give a null type, which the handler then drops.
        if (intent == null) return
        val type = intent.extras?.getString("type")
        val data = intent.extras?.getString("data")
        checkNotificationAfterBundleDataRetrieved(type = type, data = data)
    }

    fun showNextEventOrAd(skipInterstitialAd: Boolean) {
        // Passing false never clears a pending skip. Example with two dialogs queued: call(true)
        // shows dialog 1 and sets the flag; call(false) shows dialog 2; call(false) finds the
        // queue empty and clears the flag with no ad; the next call(false) shows an ad.
        if (skipInterstitialAd) skipAds = skipInterstitialAd
        if (eventDialogQueue.isEmpty()) {
            if (skipAds) {
                skipAds = false
            } else {
                adsManager.showInterstitialAd()
            }
        } else {
            // Paid as it shows, as the welcome bonus is; its Collect counts the coins up
            val rewardAmount = eventDialogQueue.first().rewardAmount
            // The credit is launched on IO and is not awaited, so the dialog event can be sent
            // before the coins are stored.
            viewModelScope.launch(Dispatchers.IO) { dataSyncManager.increaseCoinsAmount(rewardAmount) }
            viewModelScope.sendChannelEvent(
                uiEventChannel,
                UiEvent.ShowEventDialog(eventDialogQueue.first())
            )
            // The head is removed only after it was read twice, so the reward and the dialog refer
            // to the same entry.
            eventDialogQueue.removeAt(0)
        }
    }

    private fun checkNotificationAfterBundleDataRetrieved(type: String?, data: String?) {
        viewModelScope.launch(Dispatchers.Default) {
            // A null type ends the coroutine. A type that matches no branch does nothing.
            when (type ?: return@launch) {
                ENotificationType.COINS.value -> {
                    // Zero grants nothing, and null data also grants nothing because null passes
                    // takeIf but ?.let then skips it. Data "250" plays the sound, credits 250,
                    // logs 250 and animates a 250 increase.
                    data?.toInt().takeIf { it != 0 }?.let { coinsAmount ->
                        soundManager.playSound("reward")

                        dataSyncManager.increaseCoinsAmount(coinsAmount)

                        analyticsEventsManager.logEarnVirtualCurrency(
                            "push_notification",
                            coinsAmount
                        )

                        sendShowCoinsAnimationEvent(coinsAmount, ECountAnimAction.INCREASE)
                    }
                }

                ENotificationType.DAILY.value -> {
                    analyticsEventsManager.logNotification("daily_notification_question_clicked")
                }

                ENotificationType.WEB.value -> {
                    // A WEB notification without data is dropped.
                    data?.let {
                        sendChannelEvent(
                            uiEventChannel,
                            UiEvent.NavigateToUrlAndCloseApp(data)
                        )
                    }
                }
            }
        }
    }

    private fun initGameStart() {
        viewModelScope.launch(Dispatchers.Default) {
            // A valid syncId goes straight to splash. An invalid one stores the current db type
            // code and asks for a language update instead of navigating.
            if (syncId.isNotEmpty()) {
                if (!DbTypeValidator.isValid(syncId)) {
                    val current = DatabaseManager.currentDbType()
                    dataSyncManager.setDbTypeCode(current.code)
                    sendChannelEvent(
                        uiEventChannel,
                        UiEvent.UpdateLanguage(DatabaseManager.currentDbType().languageCode)
                    )
                } else {
                    sendChannelEvent(
                        uiEventChannel,
                        UiEvent.NavigateToStartDestination(StartDestination.SPLASH)
                    )
                }
            } else {
                // With more than one db type, the user chooses one before splash.
                if (DatabaseManager.dbTypeCount() > 1) {
                    sendChannelEvent(
                        uiEventChannel,
                        UiEvent.NavigateToStartDestination(StartDestination.CHOOSE_DB_TYPE)
                    )
                } else {
                    val only = DatabaseManager.currentDbType()
                    // With a single type, its code is stored either way. Splash follows if it is a
                    // locale type or its language matches the device; otherwise a language update
                    // is requested.
                    if (only.isLocale || only.languageCode == DeviceInfo.getLanguageCode()) {
                        dataSyncManager.setDbTypeCode(only.code)
                        sendChannelEvent(
                            uiEventChannel,
                            UiEvent.NavigateToStartDestination(StartDestination.SPLASH)
                        )
                    } else {
                        dataSyncManager.setDbTypeCode(only.code)
                        sendChannelEvent(
                            uiEventChannel,
                            UiEvent.UpdateLanguage(DatabaseManager.currentDbType().languageCode)
                        )
                    }
                }
            }
        }
    }

    fun addEventDialog(eventDialogData: EventDialogData) {
        eventDialogQueue.add(eventDialogData)
    }

    fun checkWelcomeDialog() {
        viewModelScope.launch(Dispatchers.Default) {
            if (!dataSyncManager.shouldShowWelcome()) return@launch
            // The 1000 coins are credited before the flag is cleared, and the dialog event is sent
            // only after both steps.
            dataSyncManager.increaseCoinsAmount(1000)
            dataSyncManager.storeShouldShowWelcome(false)
            sendChannelEvent(uiEventChannel, UiEvent.ShowWelcomeDialog)
        }
    }

    enum class StartDestination {
        SPLASH, CHOOSE_DB_TYPE
    }

    /**
     * Sealed, so collectors can handle every event in an exhaustive when.
     */
    sealed class UiEvent {
        object InitializeApp : UiEvent()
        data class NavigateToStartDestination(val eStartDestination: StartDestination) : UiEvent()
        data class OnDestinationChange(val shouldShowAds: Boolean, val destination: NavDestination) : UiEvent()
        data class NavigateToUrlAndCloseApp(val url: String) : UiEvent()
        object ShowWelcomeDialog : UiEvent()
        data class UpdateLanguage(val languageCode: String) : UiEvent()
        data class ShowEventDialog(val eventDialogData: EventDialogData) : UiEvent()
    }
}
