/*
 * Shows a welcome dialog that offers a coin reward and hands the claim to its view model. The view
 * model drives the dialog through events instead of the dialog filling its own views.
 * initObservers collects those events: Show fills the message and wires the button, and Dismiss
 * closes the dialog. The events come from a channel, so each one reaches a single active collector
 * once.
 */
package com.zalbedex.ui.dialogs

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.dialog.BaseDialogFragment
import app.ui.binding.DialogFragmentWelcomeBinding
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.dialogs.WelcomeDialogFragmentViewModel.UiEvent
import kotlinx.coroutines.launch
import java.util.Locale

class WelcomeDialogFragment :
    BaseDialogFragment<DialogFragmentWelcomeBinding>() {

    private val viewModel: WelcomeDialogFragmentViewModel by viewModels()

    override fun getBindingInflater() = DialogFragmentWelcomeBinding::inflate
    override fun isTransparentBackground(): Boolean = false
    override fun getThemeId() = R.style.BaseDialogTheme
    override fun getWindowSize(): Pair<Int, Int> = Pair(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    override fun shouldCancel(): Boolean = true
    override fun initViews() {}
    override fun initObservers() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is resumed and is cancelled below that state, so
            // events are handled only while the dialog is on screen.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.eventFlow.collect { event ->
                    when (event) {
                        UiEvent.Dismiss -> dismiss()
                        UiEvent.Show -> setupViews()
                    }
                }
            }
        }
    }

    private fun setupViews() {
        // Locale.ENGLISH keeps the digits the same on every device, and 1000 matches the amount
        // claimReward animates.
        binding.messageText.text = String.format(Locale.ENGLISH, getString(R.string.welcome_dialog_message), 1000)

        binding.confirmButton.setOnClickListener() {
            onConfirmClicked(it)
        }
    }

    private fun onConfirmClicked(v: View) {
        viewModel.claimReward()
    }
}
