package com.zalbedex.ui.market

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.adapters.MarketAdapter
import app.analytics.PurchaseManager.PurchaseEvent
import app.ui.binding.FragmentMarketBinding
import com.zalbedex.base.BaseFragment
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.enums.EIabProduct
import com.zalbedex.enums.EMarketNormalRowType
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.market.MarketFragmentViewModel.MarketEvent
import database.DatabaseManager
import kotlinx.coroutines.launch

/**
 * The coins market: coin packs and premium through PurchaseManager, free coins by rewarded video and the social rows.
 * The base fragment animates the video's coins; the social rows' coins are granted when the player comes back.
 */
class MarketFragment : BaseFragment<FragmentMarketBinding>(), MarketAdapter.MarketCallback {

    private val viewModel: MarketFragmentViewModel by viewModels()
    private val adapter = MarketAdapter(this)

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentMarketBinding = FragmentMarketBinding::inflate

    override fun getFragmentId() = R.id.marketFragment

    override fun getHeaderItem() = HeaderItem.createMarketHeader(getString(R.string.market))

    override fun initViews() {
        binding.recyclerView.adapter = adapter
        viewModel.initViewModel()
    }

    override fun onResume() {
        super.onResume()
        viewModel.grantPendingReward(adapter.getData())
    }

    override fun onNormalRowClick(type: EMarketNormalRowType) =
        viewModel.onNormalRowClicked(type, getString(R.string.whatsapp_share_text, DatabaseManager.getWhatsappShareUrl()))

    override fun onPurchaseClick(product: EIabProduct) {
        if (product == EIabProduct.PREMIUM) purchaseManager.purchasePremium(requireActivity(), "market")
        else viewModel.onRequestPurchaseCoins(product.id)
    }

    override fun onPremiumLongClick() {
        if (DatabaseManager.isLongClickEnabled()) viewModel.onPremiumPurchaseLongClicked(true)
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.marketEvents.collect { event ->
                    when (event) {
                        is MarketEvent.InitComplete -> adapter.setData(event.marketData)
                        is MarketEvent.ShowRewardedAd -> adsManager.showRewardedAd(event.rewardVideoData)
                        is MarketEvent.PurchaseCoins -> purchaseManager.purchaseProduct(requireActivity(), event.productId)
                        is MarketEvent.OnNormalRowRewarded -> adapter.setRowDone(event.marketNormalRowType)
                        MarketEvent.CoinsGranted, MarketEvent.DataReloaded, MarketEvent.RatingRequested -> viewModel.initViewModel()
                        else -> {}
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                purchaseManager.events.collect { event ->
                    when (event) {
                        is PurchaseEvent.OnCoinsPurchased -> viewModel.awardCoins(event.rewardAmount)
                        is PurchaseEvent.OnPremiumPurchased -> viewModel.awardCoins(event.rewardAmount)
                        else -> {}
                    }
                }
            }
        }
    }
}
