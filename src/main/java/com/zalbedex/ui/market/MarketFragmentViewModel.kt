/*
 * Builds the market screen's row list and handles its actions, reporting results to the screen
 * through one event channel exposed as marketEvents. initViewModel assembles purchase rows, a
 * rewarded-video row and one row per installed social app, then sends InitComplete with the whole
 * list. A click on a social row opens that app on an IO coroutine. If the open succeeds and that
 * reward was not stored before, the click stores the flag, adds 500 coins and marks the row
 * pending. grantPendingReward later plays the sound and sends the row and animation events for one
 * pending row.
 */
package com.zalbedex.ui.market

import android.app.Application
import android.graphics.Color
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.PurchaseManager
import app.analytics.SoundManager
import database.DatabaseManager
import app.extensions.sendChannelEvent
import app.utils.DeviceInfo
import app.utils.Logger
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.MarketHeaderItem
import com.zalbedex.dataClasses.MarketNormalRowItem
import com.zalbedex.dataClasses.MarketUi
import com.zalbedex.dataClasses.RewardVideoData
import com.zalbedex.sealedClasses.UIModel
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.GameModel
import com.zalbedex.enums.ECountAnimAction
import com.zalbedex.enums.EMarketNormalRowType
import com.zalbedex.enums.ERewardedAdType
import com.zalbedex.enums.ESocialNetwork
import com.zalbedex.findthedifference.R
import com.zalbedex.managers.adsManager.AdsManager
import repositories.MarketRepository
import helpers.PurchaseRows
import helpers.QuestionImageOpener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The dataSyncManager used in the methods comes from BaseViewModel, which receives it here;
 * kingimDb is used only to take its game DAO.
 */
class MarketFragmentViewModel(
    private val application: Application,
    private val marketRepository: MarketRepository,
    dataSyncManager: DataSyncManager,
    private val analyticsManager: AnalyticsEventsManager,
    private val adsManager: AdsManager,
    private val soundManager: SoundManager,
    private val purchaseManager: PurchaseManager,
    kingimDb: KingimDatabase,
    ) : BaseViewModel(
    dataSyncManager
    ) {

    /**
     * Events sent to the screen. The data events carry what the screen needs to act, such as the
     * built rows, the ad to show or the product to buy, while the objects are plain signals.
     */
    sealed class MarketEvent {
        data class InitComplete(val marketData: List<UIModel>) : MarketEvent()
        data class ShowRewardedAd(val rewardVideoData: RewardVideoData) : MarketEvent()
        data class PurchaseCoins(val productId: String) : MarketEvent()
        object CoinsGranted : MarketEvent()
        object RatingRequested : MarketEvent()
        object DataReloaded : MarketEvent()
        data class OnNormalRowRewarded(val marketNormalRowType: EMarketNormalRowType) : MarketEvent()
        /**
         * The constructor is private, so only code inside OnKingimGameDownloaded itself can create
         * this event.
         */
        data class OnKingimGameDownloaded private constructor(val index: Int) : MarketEvent()
    }

    /**
     * Created with no capacity argument, so it is a rendezvous channel: a send suspends until the
     * screen collects it. receiveAsFlow hands each event to one collector only, so a second
     * collector would split the events rather than see them all.
     */
    private val marketChannel = Channel<MarketEvent>()
    val marketEvents: Flow<MarketEvent> = marketChannel.receiveAsFlow()

    /**
     * Used only by claimOurGame to mark a game as claimed.
     */
    private val gameDao = kingimDb.gameDao

    /**
     * Set by the award functions right after the coins are stored, and cleared one at a time by
     * grantPendingReward, so the reward sound and animation come later than the coin update
     * itself.
     */
    private var facebookPending   = false
    private var instagramPending  = false
    private var tiktokPending     = false
    private var whatsappPending   = false

    fun initViewModel() {
        // The whole build runs on the IO dispatcher. Rows are appended in display order and the
        // list is sent only at the end, so the screen gets one complete list rather than partial
        // updates.
        viewModelScope.launch(Dispatchers.IO) {
            // The URL is only logged here; the share text itself is passed into onNormalRowClicked
            // by the caller.
            val whatsappShareUrl = DatabaseManager.getWhatsappShareUrl()
            Logger.logDebug("MarketFragmentViewModel-> init-> Whatsapp Share Url: $whatsappShareUrl")

            purchaseManager.initializeBilling()

            val all = mutableListOf<UIModel>()

            val purchasesHeaderStringRes = R.string.purchases
            all.add(UIModel.HeaderItem(MarketHeaderItem(purchasesHeaderStringRes)))
            // The purchase rows depend on whether ads are already removed, so each init call
            // rebuilds them from the current state.
            all.addAll(PurchaseRows.build(application, dataSyncManager, dataSyncManager.isAdsRemoved()))

            val freeCoinsHeaderStringRes = R.string.free_coins
            all.add(UIModel.HeaderItem(MarketHeaderItem(freeCoinsHeaderStringRes)))

            // These two colours are resolved once from resources for the rewarded-video row; the
            // social rows use their own colours with white text, and TikTok uses black.
            val itemTextColor = ContextCompat.getColor(
                application,
                R.color.market_item_text_color,
            )
            val itemBackgroundColor = ContextCompat.getColor(
                application,
                R.color.market_item_background_color,
            )
            // rewarded-video
            val rewardedTextRes = R.string.video_reward_text
            // The 60 here is the same amount that onNormalRowClicked puts into RewardVideoData for
            // this row, so the two must be changed together. Unlike the social rows, this row is
            // given no isDone value.
            val rewardedVideo = MarketNormalRowItem(
                normalRowType = EMarketNormalRowType.REWARDED_VIDEO,
                amountOfCoinsUntilReward = 60,
                marketItemUi = MarketUi(
                    textResId = rewardedTextRes,
                    textColor = itemTextColor,
                    backgroundColor = itemBackgroundColor,
                    drawableStartResId = R.drawable.ic_video_new,
                    isEnabled = -1,
                )
            )
            all.add(UIModel.NormalRow(rewardedVideo))

            // The space follows the video row only while the player has not rated the game.
            if (!dataSyncManager.isRatedUs()) all.add(UIModel.Space)

            // WhatsApp share
            if (DeviceInfo.isAppInstalled(application, ESocialNetwork.WHATSAPP.packageName)) {
                val darkGreen = ContextCompat.getColor(application, R.color.dark_green)
                val whatsappStringRes = R.string.share_on_whatsapp
                // isDone comes from the stored reward flag, so a row already rewarded is built as
                // done; the whole row is left out when WhatsApp is not installed.
                val whatsappMarketItem = MarketNormalRowItem(
                    normalRowType = EMarketNormalRowType.WHATSAPP,
                    amountOfCoinsUntilReward = 500,
                    isDone = dataSyncManager.isRewardedForShareWhatsapp(),
                    marketItemUi = MarketUi(
                        textResId = whatsappStringRes,
                        textColor = Color.WHITE,
                        backgroundColor = darkGreen,
                        drawableStartResId = R.drawable.ic_whatsapp,
                    )
                )
                all.add(UIModel.NormalRow(whatsappMarketItem))
            }

            // Each social row follows the same pattern: it is included only when its app is
            // installed, is worth 500 coins, and is marked done from the flag its award function
            // stores.
            if (DeviceInfo.isAppInstalled(application, ESocialNetwork.FACEBOOK.packageName)) {
                val facebookColor = ContextCompat.getColor(application, R.color.facebook_color)
                val likeOnFacebookTextRes = R.string.like_on_facebook
                val facebookMarketItem = MarketNormalRowItem(
                    normalRowType = EMarketNormalRowType.FACEBOOK,
                    amountOfCoinsUntilReward = 500,
                    isDone = dataSyncManager.isRewardForLikeFacebook(),
                    marketItemUi = MarketUi(
                        textResId = likeOnFacebookTextRes,
                        textColor = Color.WHITE,
                        backgroundColor = facebookColor,
                        drawableStartResId = R.drawable.ic_facebook,
                    )
                )
                all.add(UIModel.NormalRow(facebookMarketItem))
            }

            if (DeviceInfo.isAppInstalled(application, ESocialNetwork.INSTAGRAM.packageName)) {
                val instagramColor = ContextCompat.getColor(application, R.color.instagram_color)
                val followOnInstagramTextRes = R.string.follow_on_instagram
                val followOnInstagramMarketItem = MarketNormalRowItem(
                    normalRowType = EMarketNormalRowType.INSTAGRAM,
                    amountOfCoinsUntilReward = 500,
                    isDone = dataSyncManager.isRewardForFollowInstagram(),
                    marketItemUi = MarketUi(
                        textResId = followOnInstagramTextRes,
                        textColor = Color.WHITE,
                        backgroundColor = instagramColor,
                        drawableStartResId = R.drawable.ic_instagram,
                    )
                )
                all.add(UIModel.NormalRow(followOnInstagramMarketItem))
            }

            // TikTok
            if (
                DeviceInfo.isAppInstalled(
                    application,
                    ESocialNetwork.TIKTOK.packageName,
                )
                ||
                DeviceInfo.isAppInstalled(
                    application,
                    ESocialNetwork.TIKTOK_LITE.packageName,
                )
            ) {
                // The row appears if either TikTok or TikTok Lite is installed; the click handler
                // checks the same pair.
                val followOnTikTokTextRes = R.string.follow_on_tiktok
                val followOnTikTokMarketItem = MarketNormalRowItem(
                    normalRowType = EMarketNormalRowType.TIKTOK,
                    amountOfCoinsUntilReward = 500,
                    isDone = dataSyncManager.isRewardForFollowTiktok(),
                    marketItemUi = MarketUi(
                        textResId = followOnTikTokTextRes,
                        textColor = Color.WHITE,
                        backgroundColor = Color.BLACK,
                        drawableStartResId = R.drawable.ic_tiktok,
                    )
                )
                all.add(UIModel.NormalRow(followOnTikTokMarketItem))
            }

            // Sent from the IO coroutine; with the rendezvous channel this coroutine waits here
            // until the screen receives the list.
            sendChannelEvent(marketChannel, MarketEvent.InitComplete(all))
        }
    }

    /**
     * whatsappShareText is used only for the WhatsApp row. The social branches yield null, so no
     * event is sent for them here; their outcome reaches the screen only through the pending flags
     * and grantPendingReward.
     */
    fun onNormalRowClicked(normalRowType: EMarketNormalRowType, whatsappShareText: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val event: MarketEvent? = when (normalRowType) {
                EMarketNormalRowType.FACEBOOK -> {
                    // Installation is checked again at click time, since the list may have been
                    // built earlier; if the app is missing nothing happens.
                    if (DeviceInfo.isAppInstalled(application,
                            ESocialNetwork.FACEBOOK.packageName
                        )) {
                        val fbPageId = dataSyncManager.getFbPageId()
                        // success is what the award function checks, so a failed open gives no
                        // coins.
                        val success = QuestionImageOpener.openFacebookPage(application, fbPageId)

                        awardFacebookLike(success)
                        null
                    } else {
                        null
                    }
                }

                EMarketNormalRowType.INSTAGRAM -> {
                    if (DeviceInfo.isAppInstalled(application, ESocialNetwork.INSTAGRAM.packageName)) {
                        val igUsername = dataSyncManager.getIgUsername()
                        val success = QuestionImageOpener.openInstagramPage(application,igUsername)

                        awardInstagramFollow(success)
                        null
                    } else {
                        null
                    }
                }

                EMarketNormalRowType.TIKTOK -> {
                    // Same TikTok or TikTok Lite pair as in initViewModel.
                    if (DeviceInfo.isAppInstalled(application, ESocialNetwork.TIKTOK.packageName) || DeviceInfo.isAppInstalled(application, ESocialNetwork.TIKTOK_LITE.packageName)) {
                        val tiktokUsername = dataSyncManager.getTiktokUsername()
                        val success = QuestionImageOpener.openTiktokProfile(application, tiktokUsername)

                        awardTiktokFollow(success)
                        null
                    } else {
                        null
                    }
                }
                EMarketNormalRowType.WHATSAPP -> {
                    if (DeviceInfo.isAppInstalled(application, ESocialNetwork.WHATSAPP.packageName)) {
                        val success = QuestionImageOpener.shareToWhatsapp(application, whatsappShareText)

                        awardWhatsappShare(success)
                        null
                    } else {
                        null
                    }
                }

                // Example: tapping the video row sends ShowRewardedAd with rewardAmount 60 and
                // type EXTRA_COINS; nothing is credited in this branch, it only asks the screen to
                // show the ad.
                EMarketNormalRowType.REWARDED_VIDEO -> {
                    val rewardVideoData = RewardVideoData(
                        eRewardedAdType = ERewardedAdType.EXTRA_COINS,
                        rewardAmount = 60,
                        rewardedType = "extra_coins_market",
                        rewardedCoinsType = "question_solved"
                    )
                    MarketEvent.ShowRewardedAd(rewardVideoData)
                }

                else -> {
                    // Any other row type sends no event.
                    null
                }
            }
            // Only the rewarded-video branch reaches this line with a non-null event.
            event?.let { sendChannelEvent(marketChannel, it) }
        }
    }

    // Liked on Facebook => +500 coins
    private suspend fun awardFacebookLike(isSucceed: Boolean) {
        // The stored flag makes the reward one-time. Example: the first successful open adds 500
        // and sets facebookPending; a later click finds the flag true and returns with no coins,
        // as does any failed open.
        if (dataSyncManager.isRewardForLikeFacebook() || !isSucceed) return
        facebookPending = true
        dataSyncManager.storeRewardForLikeFacebook(true)
        dataSyncManager.increaseCoinsAmount(500)
        analyticsManager.logEarnVirtualCurrency(
            "fb_like",
            500
        )
        analyticsManager.logSocialSupport("facebook")
    }

    // Followed on Instagram => +500 coins
    private suspend fun awardInstagramFollow(isSucceed: Boolean) {
        // Same guard as awardFacebookLike, keyed on the Instagram flag and a successful open.
        if (dataSyncManager.isRewardForFollowInstagram() || !isSucceed) return
        instagramPending = true
        dataSyncManager.storeRewardForFollowInstagram(true)
        dataSyncManager.increaseCoinsAmount(500)
        analyticsManager.logEarnVirtualCurrency(
            "ig_follow",
            500
        )
        analyticsManager.logSocialSupport("instagram")
    }

    // Followed on TikTok => +500 coins
    private suspend fun awardTiktokFollow(isSucceed: Boolean) {
        // Same guard, keyed on the TikTok flag; either TikTok app counts as success here.
        if (dataSyncManager.isRewardForFollowTiktok() || !isSucceed) return
        tiktokPending = true
        dataSyncManager.storeRewardForFollowTiktok(true)
        dataSyncManager.increaseCoinsAmount(500)
        analyticsManager.logEarnVirtualCurrency(
            "tiktok_follow",
            500
        )
        analyticsManager.logSocialSupport("tiktok")
    }

    // Shared on WhatsApp => +500 coins
    private suspend fun awardWhatsappShare(isSucceed: Boolean) {
        // Same guard, keyed on the WhatsApp share flag and a successful share.
        if (dataSyncManager.isRewardedForShareWhatsapp() || !isSucceed) return
        whatsappPending = true
        dataSyncManager.storeRewardedForShareWhatsapp(true)
        dataSyncManager.increaseCoinsAmount(500)
        analyticsManager.logEarnVirtualCurrency(
            "whatsapp_share",
            500
        )
        // Unlike the other three awards, this one logs a game share rather than social support.
        analyticsManager.logShareGame("whatsapp")
    }

    /**
     * Sets the premium state directly from the given value and tells AdsManager which way it
     * changed.
     */
    fun onPremiumPurchaseLongClicked(isPremium: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            dataSyncManager.setPremiumActive(isPremium)
            val message: String = if (!isPremium) {
                adsManager.onPremiumCancelled()
                "Sorry! you are no longer a premium user!"
            } else {
                adsManager.onPremiumPurchased()
                // With 0, awardCoins skips the animation and only sends CoinsGranted.
                awardCoins(0)
                "Boom - you are premium!"
            }

            // Toast is shown on the main dispatcher because it needs a Looper thread; the rest of
            // this work ran on IO.
            withContext(Dispatchers.Main) {
                Toast.makeText(application, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    fun onReloadData() {
        // DataReloaded carries no data; the screen decides what to reload.
        viewModelScope.sendChannelEvent(marketChannel, MarketEvent.DataReloaded)
    }

    fun onRequestPurchaseCoins(productId: String) {
        viewModelScope.sendChannelEvent(marketChannel, MarketEvent.PurchaseCoins(productId))
    }

    /**
     * Only plays the increase animation for the given amount; no stored coin value is changed
     * here.
     */
    fun onRewardedReceived(coins: Int) {
        sendShowCoinsAnimationEvent(coins, ECountAnimAction.INCREASE)
    }

    /**
     * Example: awardCoins(100) sends the animation for 100 and then CoinsGranted, while
     * awardCoins(0) or a negative amount sends only CoinsGranted. It does not add coins itself.
     */
    fun awardCoins(amount: Int) {
        if (amount > 0) {
            sendShowCoinsAnimationEvent(amount, ECountAnimAction.INCREASE)
        }
        viewModelScope.sendChannelEvent(marketChannel, MarketEvent.CoinsGranted)
    }

    fun onUserRatedTheApp() {
        // The store page opens on the calling thread before the flag is stored. Once
        // setRatedUs(true) runs, the next initViewModel leaves out the Space after the video row.
        QuestionImageOpener.openStorePage(application, "com.zalbedex.findthedifference")
        viewModelScope.launch(Dispatchers.IO) {
            dataSyncManager.setRatedUs(true)
            analyticsManager.logRating(
                "market"
            )

            sendChannelEvent(marketChannel, MarketEvent.RatingRequested)
        }
    }

    fun claimOurGame(gameModel: GameModel) {
        // Two separate coroutines, so the claim write and the reward run concurrently with no
        // order between them.
        viewModelScope.launch(Dispatchers.IO) { gameDao.claimGame(id = gameModel.id) }
        viewModelScope.launch(Dispatchers.IO) {
            // rewardAmount is converted with toInt(), and that one value feeds the analytics
            // event, the coin increase and the animation.
            val rewardCoins = gameModel.rewardAmount.toInt()

            soundManager.playSound("reward")
            // The event name includes the game id, so a game with id 7 logs
            // "download_our_game_id_7".
            analyticsManager.logEarnVirtualCurrency("download_our_game_id_${gameModel.id}", rewardCoins)
            analyticsManager.logDownloadRewardedGame(gameModel.id)

            dataSyncManager.increaseCoinsAmount(rewardCoins)
            sendShowCoinsAnimationEvent(rewardCoins, ECountAnimAction.INCREASE)
        }
    }

    /**
     * Opens the app when the package is installed, otherwise its store page.
     */
    fun openOrInstallApp(packageName: String) {
        if (DeviceInfo.isAppInstalled(application, packageName)) {
            QuestionImageOpener.openApp(application, packageName)
        } else {
            QuestionImageOpener.openStorePage(application, packageName)
        }
    }

    /**
     * Only one pending reward is granted per call: the when takes the first true flag in the order
     * Facebook, Instagram, TikTok, WhatsApp and clears only that flag. Example: with Facebook and
     * WhatsApp both pending, the first call grants Facebook and a second call grants WhatsApp.
     */
    fun grantPendingReward(all: List<UIModel>) {
        // The 500 shown matches what the award functions already added to the stored coins, so
        // this lambda only plays the sound and sends the row and animation events.
        val emit = { type: EMarketNormalRowType ->
            soundManager.playSound("reward")
            viewModelScope.sendChannelEvent(marketChannel, MarketEvent.OnNormalRowRewarded(type))
            sendShowCoinsAnimationEvent(500, ECountAnimAction.INCREASE)
        }

        when {
            facebookPending   -> { emit(EMarketNormalRowType.FACEBOOK); facebookPending   = false }
            instagramPending  -> { emit(EMarketNormalRowType.INSTAGRAM); instagramPending = false }
            tiktokPending     -> { emit(EMarketNormalRowType.TIKTOK); tiktokPending = false }
            whatsappPending   -> { emit(EMarketNormalRowType.WHATSAPP); whatsappPending = false }
        }
    }
}
