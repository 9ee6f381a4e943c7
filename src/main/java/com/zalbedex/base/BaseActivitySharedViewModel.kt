/*
 * Turns UI requests into events for the view: header content, the coin total, a coin animation and
 * screen blocking. Each call emits one ViewModelEvent on a SharedFlow created with no replay, so a
 * collector that subscribes after an emission never sees it. Coin events first read the current
 * total from DataSyncManager on Dispatchers.Default.
 */
package com.zalbedex.base

import androidx.lifecycle.viewModelScope
import app.analytics.DataSyncManager
import app.extensions.launchSharedFlowEvent
import app.utils.Logger
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.enums.ECountAnimAction
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class BaseActivitySharedViewModel @Inject constructor(dataSyncManager: DataSyncManager) : BaseViewModel(dataSyncManager) {
	/**
	 * Each subclass is one kind of view update. A null headerItem is passed on unchanged.
	 */
	sealed class ViewModelEvent {
		data class UpdateHeaderContent(val headerItem : HeaderItem?) : ViewModelEvent()
		data class UpdateCoinsAmount(val coinsAmount : Int) : ViewModelEvent()
		/**
		 * amount and countAnimAction come from the caller as given, while coinsAmount is the
		 * stored total read when the event is built.
		 */
		data class ShowCoinsAnimation(val amount: Int, val countAnimAction: ECountAnimAction, val coinsAmount : Int) : ViewModelEvent()
		data class BlockScreen(val isBlocked: Boolean) : ViewModelEvent()
	}

	private val _events = MutableSharedFlow<ViewModelEvent>() // private mutable shared flow
	val events = _events.asSharedFlow() // publicly exposed as read-only shared flow

	fun updateHeader(item: HeaderItem?) {
		Logger.logDebug(BaseActivitySharedViewModel::class.java.simpleName + "-> updateHeader: " + item)

		viewModelScope.launchSharedFlowEvent(_events, ViewModelEvent.UpdateHeaderContent(item))
	}

	fun blockScreen(blockScreen : Boolean) {
		Logger.logDebug(BaseActivitySharedViewModel::class.java.simpleName + "-> blockScreen: " + blockScreen)

		viewModelScope.launchSharedFlowEvent(_events, ViewModelEvent.BlockScreen(blockScreen))
	}

	/**
	 * The total is read inside the coroutine, so it reflects storage when the coroutine runs, not
	 * when this method was called.
	 */
	fun showCoinsAnimation(amount: Int, countAnimAction: ECountAnimAction) {
		viewModelScope.launch(Dispatchers.Default) {
			val coinsAmount = dataSyncManager.getCoinsAmount()

			launchSharedFlowEvent(_events, ViewModelEvent.ShowCoinsAnimation(amount, countAnimAction, coinsAmount))
		}
	}

	fun updateHeaderCoinsAmount() {
		viewModelScope.launch(Dispatchers.Default) {
			val coinsAmount = dataSyncManager.getCoinsAmount()

			launchSharedFlowEvent(_events, ViewModelEvent.UpdateCoinsAmount(coinsAmount))
		}
	}
}
