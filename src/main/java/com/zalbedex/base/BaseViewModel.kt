/*
 * A base view model that hands spin reminders and coin animations to ViewModelHelper with its own
 * viewModelScope, and exposes the data manager's db type code under several names.
 * checkSpinTheWheelDialog decides whether a free lucky-wheel spin is granted now. On a grant it
 * stores the spin time, adds one spin and cancels the pending reminder, while scheduleSpinReminder
 * lets subclasses set one up again.
 */
package com.zalbedex.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalbedex.enums.ECountAnimAction
import app.analytics.DataSyncManager
import helpers.ViewModelHelper
import java.util.Calendar

abstract class BaseViewModel(protected val dataSyncManager: DataSyncManager) : ViewModel() {

    /** The current db type code, which keys every game row. */
    protected val syncId: String get() = dataSyncManager.dbTypeCode

    /**
     * JvmName avoids a JVM signature clash with the getter generated for syncId, which would also
     * compile to getSyncId.
     */
    @JvmName("syncIdOf")
    protected fun getSyncId(): String = syncId

    protected fun getDbTypeCode(): String = syncId

    protected val currentDbKey: String get() = syncId

    protected fun setSpinReminderEnabled(set: Boolean) {
        ViewModelHelper.setSpinReminderEnabled(viewModelScope, set)
    }

    protected fun sendShowCoinsAnimationEvent(
        coins: Int,
        eCountAnimAction: ECountAnimAction,
        showAnimationNow: Boolean = false
    ) {
        // Any coroutine the helper launches in viewModelScope is cancelled when this view model is
        // cleared.
        ViewModelHelper.showCoinsAnimation(viewModelScope, coins, eCountAnimAction)
    }

    private fun cancelSpinReminder() {
        ViewModelHelper.cancelSpinReminder(viewModelScope)
    }

    protected fun scheduleSpinReminder() {
        ViewModelHelper.scheduleSpinReminder(viewModelScope)
    }

    /**
     * Returns true only when a spin is granted now. Both granting paths update the spin date, the
     * spin amount and the reminder in the same order.
     */
    protected suspend fun checkSpinTheWheelDialog(): Boolean {
        return if (!dataSyncManager.hasReceivedFirstFreeSpin()) {
            // Until the first free spin is received, only a solved-questions counter of exactly 1
            // grants it. Any other count returns false and changes nothing.
            if (dataSyncManager.getSolvedQuestionsCounter() == 1) {
                dataSyncManager.storeReceivedFirstFreeSpin(true)
            } else {
                return false
            }
            // On the first grant this records the time that the next-day rule in the else branch
            // measures from.
            dataSyncManager.setLastFreeSpinDate(System.currentTimeMillis())
            dataSyncManager.incrementLuckyWheelSpinAmount()
            cancelSpinReminder()
            return true
        } else {
            // The wheel is offered again once the day after the stored time has started
            val compareCalendar = Calendar.getInstance()
            compareCalendar.timeInMillis = dataSyncManager.getLastFreeSpinDate()

            // For example, a last spin at 15:40 on the 3rd gives a threshold of 00:00:00 on the
            // 4th, so a check at any time after that midnight grants again.
            compareCalendar.add(Calendar.DAY_OF_MONTH, 1)
            compareCalendar[Calendar.HOUR_OF_DAY] = 0
            compareCalendar[Calendar.MINUTE] = 0
            compareCalendar[Calendar.SECOND] = 0
            // Both calendars use the device's default time zone, and after is strict, so the
            // current time must be later than the threshold.
            if (Calendar.getInstance().after(compareCalendar)) {
                dataSyncManager.setLastFreeSpinDate(System.currentTimeMillis())
                dataSyncManager.incrementLuckyWheelSpinAmount()
                cancelSpinReminder()
                return true
            }
            return false
        }
    }
}
