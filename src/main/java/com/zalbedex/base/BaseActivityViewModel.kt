/*
 * Keeps per-activity state: a screen-block flag sent to the view as an event, and a play-time
 * timer whose elapsed whole seconds are added to the stored game time. Events pass through a
 * Channel exposed with receiveAsFlow, so each event goes to a single collector.
 */
package com.zalbedex.base

import androidx.lifecycle.viewModelScope
import app.analytics.DataSyncManager
import app.analytics.PurchaseManager
import app.analytics.SoundManager
import app.extensions.sendChannelEvent
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class BaseActivityViewModel @Inject constructor(
	dataSyncManager: DataSyncManager,
	private val soundManager: SoundManager,
	private val purchaseManager: PurchaseManager) : BaseViewModel(dataSyncManager) {

	sealed class ViewModelEvent {
		data class BlockScreen(val isBlocked: Boolean) : ViewModelEvent()
	}

	private val _events = Channel<ViewModelEvent>()
	val events = _events.receiveAsFlow()

	/**
	 * startTime stays 0 until startTimer sets it, and stopTimer measures from whatever value it
	 * holds.
	 */
	private var startTime: Long = 0
	/**
	 * Keeps the last value so isBlockScreen can answer without collecting the event stream.
	 */
	private var blockScreen: Boolean = false

	fun setBlockScreen(blockScreen: Boolean) {
		this.blockScreen = blockScreen
		viewModelScope.sendChannelEvent(_events, ViewModelEvent.BlockScreen(this.blockScreen))
	}

	fun getStartTime(): Long {
		return startTime
	}

	fun startTimer() {
		this.startTime = System.currentTimeMillis()
	}

	fun stopTimer() {
		viewModelScope.launch(Dispatchers.Default) {
			val stopTime = System.currentTimeMillis()
			// toSeconds truncates, so 90,500 ms elapsed adds 90 seconds.
			val gameTime = TimeUnit.MILLISECONDS.toSeconds(stopTime - startTime)
			dataSyncManager.increaseGameTime(gameTime)
		}
	}

    fun isBlockScreen(): Boolean {
        return blockScreen
    }

	fun playCoinsIncreaseSound() {
		soundManager.playSound("coins_increase")
	}
}
