/*
 * Shows the main screen: user taps go to MainFragmentViewModel, and the events it emits come back
 * here to update the UI. initViews calls viewModel.init(), and its InitComplete event leads to
 * showLuckyWheel, the only place where the lucky wheel layout is made visible and the click
 * listeners are attached. Two collectors run on the view's lifecycle: purchase events while
 * resumed, and view-model actions while started. Each onResume notifies the view model, and a
 * back-press callback registered in onCreate asks for a second press before leaving.
 */
package com.zalbedex.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.view.doOnLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import database.DatabaseManager
import app.extensions.navigateSafeById
import app.extensions.navigateSafeWithDirections
import app.extensions.AnimationUtils
import app.extensions.setOnSafeClickListener
import com.bumptech.glide.Glide
import com.zalbedex.base.BaseFragment
import app.ui.binding.FragmentMainBinding
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.enums.getImageForDbTypeCode
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.main.MainFragmentViewModel.ViewEvent
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import app.analytics.PurchaseManager.PurchaseEvent

@AndroidEntryPoint
class MainFragment : BaseFragment<FragmentMainBinding>() {

    /**
     * viewModels() scopes the view model to this fragment, so it outlives view recreation while
     * the fragment exists.
     */
    private val viewModel: MainFragmentViewModel by viewModels()

    override fun getFragmentId() = R.id.mainFragment

    override fun getHeaderItem(): HeaderItem?
        = null
    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentMainBinding
        = FragmentMainBinding::inflate

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()

        // repeatOnLifecycle cancels this collector when the view drops below RESUMED and starts it
        // again on each resume.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                purchaseManager.events.collect { event ->
                    if (event is PurchaseEvent.OnPremiumPurchased) {
                        viewModel.onPremiumPurchased()
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each ViewEvent maps to one UI action; only InitComplete leads to the reveal and
                // listener wiring in showLuckyWheel.
                viewModel.actionsFlow.collect { event ->
                    when (event) {
                        is ViewEvent.InitComplete -> {
                            showLuckyWheel(event.dbTypeCode, event.flagsImagesUrl)
                        }

                        is ViewEvent.Navigate -> navigateSafeWithDirections(event.action, R.id.mainFragment)
                        is ViewEvent.InitPremiumIcon -> updatePremiumIcon(event.isPremium)
                        ViewEvent.ShowPremiumDialog -> purchaseManager.purchasePremium(
                            requireActivity(),
                            "main_screen"
                        )

                        ViewEvent.OpenMarket -> openMarket()

                        ViewEvent.OpenLuckyWheel -> navigateToLuckyWheel()
                    }
                }
            }
        }
    }

    /**
     * The coins icon and the get-coins layout both call onGetCoinsClicked, and the db-type layout
     * and its icon both call openChangeDbType, so either view in a pair acts the same.
     */
    private fun showLuckyWheel(dbTypeCode: String, flagsImagesUrl: String) {
        updateDbTypeView(dbTypeCode, flagsImagesUrl)

        binding.layoutLuckyWheel.visibility = View.VISIBLE

        binding.layoutLuckyWheel.setOnSafeClickListener { viewModel.onLuckyWheelClicked() }
        binding.ivPremium.setOnSafeClickListener { viewModel.onPremiumClicked() }
        binding.layoutStart.setOnSafeClickListener { viewModel.onStartClicked() }
        binding.ivSettings.setOnSafeClickListener { viewModel.openSettings() }
        binding.layoutGetCoins.setOnSafeClickListener { viewModel.onGetCoinsClicked() }
        binding.ivCoins.setOnSafeClickListener { viewModel.onGetCoinsClicked() }
        binding.layoutChangeDbType.setOnSafeClickListener { viewModel.openChangeDbType() }
        binding.ivDbType.setOnSafeClickListener { viewModel.openChangeDbType() }

        // The long-press listener is attached only when DatabaseManager reports the cheat enabled;
        // otherwise a long press on the coins icon gets no handler here.
        if (DatabaseManager.isCoinsCheatEnabled()) {
            binding.ivCoins.setOnLongClickListener { onCoinsLongClick(it) }
        }
    }

    private fun updateDbTypeView(dbTypeCode: String, flagsImagesUrl: String) {
        // With a count of 1 or less, the switcher and its flag are hidden; with 3, both show, and
        // the flag loads from flagsImagesUrl followed by the image name for dbTypeCode.
        if (DatabaseManager.dbTypeCount() > 1) {
            binding.layoutChangeDbType.visibility = View.VISIBLE
            binding.ivDbType.visibility = View.VISIBLE
            binding.layoutChangeDbType.setText(
                getString(DatabaseManager.category.changeRes)
            )

            Glide.with(requireContext())
                .load(flagsImagesUrl + dbTypeCode.getImageForDbTypeCode())
                .into(binding.ivDbType)

        } else {
            binding.layoutChangeDbType.visibility = View.GONE
            binding.ivDbType.visibility = View.GONE
        }
    }

    private fun updatePremiumIcon(isPremium: Boolean) {
        if (isPremium) {
            // Stops the running premium animation before the icon is hidden.
            binding.ivPremium.clearAnimation()
            binding.ivPremium.setVisibility(View.GONE)
        } else {
            binding.ivPremium.visibility = View.VISIBLE
            val view = binding.ivPremium
            // doOnLayout runs the block once the icon has been laid out, or at once if it already
            // is, so the animation starts on a measured view.
            view.doOnLayout {
                AnimationUtils.playAnimation(binding.ivPremium, R.anim.premium_main_animation)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (activity)?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Toast.makeText(context, getString(R.string.click_again_to_exit_toast_message), Toast.LENGTH_LONG).show()
                // The callback stays off for two seconds, so a second back press within that time exits
                lifecycleScope.launch {
                    // Example: a press at 0 s shows the toast; a press at 1.5 s skips this
                    // callback and goes to the dispatcher's other handlers; a press at 2.5 s shows
                    // the toast again.
                    isEnabled = false
                    delay(2000)
                    isEnabled = true
                }
            }
        })
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including a return from another screen, not only the first
        // one.
        viewModel.onFragmentResumed()
    }

    /** Get coins: the market. */
    private fun openMarket() = navigateSafeById(R.id.action_global_marketFragment, getFragmentId())

    /**
     * Returning true consumes the long press.
     */
    private fun onCoinsLongClick(view: View): Boolean {
        viewModel.onCoinsLongClicked()
        return true
    }

    override fun initViews() {
        // Each new view runs the view model's init again.
        viewModel.init()
    }

}
