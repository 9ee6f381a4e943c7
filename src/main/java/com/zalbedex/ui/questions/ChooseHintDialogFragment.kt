/*
 * Shows the hint choices in a dialog list and sends the picked one back as a fragment result.
 * Setup builds the adapter and asks the view model for rows, and the observer hands those rows to
 * the adapter while the view is resumed. A tapped row is sent under "chooseHintDialogResult"
 * before the dialog is dismissed, and every dismissal also sends
 * "chooseHintDialogDismissedResult".
 */
package com.zalbedex.ui.questions

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.adapters.HintAdapter
import app.extensions.setFragmentResult
import app.ui.binding.DialogFragmentChooseHintBinding
import com.zalbedex.enums.EHint
import com.zalbedex.findthedifference.R
import kotlinx.coroutines.launch
import navigation.ChooseHintDialogFragmentBase

/**
 * Fragment to select a Hint.
 */

class ChooseHintDialogFragment:
    ChooseHintDialogFragmentBase<DialogFragmentChooseHintBinding>(),
    HintAdapter.HintSelectListener {
    private val viewModel:ChooseHintDialogViewModel by viewModels()
    /**
     * Set in setupRecycler and bound to binding.recyclerView; the observer reaches it only through
     * a safe call.
     */
    private var adapter: HintAdapter? = null

    override fun initArguments(bundle: Bundle?) {

    }

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> DialogFragmentChooseHintBinding {
        return DialogFragmentChooseHintBinding::inflate
    }

    override fun getThemeId(): Int {
        return R.style.BaseDialogTheme
    }

    /**
     * Both dimensions wrap the content, so the number of hint rows decides the dialog's height.
     */
    override fun getWindowSize(): Pair<Int, Int> {
        return Pair(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun shouldCancel(): Boolean {
        return true
    }

    override fun isTransparentBackground() = true

    /**
     * Back closes the dialog the same way a cancel does, so onDismiss still sends the dismissed
     * result.
     */
    override fun onBackPressed() {
        dismiss()
    }

    override fun initViews() {
        setupRecycler()
        viewModel.loadHints()
    }

    private fun setupRecycler(){
        adapter = HintAdapter(callback = this)
        binding.recyclerView.adapter = adapter
    }

    /**
     * Called by HintAdapter for a tapped row; the result is set before dismiss so it goes out
     * ahead of the dismissed result.
     */
    override fun onHintSelected(eHint: EHint) {
        setFragmentResult(eHint, "chooseHintDialogResult")
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether by selection, back press or cancel, so a listener for
        // this key cannot tell from it alone whether a hint was chosen.
        setFragmentResult("", "chooseHintDialogDismissedResult")
    }

    override fun initObservers() {
        with(viewLifecycleOwner){
            lifecycleScope.launch {
                // Collection stops when the view drops below RESUMED and restarts on resume.
                viewLifecycleOwner.repeatOnLifecycle(state = Lifecycle.State.RESUMED){
                    viewModel.events.collect {
                        when(it) {
                            is ChooseHintDialogViewModel.UiState.NotifyRecycler -> {
                                // If the adapter is unset, the items are dropped.
                                adapter?.setItems(it.data)
                            }
                        }
                    }
                }
            }
        }
    }
}
