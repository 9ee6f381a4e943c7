/*
 * Shows a loading dialog with a fixed message that closes itself after 30 seconds unless it is
 * dismissed sooner. initViews calls showLoadingMessage, which starts the timer before setting the
 * text. The timer runs in a main-thread scope owned by this fragment, and onDismiss cancels that
 * scope so a pending timeout stops once the dialog closes.
 */
package com.zalbedex.ui.dialogs

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.DialogFragmentLoadingBinding
import com.zalbedex.findthedifference.R
import app.dialog.BaseDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.utils.Logger

class LoadingDialogFragment : BaseDialogFragment<DialogFragmentLoadingBinding>() {

    /**
     * SupervisorJob plus Main runs the timer on the main thread, where dismiss is called; once
     * cancelled, this scope can never launch again.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private fun doWhenTimeout() {
        // Any exception from dismiss is logged instead of thrown, so the timer coroutine ends
        // quietly.
        try {
            dismiss()
        } catch (error: Exception) {
            Logger.logError(error, "LoadingDialogFragment-> doWhenTimeout-> dismiss error: ${error.message}")
        }
    }

    private fun startTimeout() {
        // Fails after onDismiss has cancelled the scope, so no new timer is started then.
        if(scope.isActive) {
            scope.launch {
                // 30_000 ms is 30 seconds.
                delay(30_000)
                Logger.logDebug("LoadingDialogFragment-> TIME OUT")
                doWhenTimeout()
            }
        }
    }

    /**********************************************************************************************/
    /******************************************** Content methods *********************************/
    /**********************************************************************************************/
    override fun initViews() {
        showLoadingMessage()
    }

    private fun showLoadingMessage() {
        startTimeout()
        val message = getString(R.string.loading_dialog_message)
        binding.loadingMessage.setMessages(message)
    }

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> DialogFragmentLoadingBinding {
        return DialogFragmentLoadingBinding::inflate
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Logger.logDebug("LoadingDialogFragment-> onDismiss")
        // Stops a timer still waiting in delay, so it never calls dismiss on a dialog already
        // closed.
        scope.cancel()
    }

    /**********************************************************************************************/
    /******************************************** Overriding methods *****************************/
    /**********************************************************************************************/
    override fun getThemeId(): Int {
        return R.style.BaseDialogTheme
    }

    override fun shouldCancel(): Boolean {
        return false
    }

    override fun getWindowSize(): Pair<Int, Int> {
        return Pair(
            /* width = */ ViewGroup.LayoutParams.WRAP_CONTENT,
            /* height = */ ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
