/*
 * Shows the topics in a wrapping, centered flexbox grid and hands every user action to
 * TopicsFragmentViewModel. initViews first attaches an empty adapter, then asks the view model to
 * load the list. The view model replies through UI events, collected only while the fragment is
 * resumed; these refill the adapter, navigate, open the unlock dialog or start a purchase. Topic
 * taps arrive through the TopicActionListener callbacks. Positive dialog clicks and completed
 * locked-topic purchases from purchaseManager are passed back to the view model.
 */
package com.zalbedex.ui.topics

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.zalbedex.dataClasses.HeaderItem
import app.ui.binding.FragmentTopicsBinding
import com.zalbedex.db.models.TopicModel
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.topics.TopicsFragmentViewModel.UiEvent
import app.adapters.TopicAdapter
import app.extensions.getTopicItemWidth
import app.extensions.navigateSafeWithDirections
import com.zalbedex.base.BaseFragment
import app.analytics.PurchaseManager.PurchaseEvent
import com.zalbedex.sealedClasses.UIModel
import app.utils.Logger
import kotlinx.coroutines.launch

class TopicsFragment : BaseFragment<FragmentTopicsBinding>(), TopicAdapter.TopicActionListener {

    private val viewModel: TopicsFragmentViewModel by viewModels()

    /**
     * Lives as long as the fragment, not the view. onDestroyView only detaches it, so
     * updateTopicList reattaches the same instance and its items to the next view.
     */
    private var adapter: TopicAdapter? = null

    private fun updateTopicList(
        topics: List<UIModel> = emptyList(),
        dbTypeCode: String = ""
    ) {
        // A new layout manager is built on every call and set on the current RecyclerView, so a
        // recreated view also gets one.
        val flexBoxLayoutManager = FlexboxLayoutManager(context)
        // layout options of the flexbox manager
        flexBoxLayoutManager.setFlexDirection(FlexDirection.ROW)
        flexBoxLayoutManager.setJustifyContent(JustifyContent.CENTER)
        binding.rvTopics.layoutManager = flexBoxLayoutManager

        // The first call only creates and attaches the adapter and ignores topics and dbTypeCode.
        // Items are set only on later calls, so this must run once before any UiEvent.UpdateTopics
        // arrives, or that event's list is dropped.
        if (adapter == null) {
            // Falls back to a width of 0 when the fragment has no context.
            val itemWidth = context?.getTopicItemWidth() ?: 0
            adapter = TopicAdapter(itemWidth, this)
            binding.rvTopics.adapter = adapter
            // With PREVENT_WHEN_EMPTY, restoring the saved scroll state waits until the adapter
            // has items. The saved position therefore survives the empty first attach and is
            // applied after the first list arrives.
            binding.rvTopics.adapter?.stateRestorationPolicy =
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        } else {
            binding.rvTopics.adapter = adapter
            adapter?.setItems(topics, dbTypeCode)
        }
    }

    override fun initViews() {
        // With the default arguments this only creates the adapter, so it must run before initList
        // asks for the list.
        updateTopicList()
        viewModel.initList()
    }

    override fun onAlertDialogPositiveClicked(dialogType: EAlertDialogType) {
        super.onAlertDialogPositiveClicked(dialogType)
        viewModel.onAlertPositiveClicked(dialogType)
    }

    override fun onDestroyView() {
        // Detached before super, while the binding is still usable, so the retained adapter is no
        // longer attached to this view's RecyclerView.
        binding.rvTopics.adapter = null
        super.onDestroyView()
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()

        // UI Events Collector
        lifecycleScope.launch {
            // Collection is cancelled on pause and restarted on each resume, so events are handled
            // only while the fragment is resumed.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.getUiEvent().collect { event ->
                    when (event) {
                        is UiEvent.UpdateTopics -> {
                            updateTopicList(event.topics, event.dbTypeCode)
                        }

                        is UiEvent.NavigateTo -> {
                            navigateSafeWithDirections(event.destination, getFragmentId())
                        }

                        is UiEvent.UnlockTopicDialog -> {
                            showAlertDialog(
                                title = getString(R.string.unlock_topic_dialog_title),
                                message = getString(
                                    R.string.unlock_topic_dialog_message,
                                    event.topicName,
                                    event.price
                                ),
                                positiveText = getString(R.string.unlock_topic_dialog_positive),
                                negativeText = getString(R.string.unlock_topic_dialog_negative),
                                iconRes = R.drawable.ic_lock_unlock_dialog,
                                dialogType = EAlertDialogType.UNLOCK_TOPIC,
                            )
                        }

                        is UiEvent.PurchaseLockedTopic -> {
                            // requireActivity throws when the fragment is detached, but this block
                            // runs only while resumed, so an activity is present.
                            purchaseManager.purchaseLockedTopic(requireActivity(), event.topic)
                        }
                    }
                }
            }
        }

        // PurchaseManager Events Collector
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                purchaseManager.events.collect { event ->
                    Logger.logDebug("TopicsFragment-> purchaseManagerChannel-> event: $event ")
                    // Only a completed locked-topic purchase is acted on; every other purchase
                    // event is logged above and ignored.
                    when (event) {
                        is PurchaseEvent.OnLockedTopicPurchased -> {
                            viewModel.onTopicPurchased(topicModel = event.topic)
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    override fun onTopicOpened(topicModel: TopicModel) {
        viewModel.openTopic(topicModel)
    }

    /**
     * Called by the adapter for a locked topic. The view model decides which event to send back
     * for it.
     */
    override fun onTopicLocked(topicModel: TopicModel) {
        viewModel.showUnlockDialog(topicModel)
    }

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentTopicsBinding {
        return FragmentTopicsBinding::inflate
    }

    override fun getFragmentId(): Int {
        // Also passed to navigateSafeWithDirections as the current destination.
        return R.id.topicsFragment
    }

    override fun getHeaderItem(): HeaderItem {
        return HeaderItem.createSimpleHeaderWithBack(title = getString(R.string.topics))
    }
}
