package helpers

import com.zalbedex.enums.ECountAnimAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * What a view model hands on beyond its own screen: coin animations, which the activity
 * collects and plays in its header, and the lucky-wheel spin reminder.
 */
object ViewModelHelper {
    private val coinsAnimations = MutableSharedFlow<Pair<Int, ECountAnimAction>>()
    val coinsAnimationEvents = coinsAnimations.asSharedFlow()

    private var spinReminderEnabled = false
    private val spinReminder = MutableStateFlow(false)
    /** True while a spin reminder is due. */
    val spinReminderDue = spinReminder.asStateFlow()

    fun showCoinsAnimation(scope: CoroutineScope, coins: Int, action: ECountAnimAction) {
        scope.launch { coinsAnimations.emit(coins to action) }
    }

    fun setSpinReminderEnabled(scope: CoroutineScope, enabled: Boolean) {
        spinReminderEnabled = enabled
        if (!enabled) cancelSpinReminder(scope)
    }

    fun scheduleSpinReminder(scope: CoroutineScope) {
        if (spinReminderEnabled) spinReminder.value = true
    }

    fun cancelSpinReminder(scope: CoroutineScope) {
        spinReminder.value = false
    }
}
