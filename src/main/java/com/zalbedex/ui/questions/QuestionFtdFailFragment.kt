/*
 * Shows the fail screen after a find-the-difference question is answered wrongly, and turns
 * view-model events into screen changes. `initViews` asks the view model for `InitComplete`, which
 * carries the "last question or all solved" flag. That event pulses the heart, picks a random fail
 * message and wires the skip and retry buttons. The buttons then call back into the view model,
 * which answers with navigation or back events that this fragment carries out.
 */
package com.zalbedex.ui.questions

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isGone
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.extensions.AnimationUtils
import app.extensions.navigateSafeWithDirections
import app.ui.binding.FragmentQuestionFtdFailBinding
import database.DatabaseManager
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.findthedifference.R
import java.util.Random
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import navigation.QuestionFtdFailFragmentBase

class QuestionFtdFailFragment : QuestionFtdFailFragmentBase<FragmentQuestionFtdFailBinding>() {

    private val viewModel by viewModels<QuestionFtdFailViewModel>()

    override val questionViewModel get() = viewModel

    override fun getFragmentId() = R.id.questionFtdFailFragment

    override fun getHeaderItem() = HeaderItem(backgroundRes = R.drawable.background_black)

    override fun getBindingInflater() = FragmentQuestionFtdFailBinding::inflate

    override fun onCreate(savedInstanceState: Bundle?) {
        // The callback is tied to this fragment's lifecycle and added before `super.onCreate`;
        // while enabled it takes back presses ahead of the activity's default handling.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The callback turns itself off first. When the resulting `BackPressed` event
                // calls `activity?.onBackPressed()`, the dispatcher then skips this callback and
                // does the normal back action, instead of looping back into `emitBackPressed`.
                isEnabled = false
                viewModel.emitBackPressed()
            }
        })
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        viewModel.emitInitComplete()
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()
        viewLifecycleOwner.lifecycleScope.launch {
            // Events are collected only while the view is RESUMED. Collection stops when the view
            // is paused and restarts on resume.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiEvents.collect { event ->
                    when (event) {
                        is QuestionFtdFailViewModel.UiEvent.InitComplete -> {
                            updateFeedback(event.isLastQuestionInLevelOrAllSolved)
                        }
                        is QuestionFtdFailViewModel.UiEvent.NavigateToQuestion -> {
                            navigateSafeWithDirections(event.action, getFragmentId())
                        }

                        QuestionFtdFailViewModel.UiEvent.BackPressed -> {
                            // This is reached both from the back callback and from `nextQuestion`
                            // when no skip is allowed. In the second case the callback may still
                            // be enabled, so it runs once, disables itself and re-emits, and the
                            // second pass does the default back.
                            activity?.onBackPressed()
                        }
                    }
                }
            }
        }
    }

    private fun updateFeedback(isLastQuestionInLevelOrAllSolved: Boolean) {
        binding.apply {
            AnimationUtils.pulse(ivHeart, 0.2f, 1f, 1000, 0)
            val random = Random()
            // `nextInt` needs a positive bound, so `failMessages()` must not be empty.
            val randomIndex = random.nextInt(DatabaseManager.failMessages().size)
            tvEmoji.text = DatabaseManager.failMessages()[randomIndex]

            setupViews(isLastQuestionInLevelOrAllSolved)
        }
    }

    private fun setupViews(isLastQuestionInLevelOrAllSolved: Boolean) {
        binding.apply {
            // When the flag is true the skip option is hidden, so only retry can be pressed.
            layoutSkip.isGone = isLastQuestionInLevelOrAllSolved
            cvSkip.setOnClickListener { viewModel.onNextClicked() }
            cvRetry.setOnClickListener { viewModel.replay() }
        }
    }

}
