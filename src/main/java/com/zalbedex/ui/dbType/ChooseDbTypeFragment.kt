/*
 * Shows a list of database types in a RecyclerView and passes the user's choices to
 * ChooseDbTypeFragmentViewModel. initViews attaches an empty adapter and asks the view model to
 * load. Events collected while the view is resumed do one of three things: fill the adapter and
 * enable the confirm button, navigate to the splash screen, or switch the app language and
 * restart. The adapter lives in a field that outlasts the view, so it is detached in onDestroyView
 * and attached again on the next updateAdapter call.
 */
package com.zalbedex.ui.dbType

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ChooseDbTypeAdapter
import com.zalbedex.base.BaseFragment
import app.ui.binding.FragmentChooseDbTypeBinding
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.enums.EDbType
import com.zalbedex.findthedifference.R
import database.DatabaseManager
import app.extensions.navigateSafeWithDirections
import kotlinx.coroutines.launch
import com.zalbedex.sealedClasses.UIModel
import helpers.LocaleHelper
import helpers.QuestionImageOpener

class ChooseDbTypeFragment : BaseFragment<FragmentChooseDbTypeBinding>(),
    ChooseDbTypeAdapter.OnDbTypeSelectedListener {

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentChooseDbTypeBinding
        = FragmentChooseDbTypeBinding::inflate

    override fun getFragmentId() = R.id.chooseDbTypeFragment

    /**
     * The title string comes from whichever category DatabaseManager currently holds, so it must
     * be set before this header is built.
     */
    override fun getHeaderItem() = HeaderItem(
        title = getString(DatabaseManager.category.chooseRes),
        shouldShowBack = false,
        shouldShowCoins = false
    )

    private val viewModel: ChooseDbTypeFragmentViewModel by viewModels()

    private var adapter: ChooseDbTypeAdapter? = null

    /**
     * When the view is recreated, the existing adapter is attached again and given these empty
     * defaults until the next ShowDbTypes event arrives.
     */
    private fun updateAdapter(
        items: List<UIModel> = listOf(),
        currentDbTypeCode: String = "",
        flagsImagesUrl: String = ""
    ) {
        if (adapter == null) {
            // The first call only attaches the adapter; items are passed on later calls.
            adapter = ChooseDbTypeAdapter(this)

            requireBinding().recyclerView.adapter = adapter
            // PREVENT_WHEN_EMPTY makes RecyclerView wait until items arrive before restoring the
            // saved scroll position.
            requireBinding().recyclerView.adapter?.stateRestorationPolicy =
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        } else {
            // Attaching again is needed because onDestroyView clears the adapter from the old
            // RecyclerView.
            requireBinding().recyclerView.adapter = adapter

            adapter?.setItems(items, currentDbTypeCode, flagsImagesUrl)
        }
    }

    override fun initViews() {
        updateAdapter()

        viewModel.load()
    }

    override fun onDestroyView() {
        // The adapter field outlives the view, so detaching it here stops the old RecyclerView
        // from staying tied to it.
        requireBinding().recyclerView.adapter = null

        super.onDestroyView()
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view leaves RESUMED and starts again when it returns.
            viewLifecycleOwner.repeatOnLifecycle(
                Lifecycle.State.RESUMED
            ) {
                viewModel.uiEvents.collect { event ->
                    when (event) {
                        is ChooseDbTypeFragmentViewModel.UiEvent.ShowDbTypes -> {
                            updateAdapter(
                                event.items,
                                event.currentDbTypeCode,
                                event.flagsImagesUrl
                            )

                            // The confirm button only responds after the first list has arrived.
                            requireBinding().btnConfirm.setOnClickListener(::onConfirmClicked)
                        }
                        ChooseDbTypeFragmentViewModel.UiEvent.NavigateToNext -> {
                            navigateSafeWithDirections(
                                NavigationActionProvider.actionToSplashFragment(),
                                getFragmentId()
                            )
                        }
                        is ChooseDbTypeFragmentViewModel.UiEvent.UpdateLanguage -> {
                            // The ads manager is shut down before the language switch restarts the
                            // activity.
                            adsManager.onDestroy()

                            LocaleHelper.setLanguage(
                                requireContext(),
                                event.languageCode
                            )

                            QuestionImageOpener.restart(requireActivity())
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    private fun onConfirmClicked(
        view: View
    ) {
        viewModel.confirm()
    }

    /**
     * The adapter reports the tapped type here, and the view model keeps the selection.
     */
    override fun onDbTypeSelected(eDbType: EDbType) {
        viewModel.selectDbType(eDbType)
    }
}
