/*
 * Fires events from a new coroutine after an optional delay, either into a MutableSharedFlow or
 * into a Channel. The launch helpers return at once and never suspend the caller. Two of them run
 * on Dispatchers.Main, while sendChannelEvent uses the scope's own dispatcher.
 */
package app.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * With no subscribers and no replay, a MutableSharedFlow drops the event. With a full buffer under
 * the default overflow policy, emit suspends until there is room.
 */
suspend fun <T> MutableSharedFlow<T>.emitEvent(event: T) {
    this.emit(event)
}

fun <T> CoroutineScope.launchSharedFlowEvent(
    mutableSharedFlow: MutableSharedFlow<T>,
    event: T,
    delayTimeMills: Long = 0
) {
    this.launch(Dispatchers.Main) {
        delay(delayTimeMills)
        mutableSharedFlow.emitEvent(event)
    }
}

/** The Channel form: sends on Dispatchers.Main after the delay, in the order of the calls. */
fun <T> CoroutineScope.launchSharedFlowEvent(channel: Channel<T>, event: T, delayTimeMills: Long = 0) {
    this.launch(Dispatchers.Main) {
        delay(delayTimeMills)
        channel.send(event)
    }
}

fun <T> CoroutineScope.sendChannelEvent(
    channel: Channel<T>,
    event: T,
    delayTimeMills: Long = 0
) {
    // No dispatcher is given, so the send runs in the scope's context, unlike the Main-bound
    // launchSharedFlowEvent overloads.
    this.launch {
        delay(delayTimeMills)
        channel.send(event)
    }
}
