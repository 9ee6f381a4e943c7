/*
 * Acts as the single access point for the game's persisted user state, remote tuning values and
 * server image URLs. Almost every suspend method forwards a read or write to DataStoreManager, and
 * each increment or decrement reads the stored value and then writes the new one back. Tuning
 * values come from RemoteConfigManager on every property access, so changes there show up without
 * rebuilding this object. Some state lives only in memory: the current db type code, the ad cycle
 * index, product prices and the currency code. The db type code must be loaded through
 * initDbTypeCode or setDbTypeCode before building question or topic URLs, because until then those
 * URLs have no db type segment.
 */
package app.analytics

import androidx.datastore.preferences.core.intPreferencesKey
import com.zalbedex.dataClasses.adsConfig.AdsConfig
import com.zalbedex.enums.getDefaultPriceForProduct
import app.res.ServerConfig
import app.utils.Logger
import id.ProductIds
import java.util.UUID
import qc.CrashReporter

/**
 * Takes its collaborators through the constructor. Besides storage it pushes the db type code to
 * CrashReporter and to analyticsEventsManager, and it uses utilsManager only to detect a Firebase
 * Test Lab run.
 */
class DataSyncManager(
    private val dataStoreManager: DataStoreManager,
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val remoteConfigManager: RemoteConfigManager,
    private val utilsManager: DeviceHelper
) {

    /**
     * The ad cycle restarts from this remote minimum. The value is read and converted with toInt
     * on every access, so it is never cached.
     */
    private val defaultAdCycleIndex: Int
        get() = remoteConfigManager.minCycleCount.toInt()
    /**
     * Anyone can read this, but only initDbTypeCode and setDbTypeCode change it. It becomes the
     * path segment right after serverUrl in question and topic image URLs.
     */
    var dbTypeCode: String = ""
        private set
    /**
     * This is the modulus that isPremiumDialogDue uses, and it is re-read from remote config on
     * each call.
     */
    private val premiumDialogFrequency: Int
        get() = remoteConfigManager.premiumDialogFrequency.toInt()

    // -1 means no cycle index has been set yet
    private var adCycleIndex: Int = -1

    /**
     * advanceAdCycle wraps back to defaultAdCycleIndex once the index reaches this upper bound.
     */
    private val adCycleLength: Int
        get() = remoteConfigManager.maxCycleCount.toInt()

    /**
     * The map is seeded once per instance with the default price of every known product id.
     * setProductPrice later overwrites those entries, and nothing here persists them.
     */
    private val productPrices = hashMapOf<String, Float>().apply {
        ProductIds.productIds.forEach { put(it, it.getDefaultPriceForProduct()) }
    }

    /**
     * The currency code is held only in memory, so a new instance starts again at "USD" until
     * setCurrency is called.
     */
    private var currencyCode: String = "USD"

    /**
     * The URL is re-evaluated on every use and joined to the rest of the path with no separator
     * added.
     */
    private val serverUrl: String
        get() = ServerConfig.url()

    // ---------- FirebaseRemoteConfig ----------

    val mcQuestionAnswersForm: String
        get() = remoteConfigManager.mcQuestionAnswersForm

    /**
     * Converted to Int from the remote value on every read.
     */
    val regularRateUsDialogQuestion: Int
        get() = remoteConfigManager.regularRateUsDialogQuestion.toInt()

    val rewardRateUsDialogQuestion: Int
        get() = remoteConfigManager.rewardRateUsDialogQuestion.toInt()

    /**
     * Converted to Float from the remote value on every read.
     */
    val tapDiameterRatio: Float
        get() = remoteConfigManager.tapDiameterRatio.toFloat()

    val waitingMinsBetweenLevels: Long
        get() = remoteConfigManager.waitingMinsBetweenLevels

    /**
     * Calls fetchAdsConfig on each access, so callers that read it repeatedly trigger repeated
     * fetches.
     */
    val adsConfig: AdsConfig
        get() = remoteConfigManager.fetchAdsConfig()

    val fgDialogQuestions: String
        get() = remoteConfigManager.fgDialogQuestions

    /**
     * Builds the URL of the edited variant of an image, for example "cat.jpg" becomes
     * "cat_edited.jpg". The replacement is case-sensitive, so ".JPG" is left unchanged, and it
     * applies to every occurrence in the name.
     */
    fun getEditedQuestionImageUrl(topicFolder: String, image: String): String {
        return getQuestionImageUrl(
            topicFolder,
            image.replace(".jpg", "_edited.jpg").replace(".png", "_edited.png")
        )
    }

    /**
     * Creates the identifier lazily: an empty stored value triggers a new random UUID, which is
     * saved before it is returned. Later calls then return the saved value.
     */
    suspend fun getUserUDID(): String {
        var udid = dataStoreManager.getUserUdid()
        if (udid.isEmpty()) {
            udid = UUID.randomUUID().toString()
            storeUserUDID(udid)
        }
        return udid
    }

    /**
     * This reads the stored coins and writes back the sum, with no upper limit.
     */
    suspend fun increaseCoinsAmount(coinsAmountToIncrease: Int) {
        val newCoinsAmount = getCoinsAmount() + coinsAmountToIncrease
        storeCoinsAmount(newCoinsAmount)
    }

    suspend fun increaseGameTime(gameTimeToAdd: Long) {
        val newGameTime = getGameTime() + gameTimeToAdd
        storeGameTime(newGameTime)
    }

    /**
     * Moves the in-memory ad cycle index forward by one and wraps it at adCycleLength. For
     * example, with min 3 and max 5, successive calls give 4, then 5, then 3. The index is not
     * persisted, so a new instance starts from the default.
     */
    fun advanceAdCycle() {
        if (resolveAdCycleIndex() >= adCycleLength) {
            adCycleIndex = defaultAdCycleIndex
        } else {
            adCycleIndex = resolveAdCycleIndex() + 1
        }
    }

    /**
     * The counter is stored as a Long, unlike the other counters, which are Ints.
     */
    suspend fun incrementAdCycleSolvedQuestionsCounter() {
        val newCtr = getAdCycleSolvedQuestions() + 1
        dataStoreManager.setAdCounter(newCtr)
    }

    /**
     * Ads appear only when premium is off and the app is not running in Firebase Test Lab.
     */
    suspend fun shouldShowAds(): Boolean = !isAdsRemoved() && !utilsManager.isFirebaseTestLab()

    suspend fun incrementInterstitialCounter() {
        val newAmount = getInterstitialCounter() + 1
        dataStoreManager.setInterstitialCount(newAmount)
    }

    /**
     * Raises the number of spins the user has available, while incrementLuckyWheelSpinCounter
     * updates a separate stored counter.
     */
    suspend fun incrementLuckyWheelSpinAmount() {
        val newAmount = getLuckyWheelSpinAmount() + 1
        storeLuckyWheelSpinAmount(newAmount)
    }

    suspend fun incrementLuckyWheelSpinCounter() {
        val newCounter = getLuckyWheelSpinCounter() + 1
        storeLuckyWheelSpinCounter(newCounter)
    }

    suspend fun incrementRewardedCounter() {
        val newAmount = getRewardedCounter() + 1
        dataStoreManager.setRewardedCount(newAmount)
    }

    /**
     * -1 is the sentinel for "not set yet", so the remote minimum applies until advanceAdCycle
     * first runs.
     */
    private fun resolveAdCycleIndex(): Int {
        return if (adCycleIndex == -1) defaultAdCycleIndex else adCycleIndex
    }

    /**
     * For example, with the index at 4, the button shows once 4 or more questions are solved in
     * the current cycle.
     */
    suspend fun shouldShowRewardedBonusButton(): Boolean {
        return getAdCycleSolvedQuestions() >= resolveAdCycleIndex()
    }

    suspend fun incrementSessionCount() {
        val sessionCount = dataStoreManager.getSessionsCount() + 1
        storeSessionCount(sessionCount)
    }

    /**
     * Nothing checks that the balance is large enough, so 10 minus 15 stores -5.
     */
    suspend fun decreaseCoinsAmount(coinsAmountToDecrease: Int) {
        val newCoinsAmount = getCoinsAmount() - coinsAmountToDecrease
        storeCoinsAmount(newCoinsAmount)
    }

    suspend fun incrementSolvedQuestionsCounter() {
        val newCtr = dataStoreManager.getSolvedQuestionsCount() + 1
        dataStoreManager.setSolvedQuestionsCount(newCtr)
    }

    /**
     * There is no floor here either: at 0 spins the stored amount becomes -1.
     */
    suspend fun decrementLuckyWheelSpinAmount() {
        val newAmount = getLuckyWheelSpinAmount() - 1
        storeLuckyWheelSpinAmount(newAmount)
    }

    /**
     * Loads the persisted code and then routes it through setDbTypeCode. That call passes it to
     * the crash reporter and analytics and writes the same value back to storage.
     */
    suspend fun initDbTypeCode() {
        dbTypeCode = dataStoreManager.getCurrentDbTypeCode()
        Logger.logDebug("DataSyncManager-> currentDbTypeCode: $dbTypeCode")
        setDbTypeCode(dbTypeCode)
    }

    /**
     * Each db type has its own int key, for example code "x" uses "dbTypeVersion_x".
     */
    suspend fun getDbTypeVersion(dbTypeCode: String): Int {
        val dbTypeVersionKey = intPreferencesKey("dbTypeVersion_$dbTypeCode")
        return dataStoreManager.getIntValue(dbTypeVersionKey)
    }

    /**
     * Logs the previous code before replacing it. analyticsEventsManager.dbType is assigned before
     * setDbTypeProperty runs, so that call sees the new value.
     */
    suspend fun setDbTypeCode(dbTypeCode: String) {
        Logger.logDebug("DataSyncManager-> setDbTypeCode-> currentDbTypeCode: ${this.dbTypeCode}")
        this.dbTypeCode = dbTypeCode
        CrashReporter.setDbTypeKey(dbTypeCode)
        analyticsEventsManager.dbType = dbTypeCode
        analyticsEventsManager.setDbTypeProperty()
        dataStoreManager.setCurrentDbTypeCode(dbTypeCode)
    }

    /**
     * Writes to the same per-code key that getDbTypeVersion reads.
     */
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

    suspend fun storeLastQuestionRatingForRewardDialogAppeared(counterValue: Int) {
        dataStoreManager.setLastQuestionRatingForRewardDialogAppeared(counterValue)
    }

    suspend fun storeLastRun(lastRun: Long) {
        dataStoreManager.setLastRun(lastRun)
    }

    suspend fun getPrivacyPolicyUrl(): String {
        return dataStoreManager.getPrivacyPolicyUrl()
    }

    suspend fun setPremiumActive(premiumActive: Boolean) {
        dataStoreManager.setPremium(premiumActive)
    }

    /**
     * For example, code "x", folder "animals" and image "cat.jpg" give serverUrl followed by
     * "x/questions/animals/cat.jpg".
     */
    fun getQuestionImageUrl(topicFolder: String, imageName: String): String {
        return "$serverUrl$dbTypeCode/questions/$topicFolder/$imageName"
    }

    suspend fun storePrivacyPolicyUrl(privacyPolicyUrl: String) {
        dataStoreManager.setPrivacyPolicyUrl(privacyPolicyUrl)
    }

    /**
     * The consumed flag is stored separately for each purchase token.
     */
    suspend fun storePurchaseConsumed(purchaseToken: String, purchaseWasConsumed: Boolean) {
        dataStoreManager.setPurchaseConsumed(purchaseToken, purchaseWasConsumed)
    }

    suspend fun setRateUsDialogAppeared(isRateUsDialogAppeared: Boolean) {
        dataStoreManager.setRateUsDialogAppeared(isRateUsDialogAppeared)
    }

    suspend fun setRatedUs(isRatedUs: Boolean) {
        dataStoreManager.setRatedUs(isRatedUs)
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

    suspend fun getRewardedCounter(): Int {
        return dataStoreManager.getRewardedCount()
    }

    suspend fun getSessionCount(): Int {
        return dataStoreManager.getSessionsCount()
    }

    suspend fun getSolvedQuestionsCounter(): Int {
        return dataStoreManager.getSolvedQuestionsCount()
    }

    suspend fun getTiktokUsername(): String {
        return dataStoreManager.getTiktokUsername()
    }

    /**
     * Produces serverUrl + dbTypeCode + "/topics/" + folder + ".png".
     */
    fun getDynamicTopicImageUrl(topicFolder: String): String {
        return "${serverUrl}${dbTypeCode}/topics/${topicFolder}.png"
    }

    suspend fun storeSessionCount(sessionCount: Int) {
        dataStoreManager.setSessionsCount(sessionCount)
    }

    suspend fun storeShouldShowRevealOneDifferenceDialog(shouldShow: Boolean) {
        dataStoreManager.setShouldShowRevealOneDifferenceDialog(shouldShow)
    }

    suspend fun storeShouldShowWelcome(shouldShowWelcome: Boolean) {
        dataStoreManager.setShouldShowWelcome(shouldShowWelcome)
    }

    suspend fun storeSoundEnabled(isSoundEnabled: Boolean) {
        dataStoreManager.setSoundWork(isSoundEnabled)
    }

    suspend fun storeTiktokUsername(tiktokUsername: String) {
        dataStoreManager.setTiktokUsername(tiktokUsername)
    }

    /**
     * Returns true when the counter leaves a remainder of 1. With a frequency of 5 that happens at
     * counters 1, 6, 11 and so on. A frequency of 1 never matches, and a frequency of 0 throws
     * ArithmeticException.
     */
    fun isPremiumDialogDue(interstitialCounter: Int): Boolean =
        interstitialCounter % premiumDialogFrequency == 1


    suspend fun shouldShowRevealOneDifferenceDialog(): Boolean =
        dataStoreManager.getShouldShowRevealOneDifferenceDialog()

    suspend fun shouldShowWelcome() = dataStoreManager.getShouldShowWelcome()
    /**
     * The stored premium flag doubles as the "ads removed" state.
     */
    suspend fun isAdsRemoved(): Boolean = dataStoreManager.getPremium()
    suspend fun isPurchaseConsumed(purchaseToken: String) =
        dataStoreManager.getPurchaseConsumed(purchaseToken)

    suspend fun isRateUsDialogAppeared(): Boolean = dataStoreManager.getRateUsDialogAppeared()
    suspend fun isRatedUs(): Boolean = dataStoreManager.getRatedUs()
    suspend fun hasReceivedFirstFreeSpin() = dataStoreManager.getReceivedFirstFreeSpin()
    suspend fun isRewardForFollowInstagram() = dataStoreManager.getRewardForFollowInstagram()
    suspend fun isRewardForFollowTiktok() = dataStoreManager.getRewardForFollowTiktok()
    suspend fun isRewardForLikeFacebook() = dataStoreManager.getRewardForLikeFacebook()
    suspend fun isRewardedForShareWhatsapp() = dataStoreManager.getRewardedForShareWhatsapp()
    suspend fun isSoundEnabled(): Boolean = dataStoreManager.getSoundWork()
    /**
     * After a reset, shouldShowRewardedBonusButton returns false until the counter climbs back to
     * the current cycle index, unless that index is 0 or below.
     */
    suspend fun resetAdCycleSolvedQuestionsCounter() {
        dataStoreManager.setAdCounter(0L)
    }

    suspend fun getFgImage(): String {
        return dataStoreManager.getFgImage()
    }

    suspend fun getFgPackageName(): String {
        return dataStoreManager.getFgPackageName()
    }

    suspend fun getFgRewardAmount(): Int {
        return dataStoreManager.getFgRewardAmount()
    }

    // get gameTime from dataStore on demand
    suspend fun getGameTime(): Long {
        return dataStoreManager.getGameTime()
    }

    // get igUsername from dataStore on demand
    suspend fun getIgUsername(): String {
        return dataStoreManager.getIgUsername()
    }

    suspend fun getInterstitialCounter(): Int {
        return dataStoreManager.getInterstitialCount()
    }

    suspend fun getLastFreeSpinDate(): Long {
        return dataStoreManager.getLastFreeSpinDate()
    }

    suspend fun getLastQuestionRatingForRewardDialogAppeared(): Int {
        return dataStoreManager.getLastQuestionRatingForRewardDialogAppeared()
    }

    suspend fun getLuckyWheelSpinAmount(): Int {
        return dataStoreManager.getSpinsAmount()
    }

    suspend fun getLuckyWheelSpinCounter(): Int {
        return dataStoreManager.getSpinsCounter()
    }

    // get coinsAmount from dataStore on demand
    suspend fun getCoinsAmount(): Int {
        return dataStoreManager.getCoins()
    }

    suspend fun getFbPageId(): String {
        return dataStoreManager.getFbPageId()
    }

    suspend fun storeFbPageId(fbPageId: String) {
        dataStoreManager.setFbPageId(fbPageId)
    }

    suspend fun storeFgImage(image: String) {
        dataStoreManager.setFgImage(image)
    }

    suspend fun storeFgIsVisible(isVisible: Boolean) {
        dataStoreManager.setFgIsVisible(isVisible)
    }

    suspend fun storeFgPackageName(packageName: String) {
        dataStoreManager.setFgPackageName(packageName)
    }

    suspend fun storeFgRewardAmount(rewardAmount: Int) {
        dataStoreManager.setFgRewardAmount(rewardAmount)
    }

    suspend fun isFgVisible(): Boolean = dataStoreManager.getFgIsVisible()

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
        // Overrides the seeded default, for example with a price reported by the store.
        productPrices[productId] = price
    }

    fun getCurrency(): String = currencyCode

    fun setCurrency(currency: String) {
        currencyCode = currency
    }

    // update igUsername in DataStore
    suspend fun setIgUsername(igUsername: String) {
        dataStoreManager.setIgUsername(igUsername)
    }

    suspend fun setLastFreeSpinDate(lastFreeSpinDate: Long) {
        dataStoreManager.setLastFreeSpinDate(lastFreeSpinDate)
    }

    // ---------- product prices ----------

    fun getProductPrice(productId: String): Float {
        // Ids that are missing from the map, such as ones outside ProductIds.productIds, fall back
        // to their default price, which is computed fresh each time.
        return productPrices[productId] ?: productId.getDefaultPriceForProduct()
    }

    /**
     * This is a fixed address, unlike serverUrl, which comes from ServerConfig.
     */
    val baseUrl = "https://www.game-studio.example/"
    val ftdMaxLives: Int
        get() = remoteConfigManager.ftdMaxLives.toInt()
    /**
     * Built from serverUrl alone, so it does not depend on dbTypeCode.
     */
    val flagsUrl: String
        get() = "${serverUrl}flags/"
    val gamesIconsUrl: String
        get() = "${serverUrl}games-icons/"

}
