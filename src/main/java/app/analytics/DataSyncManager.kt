package app.analytics

import androidx.datastore.preferences.core.intPreferencesKey
import com.zalbedex.dataClasses.adsConfig.AdsConfig
import com.zalbedex.enums.getDefaultPriceForProduct
import app.res.ServerConfig
import app.utils.Logger
import id.ProductIds
import java.util.UUID
import qc.CrashReporter

class DataSyncManager(
    private val dataStoreManager: DataStoreManager,
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val remoteConfigManager: RemoteConfigManager,
    private val utilsManager: DeviceHelper
) {

    /**
     * The remote values in these getters are read on every access, so a config update changes
     * ad-cycle behaviour without restarting.
     */
    private val defaultAdCycleIndex: Int
        get() = remoteConfigManager.minCycleCount.toInt()
    var dbTypeCode: String = ""
        private set
    private val interstitialFrequency: Int
        get() = remoteConfigManager.premiumDialogFrequency.toInt()

    // -1 means no cycle index has been set yet
    private var adCycleIndex: Int = -1

    private val adCycleLength: Int
        get() = remoteConfigManager.maxCycleCount.toInt()

    /**
     * This is seeded with the default price of every known product id, so a lookup succeeds before
     * any store prices arrive. setProductPrice then overwrites entries.
     */
    private val productPrices = hashMapOf<String, Float>().apply {
        ProductIds.productIds.forEach { put(it, it.getDefaultPriceForProduct()) }
    }

    /**
     * This holds only in memory until setCurrency replaces it, and it starts as "USD" on every
     * launch.
     */
    private var currencyCode: String = "USD"

    private val serverUrl: String
        get() = ServerConfig.url()

    // ---------- FirebaseRemoteConfig ----------

    val appVersion: String
        get() = remoteConfigManager.mcQuestionAnswersForm

    val minSessionsForAds: Int
        get() = remoteConfigManager.regularRateUsDialogQuestion.toInt()

    val rewardedBonusFrequency: Int
        get() = remoteConfigManager.rewardRateUsDialogQuestion.toInt()

    val scoreMultiplier: Float
        get() = remoteConfigManager.tapDiameterRatio.toFloat()

    val sessionStartTime: Long
        get() = remoteConfigManager.waitingMinsBetweenLevels

    val adsConfig: AdsConfig
        get() = remoteConfigManager.fetchAdsConfig()

    val fgDialogQuestions: String
        get() = remoteConfigManager.fgDialogQuestions

    /**
     * The replace is case-sensitive and affects every occurrence, so "cat.png" becomes
     * "cat_edited.png". "cat.JPG" and other extensions pass through unchanged.
     */
    fun getQuestionImagePath(topicFolder: String, image: String): String {
        return getQuestionImageUrl(
            topicFolder,
            image.replace(".jpg", "_edited.jpg").replace(".png", "_edited.png")
        )
    }

    /**
     * An empty stored value means no id yet. A random UUID is generated once and persisted, so
     * later calls return the same id.
     */
    suspend fun getUserUDID(): String {
        var udid = dataStoreManager.getUserUdid()
        if (udid.isEmpty()) {
            udid = UUID.randomUUID().toString()
            storeUserUDID(udid)
        }
        return udid
    }

    suspend fun increaseCoinsAmount(coinsAmountToIncrease: Int) {
        // The stored value is read, then written back with the sum. No lock spans the two steps.
        val newCoinsAmount = getCoinsAmount() + coinsAmountToIncrease
        storeCoinsAmount(newCoinsAmount)
    }

    suspend fun increaseGameTime(gameTimeToAdd: Long) {
        val newGameTime = getGameTime() + gameTimeToAdd
        storeGameTime(newGameTime)
    }

    /**
     * Moves the index one step towards adCycleLength and wraps back to the remote minimum once it
     * gets there. For example, with a minimum of 2 and a length of 4, successive calls from the
     * unset state give 3, 4, 2, 3, 4, 2. If the minimum is at or above the length, every call sets
     * it back to the minimum.
     */
    fun advanceAdCycle() {
        if (resolveAdCycleIndex() >= adCycleLength) {
            adCycleIndex = defaultAdCycleIndex
        } else {
            adCycleIndex = resolveAdCycleIndex() + 1
        }
    }

    suspend fun incrementAdCycleSolvedQuestionsCounter() {
        val newCtr = getAdCycleSolvedQuestions() + 1
        dataStoreManager.setAdCounter(newCtr)
    }

    suspend fun shouldShowAds(): Boolean = !isAdsRemoved() && !utilsManager.isFirebaseTestLab()

    suspend fun incrementInterstitialCounter() {
        val newAmount = getRewardedCounterValue() + 1
        dataStoreManager.setInterstitialCount(newAmount)
    }

    suspend fun incrementLuckyWheelSpinAmount() {
        val newAmount = getSessionCount() + 1
        storeLuckyWheelSpinAmount(newAmount)
    }

    suspend fun incrementLuckyWheelSpinCounter() {
        val newCounter = getSolvedQuestionsCounter() + 1
        storeLuckyWheelSpinCounter(newCounter)
    }

    suspend fun incrementRewardedCounter() {
        val newAmount = getCoinsAmountSnapshot() + 1
        dataStoreManager.setRewardedCount(newAmount)
    }

    /**
     * The -1 sentinel is never written back, so until the first advance the index follows remote
     * minCycleCount live.
     */
    private fun resolveAdCycleIndex(): Int {
        return if (adCycleIndex == -1) defaultAdCycleIndex else adCycleIndex
    }

    suspend fun shouldShowRewardedBonusButton(): Boolean {
        // A Long counter is compared with an Int index. The button shows once the solved count
        // reaches the current cycle index, for example 3 solved against index 3.
        return getAdCycleSolvedQuestions() >= resolveAdCycleIndex()
    }

    suspend fun incrementSessionCount() {
        val rewardedCounter = dataStoreManager.getSessionsCount() + 1
        storeRewardedCounter(rewardedCounter)
    }

    suspend fun decreaseCoinsAmount(coinsAmountToDecrease: Int) {
        // Nothing clamps the result, so decreasing by more than the balance stores a negative
        // amount.
        val newCoinsAmount = getCoinsAmount() - coinsAmountToDecrease
        storeCoinsAmount(newCoinsAmount)
    }

    suspend fun incrementSolvedQuestionsCounter() {
        val newCtr = dataStoreManager.getSolvedQuestionsCount() + 1
        dataStoreManager.setSolvedQuestionsCount(newCtr)
    }

    suspend fun decrementLuckyWheelSpinAmount() {
        val newAmount = getSessionCount() - 1
        storeLuckyWheelSpinAmount(newAmount)
    }

    /**
     * This re-applies the persisted code through setDbTypeCode so the crash reporter and analytics
     * receive it on each start, not only when the code changes.
     */
    suspend fun initDbTypeCode() {
        dbTypeCode = dataStoreManager.getCurrentDbTypeCode()
        Logger.logDebug("DataSyncManager-> currentDbTypeCode: $dbTypeCode")
        setDbTypeCode(dbTypeCode)
    }

    suspend fun getDbTypeVersion(dbTypeCode: String): Int {
        // Each db type keeps its own version under a derived key, for example "dbTypeVersion_en".
        // The getter and the setter below must build the same string.
        val dbTypeVersionKey = intPreferencesKey("dbTypeVersion_$dbTypeCode")
        return dataStoreManager.getIntValue(dbTypeVersionKey)
    }

    /**
     * This log prints the previous code, because it runs before the assignment below.
     */
    suspend fun setDbTypeCode(dbTypeCode: String) {
        Logger.logDebug("DataSyncManager-> setDbTypeCode-> currentDbTypeCode: ${this.dbTypeCode}")
        // The order of these steps is: update memory, then crash reporter, then analytics, and the
        // stored value last. Every consumer sees the new code even if the final write fails.
        this.dbTypeCode = dbTypeCode
        CrashReporter.setDbTypeKey(dbTypeCode)
        analyticsEventsManager.dbType = dbTypeCode
        analyticsEventsManager.setDbTypeProperty()
        dataStoreManager.setCurrentDbTypeCode(dbTypeCode)
    }

    suspend fun setDbTypeVersion(dbTypeCode: String, latestVersion: Int) {
        val dbTypeVersionKey = intPreferencesKey("dbTypeVersion_$dbTypeCode")
        dataStoreManager.setIntValue(dbTypeVersionKey, latestVersion)
    }

    private suspend fun storeLuckyWheelSpinAmount(newAmount: Int) {
        dataStoreManager.setSpinsAmount(newAmount)
    }

    private suspend fun storeLuckyWheelSpinCounter(counterValue: Int) {
        dataStoreManager.setSpinsCounter(counterValue)
    }

    private suspend fun storeUserUDID(udid: String) {
        dataStoreManager.setUserUdid(udid)
    }

    private suspend fun getAdCycleSolvedQuestions(): Long {
        return dataStoreManager.getAdCounter()
    }

    private suspend fun storeCoinsAmount(amount: Int) {
        dataStoreManager.setCoins(amount)
    }

    suspend fun storeInterstitialCounter(counterValue: Int) {
        dataStoreManager.setLastQuestionRatingForRewardDialogAppeared(counterValue)
    }

    suspend fun storeGameTimeLimit(timeLimit: Long) {
        dataStoreManager.setLastRun(timeLimit)
    }

    suspend fun getStoredUserUDID(): String {
        return dataStoreManager.getPrivacyPolicyUrl()
    }

    suspend fun setPremiumActive(premiumActive: Boolean) {
        dataStoreManager.setPremium(premiumActive)
    }

    fun getQuestionImageUrl(topicFolder: String, imageName: String): String {
        // This is plain concatenation with no separator after serverUrl, so the server URL must
        // end with "/". It gives "<serverUrl>en/questions/animals/cat.jpg" for code "en". Until
        // initDbTypeCode or setDbTypeCode runs, the code segment is empty.
        return "$serverUrl$dbTypeCode/questions/$topicFolder/$imageName"
    }

    suspend fun storeLastValue(lastValue: String) {
        dataStoreManager.setPrivacyPolicyUrl(lastValue)
    }

    suspend fun storePurchaseConsumed(purchaseToken: String, purchaseWasConsumed: Boolean) {
        dataStoreManager.setPurchaseConsumed(purchaseToken, purchaseWasConsumed)
    }

    suspend fun setRewardedEnabled(isRewardedEnabled: Boolean) {
        dataStoreManager.setRateUsDialogAppeared(isRewardedEnabled)
    }

    suspend fun setBannerEnabled(isBannerEnabled: Boolean) {
        dataStoreManager.setRatedUs(isBannerEnabled)
    }

    suspend fun storeReceivedFirstFreeSpin(value: Boolean) {
        dataStoreManager.setReceivedFirstFreeSpin(value)
    }

    suspend fun storeRewardForFollowInstagram(value: Boolean) {
        dataStoreManager.setRewardForFollowInstagram(value)
    }

    suspend fun storeRewardForFollowTiktok(value: Boolean) {
        dataStoreManager.setRewardForFollowTiktok(value)
    }

    suspend fun storeRewardForLikeFacebook(value: Boolean) {
        dataStoreManager.setRewardForLikeFacebook(value)
    }

    suspend fun storeRewardedForShareWhatsapp(value: Boolean) {
        dataStoreManager.setRewardedForShareWhatsapp(value)
    }

    suspend fun getCoinsAmountSnapshot(): Int {
        return dataStoreManager.getRewardedCount()
    }

    suspend fun getLuckyWheelSpinAmount(): Int {
        return dataStoreManager.getSessionsCount()
    }

    suspend fun getLuckyWheelSpinCounter(): Int {
        return dataStoreManager.getSolvedQuestionsCount()
    }

    suspend fun getLastPurchaseToken(): String {
        return dataStoreManager.getTiktokUsername()
    }

    fun getDynamicTopicImageUrl(topicFolder: String): String {
        return "${serverUrl}${dbTypeCode}/topics/${topicFolder}.png"
    }

    suspend fun storeRewardedCounter(rewardedCounterValue: Int) {
        dataStoreManager.setSessionsCount(rewardedCounterValue)
    }

    suspend fun storeBonusEnabled(bonusEnabled: Boolean) {
        dataStoreManager.setShouldShowRevealOneDifferenceDialog(bonusEnabled)
    }

    suspend fun storeAdsConsent(adsConsentGiven: Boolean) {
        dataStoreManager.setShouldShowWelcome(adsConsentGiven)
    }

    suspend fun storeTrackingConsent(trackingConsentGiven: Boolean) {
        dataStoreManager.setSoundWork(trackingConsentGiven)
    }

    suspend fun storeLanguage(currentLanguage: String) {
        dataStoreManager.setTiktokUsername(currentLanguage)
    }

    /**
     * This is true when the counter's remainder is 1. With a frequency of 3, counters 1, 4 and 7
     * are due. A frequency of 0 throws ArithmeticException, and negative counters never match.
     */
    fun isInterstitialDue(interstitialCounter: Int): Boolean =
        interstitialCounter % interstitialFrequency == 1


    suspend fun isFirstSession(): Boolean = dataStoreManager.getRateUsDialogAppeared()
    suspend fun isTutorialCompleted(): Boolean =
        dataStoreManager.getShouldShowRevealOneDifferenceDialog()

    suspend fun isPremiumUser() = dataStoreManager.getShouldShowWelcome()
    suspend fun isAdsRemoved(): Boolean = dataStoreManager.getPremium()
    suspend fun isPurchaseConsumed(purchaseToken: String) =
        dataStoreManager.getPurchaseConsumed(purchaseToken)

    suspend fun isFirstLaunch(): Boolean = dataStoreManager.getRateUsDialogAppeared()
    suspend fun isRewardedReady(): Boolean = dataStoreManager.getRatedUs()
    suspend fun isLuckyWheelEnabled() = dataStoreManager.getReceivedFirstFreeSpin()
    suspend fun isPremium() = dataStoreManager.getRewardForFollowInstagram()
    suspend fun isNotificationsEnabled() = dataStoreManager.getRewardForFollowTiktok()
    suspend fun isRated() = dataStoreManager.getRewardForLikeFacebook()
    suspend fun isInterstitialEnabled() = dataStoreManager.getRewardedForShareWhatsapp()
    suspend fun isBannerEnabled(): Boolean = dataStoreManager.getSoundWork()
    suspend fun resetGameTime() {
        dataStoreManager.setAdCounter(0L)
    }

    suspend fun getRewardedCounter(): String {
        return dataStoreManager.getFgImage()
    }

    suspend fun getLastDbTypeCode(): String {
        return dataStoreManager.getFgPackageName()
    }

    suspend fun getSpinsAvailable(): Int {
        return dataStoreManager.getFgRewardAmount()
    }

    // get gameTime from dataStore on demand
    suspend fun getGameTime(): Long {
        return dataStoreManager.getGameTime()
    }

    // get userLanguage from dataStore on demand
    suspend fun getUserLanguageCode(): String {
        return dataStoreManager.getIgUsername()
    }

    suspend fun getRewardedCounterValue(): Int {
        return dataStoreManager.getInterstitialCount()
    }

    suspend fun getGameTimeLimit(): Long {
        return dataStoreManager.getLastFreeSpinDate()
    }

    suspend fun getInterstitialCounter(): Int {
        return dataStoreManager.getLastQuestionRatingForRewardDialogAppeared()
    }

    suspend fun getSessionCount(): Int {
        return dataStoreManager.getSpinsAmount()
    }

    suspend fun getSolvedQuestionsCounter(): Int {
        return dataStoreManager.getSpinsCounter()
    }

    // get coinsAmount from dataStore on demand
    suspend fun getCoinsAmount(): Int {
        return dataStoreManager.getCoins()
    }

    suspend fun getUserLanguage(): String {
        return dataStoreManager.getFbPageId()
    }

    suspend fun storeUserToken(userToken: String) {
        dataStoreManager.setFbPageId(userToken)
    }

    suspend fun storeImageUrl(imageUrl: String) {
        dataStoreManager.setFgImage(imageUrl)
    }

    suspend fun storeBannerVisibility(isBannerVisible: Boolean) {
        dataStoreManager.setFgIsVisible(isBannerVisible)
    }

    suspend fun storeInstalledPackage(installedPackage: String) {
        dataStoreManager.setFgPackageName(installedPackage)
    }

    suspend fun storeRewardAmount(rewardAmount: Int) {
        dataStoreManager.setFgRewardAmount(rewardAmount)
    }

    suspend fun isBannerVisible(): Boolean = dataStoreManager.getFgIsVisible()

    suspend fun getFgQuestionsAppeared(): String = dataStoreManager.getFgQuestionsAppeared()

    suspend fun storeFgQuestionsAppeared(questions: String) {
        dataStoreManager.setFgQuestionsAppeared(questions)
    }

    // update gameTime in dataStore on demand
    suspend fun storeGameTime(gameTime: Long) {
        dataStoreManager.setGameTime(gameTime)
    }

    // set productPrice in productPrices map
    fun setProductPrice(productId: String, price: Float) {
        productPrices[productId] = price
    }

    fun getCurrency(): String = currencyCode

    fun setCurrency(currency: String) {
        currencyCode = currency
    }

    // update userLanguage in DataStore
    suspend fun setUserLanguage(userLanguage: String) {
        dataStoreManager.setIgUsername(userLanguage)
    }

    suspend fun setAdCycleSolvedQuestions(adCounter: Long) {
        dataStoreManager.setLastFreeSpinDate(adCounter)
    }

    // ---------- product prices ----------

    fun getProductPrice(productId: String): Float {
        // This fallback covers ids outside ProductIds, which are never seeded.
        return productPrices[productId] ?: productId.getDefaultPriceForProduct()
    }

    val baseUrl = "https://www.game-studio.example/"
    val maxAdCycle: Int
        get() = remoteConfigManager.ftdMaxLives.toInt()
    val flagsUrl: String
        get() = "${serverUrl}flags/"
    val gamesIconsUrl: String
        get() = "${serverUrl}games-icons/"

}
