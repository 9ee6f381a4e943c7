/*
 * Shows statistics as a list under a simple header with a back action, filling a RecyclerView from
 * the view model's state. initViews creates the adapter before asking the view model to
 * initialise. subscribeToViewModel pushes each loaded state's statistics into that adapter.
 */
package com.zalbedex.ui.settings

import app.adapters.StatisticsAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.zalbedex.base.BaseFragment
import com.zalbedex.dataClasses.HeaderItem
import app.ui.binding.FragmentStatisticsBinding
import com.zalbedex.findthedifference.R
import kotlinx.coroutines.launch

class StatisticsFragment : BaseFragment<FragmentStatisticsBinding>() {

    private val viewModel: StatisticsFragmentViewModel by viewModels()
    
    /**
     * Null until setupRecyclerView runs, so updates arriving earlier are skipped by the safe call.
     */
    private var adapter: StatisticsAdapter? = null

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentStatisticsBinding
        = FragmentStatisticsBinding::inflate

    override fun getFragmentId(): Int
        = R.id.statisticsFragment

    override fun getHeaderItem(): HeaderItem
        = HeaderItem.createSimpleHeaderWithBack(getString(R.string.statistics))

    private fun setupRecyclerView() {
        adapter = StatisticsAdapter()
        binding.recyclerView.adapter = adapter
        // Holds back restoring a saved scroll position until the adapter has items, so it applies
        // once data arrives.
        binding.recyclerView.adapter?.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    override fun initViews() {
        setupRecyclerView()
        viewModel.init()
    }

    override fun onDestroyView() {
        // Detaches the adapter from the RecyclerView before the base implementation runs; the
        // adapter field keeps its instance.
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts each time the view reaches RESUMED and is cancelled when it
            // drops below it.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.state.collect { state ->
                    // Only loaded states update the list
                    if (state is StatisticsFragmentViewModel.UiState.AfterInit) {
                        adapter?.setData(state.statistics)
                    }
                }
            }
        }
    }
}
