/*
 * Shows an about screen as a list whose rows come from a view model. `initViews` creates the
 * adapter and hands a formatted version string to the view model. `subscribeToViewModel` collects
 * UI states while the view is resumed and pushes them into the adapter. Row clicks go back to the
 * view model by row type. States that arrive while the adapter is null are dropped by the safe
 * calls.
 */
package com.zalbedex.ui.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import app.adapters.AboutAdapter
import com.zalbedex.base.BaseFragment
import app.ui.binding.FragmentAboutBinding
import app.analytics.DeviceHelper
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.enums.EAboutRowType
import com.zalbedex.findthedifference.R
import javax.inject.Inject
import kotlinx.coroutines.launch

class AboutFragment : BaseFragment<FragmentAboutBinding>(), AboutAdapter.RowClickListener {

    @Inject
    lateinit var helper: DeviceHelper

    /**
     * Nullable so updates that come before `setupRecyclerView` are skipped through `?.` instead of
     * failing.
     */
    private var adapter: AboutAdapter? = null

    private val viewModel: AboutFragmentViewModel by viewModels()

    private fun setupRecyclerView() {
        adapter = AboutAdapter(this)
        binding.recyclerView.adapter = adapter
        // With PREVENT_WHEN_EMPTY, the saved scroll position is held back until the adapter has
        // items, so it is applied after `replaceData` fills the list.
        binding.recyclerView.adapter?.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    override fun initViews() {
        setupRecyclerView()
        val version = getString(R.string.version, "1.2.0", 18)
        viewModel.init(version)
    }

    override fun onRowClick(rowType: EAboutRowType) {
        when (rowType) {
            EAboutRowType.PRIVACY_POLICY -> viewModel.onPrivacyPolicyClicked()
            EAboutRowType.FIREBASE_TOKEN -> viewModel.onFirebaseTokenClicked()
            EAboutRowType.WRITE_US -> viewModel.onWriteUsClicked()
            else -> Unit
        }
    }

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentAboutBinding {
        return FragmentAboutBinding::inflate
    }

    override fun onDestroyView() {
        // Detaching the adapter releases its hold on the destroyed view hierarchy; the `adapter`
        // field itself is kept.
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts each time the view reaches RESUMED and is cancelled when it leaves
            // that state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect { uiState ->
                    when (uiState) {

                        is AboutFragmentViewModel.UiState.InitComplete -> {
                            adapter?.replaceData(uiState.about)
                        }

                        is AboutFragmentViewModel.UiState.UpdateFirebaseToken -> {
                            // Only the token row changes; the rest of the list stays as it is.
                            adapter?.updateFirebaseToken(uiState.firebaseToken)
                        }
                    }
                }
            }
        }
    }

    override fun getFragmentId(): Int {
        return R.id.aboutFragment
    }

    override fun getHeaderItem(): HeaderItem {
        return HeaderItem.createSimpleHeaderWithBack(getString(R.string.about))
    }
}
