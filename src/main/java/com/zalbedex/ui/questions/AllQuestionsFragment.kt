/*
 * Shows a level's questions in a wrapping grid and acts on one-shot events from
 * AllQuestionsFragmentViewModel. initViews installs an empty adapter and asks the view model to
 * load. subscribeToViewModel then collects uiEvents and turns each one into a list update, a
 * navigation, a retry dialog or a tutorial finger move. Question taps, confirmed dialogs and
 * scrolling go back to the view model, which decides what happens next. The adapter lives in the
 * fragment, so it outlives a destroyed view, but it is detached from the RecyclerView in
 * onDestroyView.
 */
package com.zalbedex.ui.questions

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.zalbedex.dataClasses.HeaderItem
import app.ui.binding.FragmentAllQuestionsBinding
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.enums.ETopicType
import com.zalbedex.findthedifference.R
import app.adapters.QuestionAdapter
import app.extensions.navigateSafeWithDirections
import app.extensions.getAllQuestionsItemWidth
import app.utils.TutorialViews
import navigation.AllQuestionsFragmentArgs
import navigation.AllQuestionsFragmentBase
import com.zalbedex.sealedClasses.UIModel
import kotlinx.coroutines.launch

class AllQuestionsFragment : AllQuestionsFragmentBase<FragmentAllQuestionsBinding>(),
    QuestionAdapter.QuestionClickCallback {

    private val args by navArgs<AllQuestionsFragmentArgs>()

    private val viewModel by viewModels<AllQuestionsFragmentViewModel>()

    /**
     * Held at fragment level, so it outlives the view; setupAdapter uses null to tell the first
     * call from later ones.
     */
    private var adapter: QuestionAdapter? = null
    /**
     * Set only once setupScrollTutorial has run; until then, ShowFinger events do nothing.
     */
    private var fingerView: ImageView? = null

    override fun getFragmentId() = R.id.allQuestionsFragment

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentAllQuestionsBinding
        = FragmentAllQuestionsBinding::inflate


    override fun initViews() {
        // On the first call this only creates and attaches the adapter, and the empty list is not
        // submitted; items arrive later through ShowQuestions.
        setupAdapter(listOf(), "", ETopicType.TYPE_NORMAL)
        viewModel.loadData()
    }

    override fun getHeaderItem(): HeaderItem {
        val levelNum = getString(R.string.level, args.questionArgs.levelNum)
        // With a topic title, the level text becomes the subtitle; without one, the level text is
        // the title of a header with a back action.
        return if (args.questionArgs.topicTitle.isNotEmpty()) {
            HeaderItem.createSimpleHeaderWithSubTitle(
                title = args.questionArgs.topicTitle,
                subTitle = levelNum
            )
        } else {
            HeaderItem.createSimpleHeaderWithBack(
                title = levelNum
            )
        }
    }

    override fun onAlertDialogPositiveClicked(dialogType: EAlertDialogType) {
        super.onAlertDialogPositiveClicked(dialogType)
        viewModel.onDialogClicked(dialogType)
    }

    override fun onQuestionClick(
        questionModel: QuestionModel,
        position: Int,
        count: Int
    ) {
        viewModel.onQuestionClicked(questionModel, position, count)
    }

    override fun onDestroyView() {
        // Drops the RecyclerView's reference to the fragment-held adapter so the old view
        // hierarchy is not kept alive by it.
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below RESUMED and starts again on
            // return, so events are handled only while the screen is in front.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiEvents.collect { event ->
                    when (event) {
                        is AllQuestionsFragmentViewModel.UiEvent.ShowQuestions -> {
                            submitQuestions(
                                event.questions,
                                event.topicTitle,
                                event.topicType,
                                event.showTutorial
                            )
                        }

                        is AllQuestionsFragmentViewModel.UiEvent.Navigate -> {
                            navigateSafeWithDirections(event.value, getFragmentId())
                        }

                        AllQuestionsFragmentViewModel.UiEvent.ShowRetryDialog -> {
                            showAlertDialog(
                                title = getString(R.string.retry_question_dialog_title),
                                message = getString(R.string.retry_question_dialog_message),
                                positiveText = getString(R.string.retry_question_dialog_positive),
                                negativeText = getString(R.string.retry_question_dialog_negative),
                                dialogType = EAlertDialogType.RETRY_QUESTION_FTD
                            )
                        }

                        AllQuestionsFragmentViewModel.UiEvent.ShowFinger -> {
                            // Points the tutorial finger at the first item of the list
                            fingerView?.let { view ->
                                val viewHolder = binding.recyclerView.findViewHolderForAdapterPosition(0)
                                TutorialViews.moveFingerToItem(
                                    binding.root,
                                    view,
                                    viewHolder
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    private fun submitQuestions(
        questions: List<UIModel>,
        topicTitle: String,
        topicType: ETopicType,
        showTutorial: Boolean
    ) {
        setupAdapter(questions, topicTitle, topicType)
        if (showTutorial) {
            setupScrollTutorial()
        }
    }

    private fun setupAdapter(list: List<UIModel>, topicTitle: String, topicType: ETopicType) {
        // A new layout manager is built on every call: items flow in rows that wrap and are
        // aligned to the start.
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        binding.recyclerView.layoutManager = layoutManager

        if (adapter == null) {
            // If the fragment has no context, cells get width 0.
            val cellWidth = context?.getAllQuestionsItemWidth() ?: 0
            adapter = QuestionAdapter(
                cellWidth = cellWidth,
                callback = this
            )
            binding.recyclerView.adapter = adapter
            // Restoring saved scroll state waits until the adapter has items, so the empty first
            // list cannot use up the saved position.
            adapter?.stateRestorationPolicy =
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        } else {
            // Re-attached because onDestroyView clears it when the view is recreated.
            binding.recyclerView.adapter = adapter
            adapter?.submitItems(
                list,
                topicTitle = topicTitle,
                topicType = topicType
            )
        }
    }

    private fun setupScrollTutorial() {
        // Each call adds another finger view to the container and replaces the reference held in
        // fingerView.
        fingerView = TutorialViews.createFingerView(requireContext()).also {
            binding.container.addView(it)
        }
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Every scroll step is reported, and the view model decides what to do with it.
                viewModel.onScrolled()
            }
        })
    }
}
