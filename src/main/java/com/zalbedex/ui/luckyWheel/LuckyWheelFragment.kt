/*
 * Drives a lucky wheel screen. On view setup it asks the view model to initialise; then, while the
 * view is resumed, it collects view model events that fill the wheel, spin it to a target index
 * and refresh the shown spin count. It also collects ad events and passes rewarded ad closes back
 * to the view model. The spin button only asks for a rewarded ad, while the wheel's own listener
 * forwards item selection, spin clicks and passed items to the view model. The wheel gets its data
 * and listener only when InitComplete arrives.
 */
package com.zalbedex.ui.luckyWheel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zalbedex.base.BaseFragment
import app.ui.binding.FragmentLuckyWheelBinding
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.findthedifference.R
import com.zalbedex.managers.adsManager.AdsManager
import kotlinx.coroutines.launch
import luckywheel.LuckyWheelItem
import rubikstudio.library.LuckyWheelView

class LuckyWheelFragment : BaseFragment<FragmentLuckyWheelBinding>() {

    private val viewModel: LuckyWheelFragmentViewModel by viewModels()

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentLuckyWheelBinding =
        FragmentLuckyWheelBinding::inflate
    override fun getFragmentId(): Int = R.id.luckyWheelFragment
    override fun getHeaderItem(): HeaderItem
        {
            return HeaderItem(
                title = getString(R.string.spin_the_wheel)
            )
        }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()
        // repeatOnLifecycle cancels this collection when the view drops below RESUMED and starts a
        // fresh collect on each resume.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.eventFlow.collect { event ->
                    when (event) {
                        is LuckyWheelFragmentViewModel.UiEvent.InitComplete -> {
                            setupWheel(event.luckyWheelItems, event.spinsAmount)
                        }
                        is LuckyWheelFragmentViewModel.UiEvent.OnSpinLuckyWheel -> {
                            applyRound(event.luckyWheelTargetIndex, event.roundsCount)
                            showSpinsAmount(event.spinsAmount)
                        }
                        is LuckyWheelFragmentViewModel.UiEvent.ShowRewardedAd -> {
                            adsManager.showRewardedAd(event.rewardedVideoData)
                        }
                        is LuckyWheelFragmentViewModel.UiEvent.UpdateLuckyWheelSpinLayout -> {
                            showSpinsAmount(event.spinsAmount)
                        }
                    }
                }
            }
        }

        // A separate coroutine lets ad events be collected alongside view model events. Only the
        // lucky wheel rewarded ad close is handled here.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                adsManager.getAdEvents().collect { event ->
                    when (event) {
                        is AdsManager.AdEvent.OnLuckyWheelSpinRewardedAdClosed -> {
                            viewModel.onLuckyWheelRewardedAdClosed(event.isRewarded)
                        }
                        else -> {
                            // no op
                        }
                    }
                }
            }
        }
    }


    private fun setupWheel(items: List<LuckyWheelItem>, spinsAmount: Int){
        // init wheel items
        binding.luckyWheel.setData(items)
        // With touch off, the wheel cannot be turned by dragging; a spin starts only through
        // applyRound.
        binding.luckyWheel.setTouchEnabled(false)

        // init listener
        binding.luckyWheel.setLuckyRoundItemSelectedListener(object : LuckyWheelView.LuckyRoundItemSelectedListener {
            override fun onItemSelected(index: Int) {
                viewModel.onLuckyWheelItemSelected(index)
            }

            override fun onSpinClick(){
                viewModel.onLuckyWheelSpinClicked()
            }

            override fun onItemPassed(count: Int){
                viewModel.playRotationSound()
            }
        })

        // init wheel button
        binding.spinButton.setOnClickListener {
            onWheelClick(it)
        }

        // size and position the center layout once the wheel has been measured
        binding.luckyWheel.doOnPreDraw {
            // doOnPreDraw runs once, just before the next draw, when the wheel's size is known.
            // The center layout gets 30% of each dimension, truncated by toInt: a 600 by 600 wheel
            // gives a 180 by 180 center.
            val wheelH = 0.3 * binding.luckyWheel.luckyWheelWidth
            val wheelV = 0.3 * binding.luckyWheel.luckyWheelHeight
            val constraintSet = ConstraintSet()
            // Cloning the root's current constraints keeps every other view's layout when applyTo
            // runs, so only layout_center's size and top margin change.
            constraintSet.clone(binding.root)
            constraintSet.constrainWidth(
                R.id.layout_center,
                wheelH.toInt()
            )
            constraintSet.constrainHeight(
                R.id.layout_center,
                wheelV.toInt()
            )
            constraintSet.setMargin(R.id.layout_center, ConstraintSet.TOP, binding.luckyWheel.luckyWheelTopMargin)
            constraintSet.applyTo(binding.root)
        }

        showSpinsAmount(spinsAmount)
    }

    /**
     * Keeps the wheel's own spin count and the text label showing the same number.
     */
    private fun showSpinsAmount(spinsAmount: Int) {
        binding.luckyWheel.setSpinsCount(spinsAmount)
        binding.selectedText.text = spinsAmount.toString()
    }

    private fun applyRound(index: Int, round: Int) {
        // The round count is set before the spin starts so that this spin uses it.
        binding.luckyWheel.setRound(round)
        binding.luckyWheel.startLuckyWheelWithTargetIndex(index)
    }

    /**
     * A click does not spin the wheel directly; it asks the view model for a rewarded ad, and any
     * spin comes from later view model events.
     */
    private fun onWheelClick(view: View) {
        viewModel.showRewardedAd()
    }

    override fun initViews() {
        // The result reaches this screen as an InitComplete event, which is handled by setupWheel.
        viewModel.init(requireContext())
    }
}
