/*
 * Shows a dialog listing database types in a RecyclerView. `initViews` builds the adapter, sizes
 * the dialog root to fit every row and asks the view model to load. The observer collects
 * view-model events while resumed: `InitComplete` fills the adapter, and `UpdateLanguage` shuts
 * down ads, stores the new locale and restarts the activity. Row clicks come back through the
 * adapter callback and go on to the view model.
 */
package com.zalbedex.ui.dbType

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import app.adapters.DbTypeAdapter
import app.ui.binding.DialogFragmentChangeDbTypeBinding
import app.dialog.BaseDialogFragment
import com.zalbedex.enums.EDbType
import database.DatabaseManager
import com.zalbedex.managers.adsManager.AdsManager
import com.zalbedex.findthedifference.R
import helpers.LocaleHelper
import helpers.QuestionImageOpener
import javax.inject.Inject
import kotlinx.coroutines.launch

class ChangeDbTypeDialogFragment : BaseDialogFragment<DialogFragmentChangeDbTypeBinding>(), DbTypeAdapter.DbTypeCallback {

    /**
     * Stays null until setupRecyclerView runs, so the safe call at 188 drops data that arrives
     * before then.
     */
    private var dbTypeAdapter: DbTypeAdapter? = null

    @Inject
    lateinit var adsManager: AdsManager

    private val viewModel: ChangeDbTypeDialogFragmentViewModel by viewModels()

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> DialogFragmentChangeDbTypeBinding = DialogFragmentChangeDbTypeBinding::inflate

    override fun initArguments(args: Bundle?) {
    }

    private fun setupRecyclerView() {
        dbTypeAdapter = DbTypeAdapter(this)
        binding.recyclerView.adapter = dbTypeAdapter
        // Scroll state is restored only once the adapter holds items, which here arrive later with
        // InitComplete.
        binding.recyclerView.adapter?.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    override fun initViews() {
        setupRecyclerView()

        val numRows = DatabaseManager.getDbTypes().size

        // Ottieni l'altezza di ciascun elemento dalla risorsa dimen
        val itemHeight = resources.getDimensionPixelSize(R.dimen.db_type_item_height)

        // Calcola l'altezza minima del dialog
        val minDialogHeight = numRows * itemHeight

        binding.root.minHeight = minDialogHeight

        viewModel.init()
    }

    override fun onDbTypeSelected(dbType: EDbType) {

        viewModel.onDbTypeClicked(dbType)
    }

    override fun initObservers() {

        viewLifecycleOwner.lifecycleScope.launch {

            // Collection runs only while the view is resumed; it is cancelled on pause and
            // restarted on the next resume.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {

                viewModel.uiEvents.collect { event ->
                    when (event) {
                        is ChangeDbTypeDialogFragmentViewModel.UiEvent.InitComplete -> {

                            dbTypeAdapter?.setData(event.dbTypes, event.flagsImagesUrl)
                        }

                        is ChangeDbTypeDialogFragmentViewModel.UiEvent.UpdateLanguage -> {

                            // Ads are torn down first, since the activity is restarted below.
                            adsManager.onDestroy()

                            LocaleHelper.setLanguage(requireContext(), event.languageCode)

                            // The restart follows the locale change so that the recreated screens
                            // are built with the new language.
                            QuestionImageOpener.restart(requireActivity())
                        }
                    }
                }
            }
        }
    }
}
