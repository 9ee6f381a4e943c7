/*
 * Shows a cancelable, wrap-content dialog asking whether to spin the lucky wheel, driven entirely
 * by one-shot events from its view model. The view model sends Reset on creation, which wires the
 * buttons; clicks go back to the view model, which answers with Dismiss or Spin. Spin navigates to
 * the wheel screen.
 */
package com.zalbedex.ui.luckyWheel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.dialog.BaseDialogFragment
import app.ui.binding.DialogFragmentLuckyWheelBinding
import com.zalbedex.findthedifference.R
import app.extensions.navigateSafeById
import app.extensions.setOnSafeClickListener
import kotlinx.coroutines.launch

class LuckyWheelDialogFragment : BaseDialogFragment<DialogFragmentLuckyWheelBinding>() {

    private val viewModel: LuckyWheelDialogViewModel by viewModels()

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> DialogFragmentLuckyWheelBinding
        = DialogFragmentLuckyWheelBinding::inflate

    override fun getWindowSize(): Pair<Int, Int> {
        // Set the dialog width and height
        return Pair(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun getThemeId() = R.style.BaseDialogTheme

    override fun shouldCancel(): Boolean = true


    override fun initArguments(args: Bundle?) {}

    override fun initViews() {}

    override fun initObservers() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is RESUMED; it is cancelled below that state and
            // started again on each resume.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.getEvents().collect {
                    when (it) {

                        // This class sets no click listeners until Reset arrives, so the buttons
                        // are wired only once the view is collecting.
                        LuckyWheelDialogViewModel.UiEvent.Reset -> bindButtons()

                        LuckyWheelDialogViewModel.UiEvent.Dismiss -> dismiss()

                        // The wheel replaces the dialog (a screen closes the dialogs above it).
                        LuckyWheelDialogViewModel.UiEvent.Spin ->
                            navigateSafeById(R.id.action_global_luckyWheelFragment, R.id.luckyWheelDialogFragment)
                    }
                }
            }
        }
    }

    /**
     * Both buttons only forward to the view model; the dialog reacts to the outcome through the
     * event stream, not here.
     */
    private fun bindButtons() {
        binding.tvPositive.setOnSafeClickListener { viewModel.onPositiveClick() }
        binding.tvNegative.setOnSafeClickListener { viewModel.onNegativeClick() }
    }
}
