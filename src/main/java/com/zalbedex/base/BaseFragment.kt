/*
 * Shared base for every screen. It is injected through Hilt's fragment component manager once per
 * instance on attach and builds view models through Hilt's factory. onCreateView inflates the
 * subclass binding; onViewCreated then registers the alert dialog result listener before calling
 * initViews and subscribeToViewModel. On each resume it pushes its header item and coin total to
 * the activity's shared view model. While resumed it reacts to interstitial-closed and
 * extra-coin-reward ad events and to the premium dialog request from its own view model.
 */
package com.zalbedex.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import app.analytics.PurchaseManager
import app.extensions.navigateSafeById
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.dataClasses.RewardVideoData
import com.zalbedex.di.MembersInjection
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.enums.ERewardedAdType
import com.zalbedex.findthedifference.R
import com.zalbedex.managers.adsManager.AdsManager
import com.zalbedex.ui.dialogs.AlertDialogFragment
import com.zalbedex.ui.dialogs.LoadingDialogFragment
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Base of every screen: inflates its binding, pushes its header to the activity on resume, owns
 * the alert and loading dialogs and the ad events every screen reacts to. Subclasses override
 * the same hooks: getBindingInflater, getFragmentId, getHeaderItem, initViews,
 * subscribeToViewModel (calling super), onAlertDialogPositiveClicked, onNegativeDialogResult.
 */
abstract class BaseFragment<VB : ViewBinding> : Fragment(), GeneratedComponentManager<Any> {

    /**
     * Filled in during onAttach by injectIfNeeded. The field is not usable before the fragment is
     * attached.
     */
    @Inject
    lateinit var adsManager: AdsManager

    @Inject
    lateinit var purchaseManager: PurchaseManager

    /**
     * Non-null only between onCreateView and onDestroyView. Reading binding outside that window
     * throws a NullPointerException.
     */
    private var _binding: VB? = null
    protected val binding: VB get() = _binding!!
    /**
     * onAttach can run again for the same instance after a detach, so this flag keeps members from
     * being injected a second time.
     */
    private var injected = false
    private val fragmentComponentManager by lazy { FragmentComponentManager(this) }
    private val fragmentViewModel: BaseFragmentViewModel by viewModels()
    /**
     * Resolved from the activity's ViewModelStore, so it is the same instance the base activity
     * collects header events from.
     */
    private val activitySharedViewModel: BaseActivitySharedViewModel by activityViewModels()

    abstract fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> VB

    /** This screen's destination id, the "current" id every navigateSafe* call checks. */
    abstract fun getFragmentId(): Int

    abstract fun getHeaderItem(): HeaderItem?

    open fun initViews() {}

    open fun onAlertDialogPositiveClicked(dialogType: EAlertDialogType) {}

    open fun onNegativeDialogResult(dialogType: EAlertDialogType) {}

    /**
     * This accessor follows the same rule as binding and throws once the view is destroyed.
     */
    fun requireBinding(): VB = binding

    // Joins the hand-written Hilt components (see com.zalbedex.di.Components) as Hilt's own
    // generated base would: injected once on attach, ViewModels from the Hilt factory.
    override fun generatedComponent(): Any = fragmentComponentManager.generatedComponent()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectIfNeeded()
    }

    /** A navigation/ *FragmentBase copy overrides this with its own injector, so nothing is injected twice. */
    protected open fun injectIfNeeded() {
        if (!injected) {
            injected = true
            (generatedComponent() as MembersInjection).injectMembers(this)
        }
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // The inflater is cloned into Hilt's fragment context wrapper, so views inflated from this
        // screen see that wrapper as their context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = getBindingInflater()(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Alert dialogs are shown on childFragmentManager, so their results arrive here. Binding
        // the listener to viewLifecycleOwner removes it when the view is destroyed. A missing
        // ARG_TYPE fails at the `!!`, and an unknown name fails in valueOf.
        childFragmentManager.setFragmentResultListener(AlertDialogFragment.RESULT_KEY, viewLifecycleOwner) { _, result ->
            val dialogType = EAlertDialogType.valueOf(result.getString(AlertDialogFragment.ARG_TYPE)!!)
            if (result.getBoolean(AlertDialogFragment.RESULT_POSITIVE)) onAlertDialogPositiveClicked(dialogType)
            else onNegativeDialogResult(dialogType)
        }
        // initViews runs before the subscriptions, so collectors can rely on views that are
        // already set up.
        initViews()
        subscribeToViewModel()
    }

    override fun onResume() {
        super.onResume()
        // The header is pushed again on every resume, so returning to a screen restores its own
        // header, including a null item.
        activitySharedViewModel.updateHeader(getHeaderItem())
        activitySharedViewModel.updateHeaderCoinsAmount()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /** Collects what every screen reacts to; subclasses add their own collectors after super. */
    open fun subscribeToViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Ad events are collected only while this screen is resumed, so a screen that is
            // paused or in the back stack does not act on them.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                adsManager.getAdEvents().collect { event ->
                    when (event) {
                        is AdsManager.AdEvent.OnInterstitialAdClosed ->
                            fragmentViewModel.onInterstitialClosed(event.interstitialCount)
                        is AdsManager.AdEvent.OnExtraCoinsRewardedAdClosed ->
                            if (event.isRewarded) fragmentViewModel.rewardCoins(true, event.rewardAmount)
                        else -> {}
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                fragmentViewModel.eventFlow.collect { event ->
                    if (event is BaseFragmentViewModel.UiEvent.ShowPremiumDialog)
                        // The premium purchase flow starts against the hosting activity, with
                        // "interstitial" passed as the source string.
                        purchaseManager.purchasePremium(requireActivity(), "interstitial")
                }
            }
        }
    }

    fun showAlertDialog(
        title: String = "",
        message: String,
        positiveText: String,
        negativeText: String? = null,
        @DrawableRes iconRes: Int = 0,
        dialogType: EAlertDialogType,
        cancelable: Boolean = true
    ) {
        // RESULT_KEY doubles as the fragment tag, and the result comes back through the listener
        // registered in onViewCreated.
        AlertDialogFragment.newInstance(title, message, positiveText, negativeText, iconRes, dialogType, cancelable)
            .show(childFragmentManager, AlertDialogFragment.RESULT_KEY)
    }

    fun showLoadingDialog(isLoading: Boolean) {
        // Looking the dialog up by tag keeps repeated true calls from adding a second dialog. For
        // example, true then true shows one dialog, false dismisses it, and a second false does
        // nothing.
        val shown = childFragmentManager.findFragmentByTag(LOADING_TAG) as LoadingDialogFragment?
        if (isLoading && shown == null) LoadingDialogFragment().show(childFragmentManager, LOADING_TAG)
        if (!isLoading) shown?.dismiss()
    }

    fun showExtraCoinsQuestionAd(adsManager: AdsManager) {
        // The reward amount is EXTRA_COINS, the same 60 coins that the free coins dialog message
        // quotes.
        adsManager.showRewardedAd(
            RewardVideoData(ERewardedAdType.EXTRA_COINS, EXTRA_COINS, "extra_coins_question", "question_extra_coins_video")
        )
    }

    fun showFreeCoinsDialog() {
        // The choice comes back as EAlertDialogType.FREE_COINS, through
        // onAlertDialogPositiveClicked or onNegativeDialogResult.
        showAlertDialog(
            title = getString(R.string.free_coins_dialog_title),
            message = getString(R.string.free_coins_dialog_message, EXTRA_COINS),
            positiveText = getString(R.string.free_coins_dialog_positive),
            negativeText = getString(R.string.free_coins_dialog_negative),
            iconRes = R.drawable.ic_free_coins_dialog,
            dialogType = EAlertDialogType.FREE_COINS
        )
    }

    /**
     * Passes this screen's destination id as the current one that navigateSafeById is given to
     * check.
     */
    fun navigateToFgDialog() = navigateSafeById(R.id.action_global_fgDialogFragment, getFragmentId())

    fun navigateToLuckyWheel() = navigateSafeById(R.id.action_global_luckyWheelFragment, getFragmentId())

    companion object {
        private const val LOADING_TAG = "loading_dialog"
        // Shared by the rewarded ad request and the free coins dialog text, so changing it changes
        // both.
        private const val EXTRA_COINS = 60
    }
}
