/*
 * Shows a wrap-content, cancelable dialog with a transparent background whose content comes only
 * from events emitted by its view model. Each resume notifies the view model, and while the view
 * is resumed the fragment collects events: ShowContent fills in the text, image and button, and
 * Dismiss closes the dialog. Download taps go back to the view model.
 */
package com.zalbedex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.ui.binding.DialogFragmentFgBinding
import com.bumptech.glide.Glide
import com.zalbedex.findthedifference.R
import kotlinx.coroutines.launch
import app.dialog.BaseDialogFragment
import java.util.Locale

class FgDialogFragment : BaseDialogFragment<DialogFragmentFgBinding>() {


    private val viewModel: FgDialogFragmentViewModel by viewModels()


    override fun getWindowSize(): Pair<Int, Int>
        = Pair(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
    
    override fun isTransparentBackground(): Boolean
        = true

    override fun shouldCancel(): Boolean
        = true

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> DialogFragmentFgBinding =
        DialogFragmentFgBinding::inflate

    override fun getThemeId(): Int {
        return R.style.BaseDialogTheme
    }

    override fun initViews() {
    }

    override fun initArguments(args: Bundle?) {
    }

    override fun initObservers() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view leaves RESUMED and restarts on the next resume, so
            // binding updates and dismiss run only while the view is resumed.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is FgDialogFragmentViewModel.UiEvent.ShowContent -> {
                            showDialogContent(event.gameIconImageUrl, event.rewardAmount)
                        }
                        FgDialogFragmentViewModel.UiEvent.Dismiss -> {
                            dismiss()
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    private fun showDialogContent(imageUrl: String, rewardAmount: Int) {
        // Formatting with Locale.ENGLISH keeps the reward number in English digits whatever the
        // device locale.
        val description = getString(R.string.fg_dialog_message)
            .format(Locale.ENGLISH, rewardAmount)

        binding.run {
            tvDescription.text = description

            // setOnClickListener replaces any earlier listener, so repeated ShowContent events do
            // not stack handlers.
            btnDownload.setOnClickListener {
                onButtonClick(it)
            }

            // Binding Glide to the fragment ties the image request to this fragment's lifecycle.
            Glide.with(this@FgDialogFragment)
                .load(imageUrl)
                .into(ivGameIcon)
        }
    }

    private fun onButtonClick(view: View) {
        viewModel.onDownloadClicked()
    }

}
