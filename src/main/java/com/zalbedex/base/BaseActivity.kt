/*
 * Wires the activity into hand-built Hilt components: it injects members once a context is
 * available and builds view models through Hilt's factory. onCreate runs a fixed order: inflate
 * and set the binding, call the subclass's onCreateActivity, wire the header callback, then run
 * onSetup and the view-model subscriptions. Two collectors, active only while started, apply
 * shared header events and relay global coin animations. The shared view model is the one
 * fragments obtain with activityViewModels, so header changes from the screens arrive here.
 */
package com.zalbedex.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBinding
import app.extensions.navigate
import com.zalbedex.customViews.CustomHeaderView
import com.zalbedex.di.MembersInjection
import com.zalbedex.enums.ECountAnimAction
import com.zalbedex.findthedifference.R
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import helpers.LocaleHelper
import helpers.ViewModelHelper
import kotlinx.coroutines.launch

/**
 * Base of the game's activity: sets its binding as content, keeps the header (content, coins and
 * their animation, back and coins clicks), blocks touches while a screen asks, and counts the
 * game time while resumed. Subclasses give the binding inflater, header view and navigation host.
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity(), GeneratedComponentManagerHolder {

    /**
     * Set only in onCreate, before onCreateActivity runs. Reading it earlier throws an
     * UninitializedPropertyAccessException.
     */
    protected lateinit var binding: VB
    abstract val bindingInflater: (LayoutInflater) -> VB

    private val componentManager by lazy { ActivityComponentManager(this) }
    private val baseViewModel: BaseActivityViewModel by viewModels()
    private val baseSharedViewModel: BaseActivitySharedViewModel by viewModels()

    abstract fun onCreateActivity(bundle: Bundle)
    abstract fun onSetup()
    abstract fun getHeaderView(): CustomHeaderView

    /** The view id of the navigation host. */
    abstract fun getContainerId(): Int
    abstract fun subscribeToViewModel()

    // Joins the hand-written Hilt components (see com.zalbedex.di.Components).
    init {
        // The listener runs when the activity gets its context, before the rest of onCreate.
        // Injected members are therefore ready before the binding and the subclass hooks run.
        addOnContextAvailableListener { (generatedComponent() as MembersInjection).injectMembers(this) }
    }

    override fun componentManager() = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * View models requested through viewModels() are built by Hilt's activity factory, which wraps
     * the default factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    override fun attachBaseContext(newBase: Context) {
        // The context returned by LocaleHelper.onAttach becomes the base context. All resources
        // this activity loads are resolved through it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = bindingInflater(layoutInflater)
        setContentView(binding.root)
        // A null state is replaced by an empty Bundle. Subclasses never receive null, so they
        // cannot use null to tell a fresh start from a restore.
        onCreateActivity(savedInstanceState ?: Bundle())
        // The header callback is set after onCreateActivity, so getHeaderView() may depend on
        // views the subclass prepares there.
        getHeaderView().setCallback(object : CustomHeaderView.HeaderCallback {
            override fun onBackClicked() = onBackPressedDispatcher.onBackPressed()
            // The coins button opens the market through the global action, passing the current
            // destination id as the screen it starts from.
            override fun onCoinsClicked() =
                navigate(getContainerId(), R.id.action_global_marketFragment, currentDestinationId())
        })
        onSetup()
        // Runs after onSetup and before the subclass's own subscriptions, so base header handling
        // is registered first.
        subscribeToBaseViewModels()
        subscribeToViewModel()
    }

    private fun subscribeToBaseViewModels() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Collection stops at onStop and restarts at onStart, so header updates are
                // applied only while the activity is visible.
                baseSharedViewModel.events.collect { event ->
                    when (event) {
                        is BaseActivitySharedViewModel.ViewModelEvent.UpdateHeaderContent -> getHeaderView().bind(event.headerItem)
                        is BaseActivitySharedViewModel.ViewModelEvent.UpdateCoinsAmount -> getHeaderView().setCoins(event.coinsAmount)
                        is BaseActivitySharedViewModel.ViewModelEvent.ShowCoinsAnimation -> {
                            getHeaderView().animateCoins(event.coinsAmount, event.countAnimAction)
                            // The sound plays only for increasing counts; other animation actions
                            // run silently.
                            if (event.countAnimAction == ECountAnimAction.INCREASE) baseViewModel.playCoinsIncreaseSound()
                        }
                        is BaseActivitySharedViewModel.ViewModelEvent.BlockScreen -> baseViewModel.setBlockScreen(event.isBlocked)
                    }
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Global coin animation requests are passed into the shared view model instead of
                // reaching the header directly.
                ViewModelHelper.coinsAnimationEvents.collect { (amount, action) ->
                    baseSharedViewModel.showCoinsAnimation(amount, action)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Together with stopTimer in onPause, this keeps the game timer running only while the
        // activity is in the foreground.
        baseViewModel.startTimer()
    }

    override fun onPause() {
        super.onPause()
        baseViewModel.stopTimer()
    }

    /** While a screen blocks the screen, touches reach no view. */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean =
        if (baseViewModel.isBlockScreen()) true else super.dispatchTouchEvent(ev)

    /**
     * The cast throws if no NavHostFragment sits under getContainerId().
     */
    protected fun getNavHostFragment(): NavHostFragment =
        supportFragmentManager.findFragmentById(getContainerId()) as NavHostFragment

    /**
     * Returns 0 when the nav controller has no current destination yet.
     */
    protected fun currentDestinationId(): Int = getNavHostFragment().navController.currentDestination?.id ?: 0

    protected fun setHeaderVisible(visible: Boolean) {
        getHeaderView().isVisible = visible
    }
}
