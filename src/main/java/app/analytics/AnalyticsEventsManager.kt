/*
 * Builds Firebase Analytics events for quiz progress (topics, levels, questions), ads, virtual
 * currency, purchases and app state, and sends almost all of them through logEvent, which writes a
 * debug log line and catches any exception Firebase throws. The public dbType field is shared
 * state: most progress events and setDbTypeProperty read it when they are called, so callers must
 * set it first, or those events carry an empty string. Ad impressions and purchases also go to
 * Adjust before the Firebase event is logged. Crashlytics receives the user id and device keys
 * through setUserId and setCustomKeys.
 */
package app.analytics

import android.app.Application
import android.os.Bundle
import app.utils.DeviceInfo
import app.utils.Logger
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zalbedex.dataClasses.ImpressionData
import com.zalbedex.db.models.QuestionModel
import database.DatabaseManager

class AnalyticsEventsManager(private val application: Application) {

    /**
     * Empty until a caller assigns it. Each builder reads it when called, so a change affects only
     * later events. logQuestionRestart ignores it because its parameter of the same name shadows
     * it.
     */
    var dbType = ""

    /**
     * FirebaseAnalytics.getInstance is not called until the first event, user id or property call.
     * Kotlin's default lazy is synchronized, so concurrent first calls share one instance.
     */
    private val analytics by lazy { FirebaseAnalytics.getInstance(application) }

    /**
     * db_type comes from the dbType parameter, not the field, and a null argument stores a null
     * string under that key. Unlike the other question events, this one is named
     * question_ftd_restart.
     */
    fun logQuestionRestart(question: QuestionModel, dbType: String?) {
        val bundle = Bundle()
        bundle.putString("topic_id", "Topic " + question.topicId)
        bundle.putString("level_num", "Level " + question.levelNum)
        bundle.putString("question_id", "Question " + question.questionId)
        bundle.putString("db_type", dbType)

        logEvent("question_ftd_restart", bundle)
    }

    /**
     * When levelNum is null, the level_num key is left out rather than stored as "Level null". Ids
     * are sent as labelled strings, so topicId 3 becomes "Topic 3".
     */
    fun logQuestionOpen(topicId: Int, levelNum: Int? = null, questionId: Int) {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)
        bundle.putString("topic_id", "Topic " + topicId)
        levelNum?.let {
            bundle.putString("level_num", "Level " + it)
        }
        bundle.putString("question_id", "Question " + questionId)

        logEvent("question_open", bundle)
    }

    fun logQuestionSolve(question: QuestionModel) {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)
        bundle.putString("topic_id", "Topic " + question.topicId)
        bundle.putString("level_num", "Level " + question.levelNum)
        bundle.putString("question_id", "Question " + question.questionId)
        // solving_time is stored as a long, while the ids are prefixed strings.
        bundle.putLong("solving_time", question.solvingTime)

        logEvent("question_solve", bundle)
    }

    fun logQuestionStart(topicId: Int, questionId: Int) {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)
        bundle.putString("topic_id", "Topic " + topicId)
        bundle.putString("question_id", "Question " + questionId)

        logEvent("question_start", bundle)
    }

    fun logQuestionSkipped(topicId: Int, questionId: Int) {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)
        bundle.putString("topic_id", "Topic " + topicId)
        bundle.putString("question_id", "Question " + questionId)

        logEvent("question_skipped", bundle)
    }

    fun logRating(type: String) {
        val bundle = Bundle()
        bundle.putString("rating_type", type)

        logEvent("rating", bundle)
    }

    fun logRewardedClicked(type: String) {
        val bundle = Bundle()
        bundle.putString("rewarded_type", type)

        logEvent("rewarded_clicked", bundle)
    }

    fun logRewarded(type: String, adNetwork: String) {
        val bundle = Bundle()
        bundle.putString("rewarded_type", type)
        bundle.putString("ad_network", adNetwork)

        logEvent("rewarded", bundle)
    }

    /**
     * The count is part of the event name, so rewardNum 3 logs "reward_num_3". No bundle is
     * passed, so logEvent's default empty Bundle is sent.
     */
    fun logRewardNum(rewardNum: Int) {
        logEvent("reward_num_$rewardNum")
    }

    /**
     * Same scheme as logRewardNum: sessionNum 2 logs "session_num_2" with no parameters.
     */
    fun logSessionNum(sessionNum: Int) {
        logEvent("session_num_$sessionNum")
    }

    fun logShareGame(shareGamePlatforms: String) {
        val bundle = Bundle()
        bundle.putString("share_game_platform", shareGamePlatforms)

        logEvent("share_game", bundle)
    }

    fun logSocialSupport(socialSupportPlatform: String) {
        val bundle = Bundle()
        bundle.putString("social_support_platform", socialSupportPlatform)

        logEvent("social_support", bundle)
    }

    /**
     * The Int amount is widened to a double, so 50 is sent as 50.0. The type may be null.
     */
    fun logSpendVirtualCurrency(type: String?, amount: Int) {
        val bundle = Bundle()
        bundle.putDouble("currency_amount", amount.toDouble())
        bundle.putString("spend_virtual_currency_type", type)

        logEvent("spend_virtual_currency", bundle)
    }

    /**
     * Each topic event carries the same two parameters, db_type and "Topic N", and differs only in
     * its event name.
     */
    fun logTopicFinish(topicId: Int) {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)
        bundle.putString("topic_id", "Topic " + topicId)

        logEvent("topic_finish", bundle)
    }

    fun logTopicLockedClicked(topicId: Int) {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)
        bundle.putString("topic_id", "Topic " + topicId)

        logEvent("topic_locked_clicked", bundle)
    }

    fun logTopicOpen(topicId: Int) {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)
        bundle.putString("topic_id", "Topic " + topicId)

        logEvent("topic_open", bundle)
    }

    fun logTopicStart(topicId: Int) {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)
        bundle.putString("topic_id", "Topic " + topicId)

        logEvent("topic_start", bundle)
    }

    fun logTopicUnlock(topicId: Int) {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)
        bundle.putString("topic_id", "Topic " + topicId)

        logEvent("topic_unlock", bundle)
    }

    /**
     * The same id goes to both Analytics and Crashlytics. This call bypasses logEvent, so an
     * exception here is not caught.
     */
    fun setUserId(userUDID: String) {
        analytics.setUserId(userUDID)
        FirebaseCrashlytics.getInstance().setUserId(userUDID)
    }

    fun logBug(bugType: String) {
        val bundle = Bundle()
        bundle.putString("bug_type", bugType)

        logEvent("bug", bundle)
    }

    /**
     * Country and language are read from DeviceInfo each time this runs.
     */
    fun setCustomKeys() {
        FirebaseCrashlytics.getInstance().setCustomKey("country", DeviceInfo.getCountry(application))
        FirebaseCrashlytics.getInstance().setCustomKey("language", DeviceInfo.getLanguageCode())
    }

    fun setDbTypeProperty() {
        // Only tag the user when more than one database type is available
        if (DatabaseManager.getDbTypes().size > 1) {
            // dbType is read now, so this must run after the field is assigned. Otherwise the
            // property is set to the empty string.
            analytics.setUserProperty("DbType", dbType)
        }
    }

    fun logDbTypeFinish() {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)

        logEvent("db_type_finish", bundle)
    }

    fun logDbTypeStart() {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)

        logEvent("db_type_start", bundle)
    }

    fun logDownloadRewardedGame(gameId: String) {
        val bundle = Bundle()
        bundle.putString("download_rewarded_game_id", gameId)

        logEvent("download_rewarded_our_game", bundle)
    }

    /**
     * Mirrors logSpendVirtualCurrency but uses the earn_virtual_currency_type key, so earn and
     * spend amounts are separate events.
     */
    fun logEarnVirtualCurrency(type: String?, amount: Int) {
        val bundle = Bundle()
        bundle.putDouble("currency_amount", amount.toDouble())
        bundle.putString("earn_virtual_currency_type", type)

        logEvent("earn_virtual_currency", bundle)
    }

    /**
     * Every call without a bundle gets a new empty Bundle. The debug line is written before
     * sending, so events whose send fails still show up in the debug log.
     */
    fun logEvent(event: String, param: Bundle = Bundle()) {
        Logger.logDebug("AnalyticsEventsManager-> logEvent-> event: $event, param: $param")

        try {
            analytics.logEvent(event, param)
        } catch (e: Exception) {
            Logger.logError(e, "AnalyticsEventsManager-> logEvent-> Exception")
        }
    }

    /**
     * Revenue goes to Adjust first, tagged with the source "admob_sdk". valueMicrosDouble is
     * passed unchanged as the revenue amount.
     */
    fun logImpression(impressionData: ImpressionData) {
        // Adjust Ads tracking
        val adjustAdRevenue = AdjustAdRevenue("admob_sdk")
        adjustAdRevenue.setRevenue(impressionData.valueMicrosDouble, impressionData.currency)
        adjustAdRevenue.setAdRevenueUnit(impressionData.adUnitId)
        adjustAdRevenue.setAdRevenueNetwork(impressionData.adSource)
        Adjust.trackAdRevenue(adjustAdRevenue)

        // Firebase Ads tracking
        val bundle = Bundle()
        bundle.putString("ad_platform", "AdMob")
        bundle.putString("ad_source", impressionData.adSource)
        bundle.putString("ad_format", impressionData.adFormat)
        bundle.putString("ad_unit_name", impressionData.adUnitId)
        // The numeric value goes under "value" as a double, and the string form goes under
        // "valuemicros".
        bundle.putDouble("value", impressionData.valueMicrosDouble)
        bundle.putString("valuemicros", impressionData.valueMicrosString)
        bundle.putString("currency", impressionData.currency)
        bundle.putString("precision", impressionData.precision)

        // The same unmodified bundle is logged under three event names, so all three events carry
        // identical parameters.
        logEvent("paid_ad_impression", bundle)
        logEvent("paid_ad_impression2", bundle)
        logEvent("paid_ad_impression3", bundle)
    }

    fun logInterstitialNum(interstitialNum: Int) {
        // interstitialNum 4 logs "interstitial_num_4" with an empty bundle.
        logEvent("interstitial_num_$interstitialNum")
    }

    fun logLevelFinish(topicId: Int, levelNum: Int) {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)
        bundle.putString("topic_id", "Topic " + topicId)
        bundle.putString("level_num", "Level " + levelNum)

        logEvent("level_finish", bundle)
    }

    /**
     * Parameters are ordered (levelNum, topicId), the reverse of logLevelFinish and logLevelStart.
     * Both are Int, so swapped arguments still compile and produce wrong labels.
     */
    fun logLevelLockedClicked(levelNum: Int, topicId: Int) {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)
        bundle.putString("topic_id", "Topic " + topicId)
        bundle.putString("level_num", "Level " + levelNum)

        logEvent("level_locked_clicked", bundle)
    }

    fun logLevelOpen(levelNum: Int, topicId: Int) {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)
        bundle.putString("topic_id", "Topic " + topicId)
        bundle.putString("level_num", "Level " + levelNum)

        logEvent("level_open", bundle)
    }

    /**
     * Logs only for topic 1 at levels 1, 5 or 10. For example, topic 1 level 5 logs
     * "level_open_num_5", while topic 2 level 5 or topic 1 level 4 logs nothing.
     */
    fun logLevelOpenNum(levelNum: Int, topicId: Int) {
        if (topicId == 1) {
            if (levelNum == 1 || levelNum == 5 || levelNum == 10) {
                val bundle = Bundle()
                bundle.putString("db_type", dbType)
                bundle.putString("topic_id", "Topic " + topicId)
                bundle.putString("level_num", "Level " + levelNum)

                logEvent("level_open_num_$levelNum", bundle)
            }
        }
    }

    fun logLevelStart(topicId: Int, levelNum: Int) {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)
        bundle.putString("topic_id", "Topic " + topicId)
        bundle.putString("level_num", "Level " + levelNum)

        logEvent("level_start", bundle)
    }

    fun logLevelUnlock(topicId: Int, levelNum: Int) {
        val bundle = Bundle()
        bundle.putString("db_type", dbType)
        bundle.putString("topic_id", "Topic " + topicId)
        bundle.putString("level_num", "Level " + levelNum)

        logEvent("level_unlock", bundle)
    }

    fun logLowMemory(desc: String) {
        val bundle = Bundle()
        bundle.putString("low_memory_desc", desc)

        logEvent("low_memory", bundle)
    }

    fun logNotification(type: String?) {
        val bundle = Bundle()
        bundle.putString("notification_type", type)

        // The event name is "notifications", plural. The parameter key is notification_type.
        logEvent("notifications", bundle)
    }

    fun logPremiumClicked(type: String?) {
        val bundle = Bundle()
        bundle.putString("premium_type", type)

        logEvent("premium_clicked", bundle)
    }

    fun logPremiumPurchased(type: String?) {
        val bundle = Bundle()
        bundle.putString("premium_type", type)

        logEvent("premium_purchased", bundle)
    }

    /**
     * adjustPurchaseEventToken selects the Adjust event, and the store purchaseToken becomes its
     * order id. Amount and currency reach only Adjust; the Firebase "purchase" event carries just
     * the sku.
     */
    fun logPurchase(sku: String, amount: Double, priceCurrencyCode: String, purchaseToken: String, adjustPurchaseEventToken: String) {
        // Adjust Purchase tracking
        val adjustEvent = AdjustEvent(adjustPurchaseEventToken)
        adjustEvent.setRevenue(amount, priceCurrencyCode)
        adjustEvent.setOrderId(purchaseToken)
        Adjust.trackEvent(adjustEvent)

        // Firebase Purchase tracking
        val bundle = Bundle()
        bundle.putString("purchase_sku", sku)

        logEvent("purchase", bundle)
    }

    /**
     * Logged with no parameters, using logEvent's default empty bundle; logMarketPremiumPurchased
     * below works the same way.
     */
    fun logMarketPremiumClicked() {
        logEvent("market_premium_clicked")
    }

    fun logMarketPremiumPurchased() {
        logEvent("market_premium_purchased")
    }

}
