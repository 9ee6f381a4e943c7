/*
 * Wraps the Play Billing client to sell in-app products and apply their rewards. initializeBilling
 * connects the client, and a successful setup starts three jobs: one loads product details and
 * caches prices, one restores owned non-consumables, and one retries consuming past consumables.
 * The public purchase methods record what is being bought (pending level, topic or premium type)
 * and launch the billing flow. Results arrive in purchasesUpdatedListener, which verifies each
 * signature locally, then consumes consumables or acknowledges non-consumables before granting
 * coins, unlocks or premium. Each grant writes data, plays a sound, logs analytics and emits a
 * PurchaseEvent on events.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import android.util.Base64
import app.extensions.launchSharedFlowEvent
import app.extensions.microsToUnits
import app.utils.Logger
import config.ProductCatalog
import com.zalbedex.db.dao.LevelDao
import com.zalbedex.db.dao.ProgressDao
import com.zalbedex.db.dao.TopicDao
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchaseHistory
import com.android.billingclient.api.queryPurchasesAsync
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.LevelModel
import com.zalbedex.db.models.TopicModel
import com.zalbedex.enums.EIabProduct
import com.zalbedex.enums.getRewardAmountForProduct
import com.zalbedex.enums.isConsumable
import com.zalbedex.managers.adsManager.AdsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.SignatureException

/**
 * kingimDb is only used here to obtain the three DAOs and is not kept as a field.
 */
class PurchaseManager(
    private val context: Context,
    private val applicationScope: CoroutineScope,
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val dataSyncManager: DataSyncManager,
    private val soundManager: SoundManager,
    private val adsManager: AdsManager,
    kingimDb: KingimDatabase,
    private val utilsManager: DeviceHelper,
) {
    // Vars:
    private var billingClient: BillingClient? = null
    /**
     * Null until queryProductsDetails succeeds; until then findProductDetails returns null, so
     * executePurchase and logPurchase return without doing anything.
     */
    private var productDetailsList: List<ProductDetails>? = null
    /**
     * Written only by the connection callbacks in initializeBilling; gates executePurchase and
     * makes a repeated initializeBilling a no-op once connected.
     */
    private var isBillingReady: Boolean = false
    /**
     * Set by purchasePremium and read only for analytics in onPremiumPurchased; it is never
     * cleared, so a later grant reuses the last value.
     */
    private var premiumType: String? = null
    /**
     * Set before the flow launches and read when the consumed purchase is granted; never cleared
     * afterwards.
     */
    private var pendingTopic: TopicModel? = null
    private var pendingLevel: LevelModel? = null

    // Daos:
    private val topicDao: TopicDao = kingimDb.topicDao()
    private val levelDao: LevelDao = kingimDb.levelDao()
    private val progressDao: ProgressDao = kingimDb.progressDao()

    // Events:
    sealed class PurchaseEvent {
        data class OnCoinsPurchased(val rewardAmount: Int) : PurchaseEvent()
        data class OnLockedTopicPurchased(val topic: TopicModel) : PurchaseEvent()
        data class OnLockedLevelPurchased(val levelModel: LevelModel) : PurchaseEvent()
        data class OnPremiumPurchased(val rewardAmount: Int) : PurchaseEvent()
    }
    /**
     * Created with no replay or buffer, so an event emitted while nothing collects events is not
     * kept for later collectors.
     */
    private val pendingEvents = MutableSharedFlow<PurchaseEvent>()
    val events = pendingEvents.asSharedFlow()

    /**
     * Called by the billing client after launchBillingFlow. A null list or any non-OK code, such
     * as a user cancel, is ignored. Each purchase is classified by its first product id only.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        Logger.logDebug("PurchaseManager-> PurchasesUpdatedListener-> billingResult: ${billingResult.responseCode}, purchases: ${purchases?.size}")

        if (purchases == null) return@PurchasesUpdatedListener
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return@PurchasesUpdatedListener

        for (purchase in purchases) {
            val sku = purchase.products.first()
            if (sku.isConsumable()) {
                handleConsumable(sku, purchase)
            }
            else {
                handleNonConsumable(sku, purchase)
            }
        }
    }

    // Event handlers:
    private suspend fun onCoinsPurchased(sku: String, purchaseToken: String, adjustPurchaseToken: String) {
        Logger.logDebug("PurchaseManager-> onCoinsPurchased")

        // The coin amount is derived from the sku string alone, so every coin pack must map to an
        // amount there.
        val rewardAmount = sku.getRewardAmountForProduct()
        soundManager.playSound("reward")

        // Analytics:
        analyticsEventsManager.logEarnVirtualCurrency("purchase", rewardAmount)

        // Data:
        dataSyncManager.increaseCoinsAmount(rewardAmount)

        // Events:
        applicationScope.launchSharedFlowEvent(pendingEvents, PurchaseEvent.OnCoinsPurchased(rewardAmount))

        // Log purchase:
        logPurchase(sku, purchaseToken, adjustPurchaseToken)
    }
    /**
     * Marks the shared pending model as purchased, so any holder of that same object sees the
     * change, then persists the unlock for the current dbTypeCode.
     */
    private suspend fun onLockedLevelPurchased(sku: String, orderId: String) {
        Logger.logDebug("PurchaseManager-> onLockedLevelPurchased")

        // Returns before the sound, unlock and event when no level was chosen through
        // purchaseLockedLevel in this process.
        val level = pendingLevel ?: return
        soundManager.playSound("reward")

        // Data:
        level.purchased = true
        val dbType = dataSyncManager.dbTypeCode
        levelDao.unlockLevel(dbType, level.levelNum, level.topicId)

        // Events:
        applicationScope.launchSharedFlowEvent(pendingEvents, PurchaseEvent.OnLockedLevelPurchased(level))

        // Log purchase:
        logPurchase(sku, orderId, "")
    }
    private suspend fun onLockedTopicPurchased(sku: String, orderId: String) {
        Logger.logDebug("PurchaseManager-> onLockedTopicPurchased")

        // Same guard as for levels: with no pendingTopic nothing is unlocked, emitted or logged.
        val topic = pendingTopic ?: return
        soundManager.playSound("reward")

        // Data:
        topic.purchased = true
        val dbType = dataSyncManager.dbTypeCode
        topicDao.unlockTopic(dbType, topic.topicId)

        // Events:
        applicationScope.launchSharedFlowEvent(pendingEvents, PurchaseEvent.OnLockedTopicPurchased(topic))

        // Log purchase:
        logPurchase(sku, orderId, "")
    }
    /**
     * Restore path for an already acknowledged premium purchase. It turns premium on and emits a
     * reward of 0 without adding coins, so restoring never repeats the coin bonus.
     */
    private suspend fun onPremiumAlreadyPurchased() {
        Logger.logDebug("PurchaseManager-> onPremiumAlreadyPurchased")
        dataSyncManager.setPremiumActive(true)
        applicationScope.launchSharedFlowEvent(pendingEvents, PurchaseEvent.OnPremiumPurchased(0))
    }
    /**
     * First-time grant, reached only after a successful acknowledgement. It adds
     * EIabProduct.PREMIUM.rewardAmount coins, turns premium on and tells adsManager.
     */
    private suspend fun onPremiumPurchased(purchaseToken: String) {
        Logger.logDebug("PurchaseManager-> onPremiumPurchased")

        val rewardAmount = EIabProduct.PREMIUM.rewardAmount
        soundManager.playSound("reward")

        // Analytics:
        analyticsEventsManager.logPremiumPurchased(premiumType)
        // A "market" premiumType logs one extra event on top of logPremiumPurchased; a null type
        // skips it.
        premiumType?.also {
            if (it == "market")
                analyticsEventsManager.logMarketPremiumPurchased()
        }

        // Data:
        with(dataSyncManager) {
            setPremiumActive(true)
            increaseCoinsAmount(rewardAmount)
        }

        // Events:
        applicationScope.launchSharedFlowEvent(pendingEvents, PurchaseEvent.OnPremiumPurchased(rewardAmount))

        // Ads:
        adsManager.onPremiumPurchased()

        // Log purchase:
        logPurchase(EIabProduct.PREMIUM.id, purchaseToken, "wfph5l")
    }

    // Private:
    private fun handleConsumable(sku: String, purchase: Purchase) {
        // Runs in applicationScope so the listener returns at once. Because pending purchases are
        // enabled, a purchase in any state other than PURCHASED is skipped here.
        Logger.logDebug("PurchaseManager-> handleConsumable-> sku: $sku")

        applicationScope.launch {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && isPurchaseVerified(purchase)) {
                Logger.logDebug("PurchaseManager-> handleConsumable-> Product has been purchased and verified")

                consumeProduct(sku, purchase.purchaseToken)
            }
        }
    }
    /**
     * An already acknowledged purchase takes the restore branch. An unacknowledged one is
     * acknowledged first and granted only on an OK result. Only the literal sku "premium" triggers
     * anything; other non-consumables are verified but grant nothing.
     */
    private fun handleNonConsumable(sku: String, purchase: Purchase) {
        Logger.logDebug("PurchaseManager-> handlePremium")

        applicationScope.launch {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && isPurchaseVerified(purchase)) {
                Logger.logDebug("PurchaseManager-> handlePremium-> Product is purchased and verified")

                if (purchase.isAcknowledged) {
                    when (sku) {
                        "premium" -> onPremiumAlreadyPurchased()
                    }
                }
                else {
                    val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

                    // A null client yields a null result, which is treated as a failed
                    // acknowledgement, so no grant follows.
                    val result = billingClient?.acknowledgePurchase(acknowledgeParams)
                    if (result != null && result.responseCode == BillingClient.BillingResponseCode.OK) {
                        when (sku) {
                            "premium" -> onPremiumPurchased(purchase.purchaseToken)
                        }
                    }
                }
            }
        }
    }
    /**
     * Consumes first, records the outcome under the purchase token, and grants only on success.
     * For example, a "coins3" purchase that consumes OK is stored as true and then rewarded; a
     * failed consume is stored as false and rewards nothing, and queryHistoryItems will try it
     * again on the next connection.
     */
    private suspend fun consumeProduct(sku: String, purchaseToken: String) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        val consumeResult = billingClient?.consumePurchase(consumeParams)
        // A null client or null result compares unequal to OK, so it counts as a failure.
        var success = consumeResult?.billingResult?.responseCode == BillingClient.BillingResponseCode.OK
        if (!success) {
            Logger.logDebug("PurchaseManager-> handleConsumable-> Product is failed to be consumed")
            dataSyncManager.storePurchaseConsumed(purchaseToken, false)
            return
        }

        Logger.logDebug("PurchaseManager-> handleConsumable-> Product is consumed")
        dataSyncManager.storePurchaseConsumed(purchaseToken, true)
        // Dispatch by sku. A consumable sku not listed here is consumed and marked true but grants
        // nothing. Each coin pack passes its own fixed string, which logPurchase forwards as the
        // third token.
        when (sku) {
            "coins1"
            -> onCoinsPurchased(sku, purchaseToken, "awvicq")
            "coins2"
            -> onCoinsPurchased(sku, purchaseToken, "yhwv31")
            "coins3"
            -> onCoinsPurchased(sku, purchaseToken, "rjnfpc")
            "coins4"
            -> onCoinsPurchased(sku, purchaseToken, "jchj5r")
            "coins5"
            -> onCoinsPurchased(sku, purchaseToken, "9qvec4")
            "unlock_level"
            -> onLockedLevelPurchased(sku, purchaseToken)
            "unlock_topic"
            -> onLockedTopicPurchased(sku, purchaseToken)
        }
    }
    /**
     * Blocked devices return silently. If billing is not ready, this starts a connection and drops
     * the request, so the purchase is not retried after connecting.
     */
    private fun executePurchase(activity: Activity, sku: String) {
        if (utilsManager.isPurchaseBlocked())
            return

        if (!isBillingReady) {
            Logger.logDebug("PurchaseManager-> executePurchase-> Billing is not initialized")
            initializeBilling()
            return
        }
        Logger.logDebug("PurchaseManager-> executePurchase-> sku: $sku")

        // Stops when product details are not loaded yet or the sku is not among them.
        val productDetails = findProductDetails(sku) ?: return
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // The returned result is ignored; the outcome arrives through purchasesUpdatedListener.
        billingClient?.launchBillingFlow(activity, billingFlowParams)
    }
    /**
     * Linear scan with no early exit, so with duplicate ids the last match wins. Returns null when
     * the list is unloaded or empty.
     */
    private fun findProductDetails(sku: String): ProductDetails? {
        var productDetails: ProductDetails? = null
        productDetailsList?.forEach {
            if (sku == it.productId)
                productDetails = it
        }
        return productDetails
    }
    /**
     * Checks the store's RSA signature over purchase.originalJson with the key from utilsManager.
     * Any decode or crypto failure returns false, so the purchase is treated as unverified and
     * nothing is granted.
     */
    private fun isPurchaseVerifiedOnLocal(purchase: Purchase): Boolean {
        Logger.logDebug("PurchaseManager-> isPurchaseVerifiedOnLocal")

        val key = utilsManager.getPublicKey()

        // Base64 decode the signature
        val sig = try {
            // A malformed signature string throws IllegalArgumentException, which is caught below.
            Base64.decode(purchase.signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Logger.logError(e, "Base64 decoding failed.")
            return false
        }

        // Verify the purchase
        try {
            val sigVerify = Signature.getInstance("SHA1withRSA")
            sigVerify.initVerify(key)
            // Kotlin's toByteArray encodes as UTF-8, and the signature is checked against those
            // exact bytes.
            sigVerify.update(purchase.originalJson.toByteArray())

            if (!sigVerify.verify(sig)) {
                Logger.logDebug("PurchaseManager-> Signature verification failed.")
                return false
            }
            else {
                Logger.logDebug("PurchaseManager-> Purchase verified locally!")
                return true
            }
        } catch (e: NoSuchAlgorithmException) {
            Logger.logError(e, "NoSuchAlgorithmException.")
        } catch (e: InvalidKeyException) {
            Logger.logError(e, "Invalid key specification.")
        } catch (e: SignatureException) {
            Logger.logError(e, "Signature exception.")
        }

        // Reached only after one of the caught crypto exceptions.
        return false
    }
    /**
     * The single verification hook used by both the consumable and the non-consumable paths.
     */
    private fun isPurchaseVerified(purchase: Purchase): Boolean {
        return isPurchaseVerifiedOnLocal(purchase)
    }
    /**
     * Needs cached product details with a one-time offer; otherwise nothing is logged, which can
     * happen when a retried consume runs before product details load.
     */
    private fun logPurchase(sku: String, purchaseToken: String, purchaseTokenAdjust: String) {
        val productDetails = findProductDetails(sku) ?: return
        val priceDetails = productDetails.oneTimePurchaseOfferDetails ?: return

        val price = priceDetails.priceAmountMicros.microsToUnits()
        val currency = priceDetails.priceCurrencyCode

        analyticsEventsManager.logPurchase(sku, price, currency, purchaseToken, purchaseTokenAdjust)
    }

    // Public:
    fun purchaseLockedLevel(activity: Activity, levelModel: LevelModel) {
        // Data:
        pendingLevel = levelModel

        // pendingLevel must be set before the flow launches, because the grant reads it only after
        // the purchase is consumed.
        executePurchase(activity, "unlock_level")
    }
    fun purchaseLockedTopic(activity: Activity, topicModel: TopicModel) {
        // Data:
        pendingTopic = topicModel

        executePurchase(activity, "unlock_topic")
    }
    fun purchasePremium(activity: Activity, premiumType: String) {
        // Analytics:
        if (premiumType == "market")
            // A "market" click is logged in addition to the generic premium click.
            analyticsEventsManager.logMarketPremiumClicked()
        analyticsEventsManager.logPremiumClicked(premiumType)

        // Data:
        this.premiumType = premiumType

        executePurchase(activity, EIabProduct.PREMIUM.id)
    }

    /**
     * Returns at once when already connected. Otherwise it builds a client bound to
     * purchasesUpdatedListener and connects; readiness becomes true only in the setup callback.
     */
    fun initializeBilling() {
        Logger.logDebug("PurchaseManager-> initializeBilling")

        if (isBillingReady)
            return

        // The library requires enablePendingPurchases to be called before build.
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Logger.logDebug("PurchaseManager-> initializeBilling-> onBillingSetupFinished-> billingResult: ${billingResult.responseCode}")

                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isBillingReady = true
                    // The three queries are launched independently and are not ordered. A retried
                    // consume can therefore finish before product details arrive, in which case
                    // logPurchase records nothing.
                    queryProductsDetails()
                    queryPurchasedItems()
                    queryHistoryItems()
                } else {
                    isBillingReady = false
                }
            }
            override fun onBillingServiceDisconnected() {
                Logger.logDebug("PurchaseManager-> initializeBilling-> onBillingServiceDisconnected")
                // Clearing readiness makes the next executePurchase call initializeBilling again.
                isBillingReady = false
            }
        })
    }
    fun endConnection() {
        billingClient?.endConnection()
    }
    /**
     * Entry point for skus that need no pending state, such as coin packs; unlock and premium
     * purchases use their own methods.
     */
    fun purchaseProduct(activity: Activity, sku: String) {
        executePurchase(activity, sku)
    }

    // Query:
    private fun queryHistoryItems() {
        // Recovers consumables that were bought but not recorded as consumed, for example after a
        // failed consume. Non-consumables in the history are skipped, because queryPurchasedItems
        // restores those.
        applicationScope.launch(Dispatchers.IO) {
            val params = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()

            val result = billingClient?.queryPurchaseHistory(params)
            if (result?.billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                result.purchaseHistoryRecordList?.forEach {
                    val sku = it.products.first()
                    if (!sku.isConsumable()) return@forEach
                    // Holds the purchase token, which consumeProduct needs for consuming and for
                    // the consumed flag.
                    val orderId = it.purchaseToken
                    val isConsumed = dataSyncManager.isPurchaseConsumed(it.purchaseToken)

                    // Consume purchases that aren't stored as consumed:
                    if (!isConsumed) {
                        consumeProduct(sku, orderId)
                    }
                }
            }
        }
    }
    /**
     * Caches the details list and stores each product's price as a float. The currency is
     * overwritten for every product that has an offer, so the last one processed wins.
     */
    private fun queryProductsDetails() {
        applicationScope.launch {
            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(ProductCatalog.PRODUCTS)
                .build()
            // Only the store query runs on IO; the caching and price writes continue on the
            // launching scope's dispatcher.
            val productDetailsResult = withContext(Dispatchers.IO) {
                billingClient?.queryProductDetails(params)
            }
            if (productDetailsResult?.billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                productDetailsList = productDetailsResult.productDetailsList

                productDetailsList?.forEach {
                    val priceDetails = it.oneTimePurchaseOfferDetails ?: return@forEach

                    val price = priceDetails.priceAmountMicros.microsToUnits()
                    dataSyncManager.setProductPrice(it.productId, price.toFloat())

                    val currency = priceDetails.priceCurrencyCode
                    dataSyncManager.setCurrency(currency)
                }
            }
        }
    }
    /**
     * Restores owned non-consumables, such as premium, through handleNonConsumable; consumables
     * are left to queryHistoryItems.
     */
    private fun queryPurchasedItems() {
        applicationScope.launch(Dispatchers.IO) {
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()

            val purchasesResult = billingClient?.queryPurchasesAsync(params) ?: return@launch
            if (purchasesResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in purchasesResult.purchasesList) {
                    // A purchase with no product id is skipped instead of throwing.
                    val sku = purchase.products.firstOrNull() ?: continue
                    if (!sku.isConsumable()) {
                        handleNonConsumable(sku, purchase)
                    }
                }
            }
        }
    }
}
