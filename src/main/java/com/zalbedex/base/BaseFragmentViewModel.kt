/*
 * Turns coin rewards, closed interstitials and dialog dismissals into one-off UiEvent values sent
 * through a single Channel, which the UI reads as eventFlow. Each public method sends on
 * viewModelScope through sendChannelEvent, so the sending is tied to the view model's lifetime,
 * and the premium dialog event carries a price string built from the data manager.
 */
package com.zalbedex.base

import android.app.Application
import androidx.lifecycle.viewModelScope
import app.extensions.formatTwoDecimals
import app.extensions.sendChannelEvent
import app.utils.Logger
import com.zalbedex.enums.ECountAnimAction
import com.zalbedex.enums.EIabProduct
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import app.analytics.DataSyncManager

class BaseFragmentViewModel(
    private val application: Application,
    dataSyncManager: DataSyncManager
) : BaseViewModel(dataSyncManager) {

    /**
     * Because eventFlow comes from receiveAsFlow, each event is delivered to only one collector
     * and consumed once, not broadcast to every collector.
     */
    private val _eventChannel = Channel<UiEvent>()
    val eventFlow = _eventChannel.receiveAsFlow()

    fun rewardCoins(showAnimation: Boolean, coins: Int) {
        if (showAnimation) {
            sendShowCoinsAnimationEvent(coins, ECountAnimAction.INCREASE)
        }
        // CoinsAnimationDone is sent whether or not an animation was requested, so listeners
        // continue even when showAnimation is false.
        viewModelScope.sendChannelEvent(_eventChannel, UiEvent.CoinsAnimationDone)
    }

    /**
     * Offers the premium dialog with its price when the data manager says it is due for this ad count.
     */
    fun onInterstitialClosed(currentAdCount: Int) {
       val shouldShowPremiumDialog = dataSyncManager.isPremiumDialogDue(currentAdCount)
        Logger.logDebug("BaseFragmentViewModel-> onInterstitialClosed-> shouldShowPremiumDialog: $shouldShowPremiumDialog")
        if (shouldShowPremiumDialog) {
            // The price is the two-decimal formatted product price followed directly by the
            // currency text, with no space between them.
            val price = dataSyncManager.getProductPrice(EIabProduct.PREMIUM.id).formatTwoDecimals() +
                    dataSyncManager.getCurrency()
            viewModelScope.sendChannelEvent(_eventChannel, UiEvent.ShowPremiumDialog(price))
        }
    }

    fun dismissDialog() {
        viewModelScope.sendChannelEvent(_eventChannel, UiEvent.DismissDialog)
    }

    /**
     * The fragment side reacts to these events; the objects carry no data, while ShowPremiumDialog
     * holds the ready-to-show price.
     */
    sealed class UiEvent {
        object CoinsAnimationDone : UiEvent()
        object RefreshState : UiEvent()
        data class ShowPremiumDialog(val price:String) : UiEvent()
        object DismissDialog : UiEvent()
    }
}
