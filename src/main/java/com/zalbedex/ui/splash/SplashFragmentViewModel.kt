/*
 * Runs the startup sync behind the splash screen and emits a single navigation decision for it.
 * Once the network is confirmed, two parallel jobs run. One sets up Firebase Remote Config. The
 * other reads Firestore general data and, when the local copy of the current database type is
 * outdated or empty, writes topics, questions and levels to Room. A 30-second timeout races the
 * download. Whichever ends first calls navigateForwardOrShowError, which cancels both private
 * scopes. That method goes forward only when a database version above zero and stored questions
 * both exist; otherwise it sends the error event it was given.
 */
package com.zalbedex.ui.splash

import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.NavigateAction
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.LevelModel
import com.zalbedex.db.models.PointModel
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.db.models.StatisticsModel
import com.zalbedex.db.models.TopicModel
import com.zalbedex.enums.EKeyboardSpecialChar
import com.zalbedex.enums.ETopicType
import com.zalbedex.findthedifference.R
import com.zalbedex.network.model.firebase.FSDatabaseData
import com.zalbedex.network.model.firebase.FSGeneralData
import com.zalbedex.network.model.firebase.FSQuestion
import com.zalbedex.network.model.firebase.FSTopic
import com.zalbedex.ui.main.MainFragmentDirections
import com.zalbedex.ui.splash.SplashFragment.NavTarget
import app.extensions.getTopicTitle
import app.extensions.sendChannelEvent
import navigation.AllQuestionsFtdFragmentDirections
import keys.DbKeys
import app.navigation.LevelsFragmentDirections
import app.navigation.LevelsMcFragmentDirections
import app.utils.Logger
import app.analytics.AnalyticsEventsManager
import app.analytics.DataStoreManager
import app.analytics.DataSyncManager
import app.analytics.ImagesManager
import app.analytics.RemoteConfigManager
import app.analytics.DeviceHelper
import com.zalbedex.ui.topics.TopicsFragmentDirections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.tasks.await
import java.util.concurrent.CancellationException

/**
 * Starts the sync from init. The fragment receives results only by collecting navigationFlow.
 */
class SplashFragmentViewModel(
    kingimDb: KingimDatabase,
    private val utilsManager: DeviceHelper,
    dataSyncManager: DataSyncManager,
    private val remoteConfigManager: RemoteConfigManager,
    private val dataStoreManager: DataStoreManager,
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val imagesManager: ImagesManager
) : BaseViewModel(dataSyncManager) {

    /**
     * Events sent through navigationChannel. NoInternet, DownloadFailed and SplashTimeout reach
     * the screen only when canNavigateToMainActivity is false. AppMustUpdate is sent directly from
     * the version check.
     */
    sealed class SplashNavigation {
        object NoInternet : SplashNavigation()
        object DownloadFailed : SplashNavigation()
        object AppMustUpdate : SplashNavigation()

        /**
         * Plain navigation to the main screen uses the defaults: topicId and levelNum of -1 and no
         * navigateActions.
         */
        data class NavigateForward(
            val eNavigateTo: NavTarget,
            val topicId: Int = -1,
            val levelNum: Int = -1,
            val navigateActions: List<NavigateAction> = emptyList()
        ) : SplashNavigation()

        object SplashTimeout : SplashNavigation()
    }

    /**
     * Set when a download starts and read by navigateForward to log the total splash time.
     */
    private var splashStartTime: Long = 0
    /**
     * Guards against overlapping downloads. It is set in startDownloadingData and cleared only in
     * navigateForwardOrShowError.
     */
    private var isDownloading = false

    /**
     * Both scopes are replaced on every download because cancelScopes cancels their Jobs, and a
     * scope with a cancelled Job cannot run new coroutines.
     */
    private var mainScope = CoroutineScope(Job() + Dispatchers.Main)
    private var ioScope = CoroutineScope(Job() + Dispatchers.IO)

    /**
     * A Channel() with no arguments is a rendezvous channel, so each send waits for a receiver.
     * receiveAsFlow gives each event to only one collector.
     */
    private val navigationChannel = Channel<SplashNavigation>()
    val navigationFlow = navigationChannel.receiveAsFlow()

    private val questionDao = kingimDb.questionDao()
    private val levelDao = kingimDb.levelDao()
    private val topicDao = kingimDb.topicDao()
    private val statisticsDao = kingimDb.statisticsDao()


    /**
     * The sync starts as soon as the ViewModel is created, before the fragment collects
     * navigationFlow.
     */
    init {
        startInitDataFlow()
    }


    /**
     * Public, so the screen can retry after NoInternet or another error. Without a connection, no
     * scope is created or cancelled; the decision goes straight to navigateForwardOrShowError.
     */
    fun startInitDataFlow() {
        Logger.logDebug("${javaClass.simpleName}-> startInitDataFlow Start", true)
        if (utilsManager.isNetworkConnected()) {
            startDownloadingData()
        } else {
            Logger.logDebug("${javaClass.simpleName}-> startInitDataFlow: Internet is not available!", true)
            navigateForwardOrShowError(SplashNavigation.NoInternet)
        }
    }

    private fun startDownloadingData() {
        Logger.logDebug("${SplashFragmentViewModel::class.java.simpleName}-> startDownloadingData Start", true)
        // A second call while a download is running returns without restarting the timeout or the
        // jobs.
        if (isDownloading) {
            Logger.logDebug("${SplashFragmentViewModel::class.java.simpleName}-> Trying to download data while in the middle of downloading data!", true)
            return // if already downloading data, do not re-initiate the process!
        }
        isDownloading = true

        ioScope = CoroutineScope(Job() + Dispatchers.IO)
        mainScope = CoroutineScope(Job() + Dispatchers.Main)

        // The timeout is launched in the new mainScope, so the cancelScopes call in
        // navigateForwardOrShowError also stops it.
        startSplashTimeout()
        splashStartTime = System.currentTimeMillis()

        ioScope.launch(Dispatchers.IO) {
            // supervisorScope waits for both children to finish, and a failure in one does not
            // cancel the other. Each child also catches its own exceptions, including the
            // cancellations raised by cancelScopes.
            supervisorScope {
                launch {
                    try {
                        initRemoteConfigManager()
                    } catch (e: Exception) {
                        logCancellation(e, "initRemoteConfigManager")
                    }
                }
                launch {
                    try {
                        downloadFirestoreGameData()
                    } catch (e: Exception) {
                        logCancellation(e, "downloadFirestoreGameData")
                    }
                }
            }
        }.invokeOnCompletion {
            // Runs when the outer job finishes, whether it completed or was cancelled.
            // DownloadFailed is only the fallback event: if data for the current type is already
            // stored, navigateForwardOrShowError navigates forward instead.
            navigateForwardOrShowError(SplashNavigation.DownloadFailed)
        }
    }

    private fun startSplashTimeout() {
        Logger.logDebug("${javaClass.simpleName}-> startSplashTimeout Start")
        mainScope.launch {
            // The delay is in milliseconds: 30,000 ms is 30 seconds. It is cancelled when
            // navigateForwardOrShowError cancels mainScope.
            delay(30000)
            Logger.logDebug("${javaClass.simpleName}-> ============== SPLASH TIME OUT ==============", true)
            navigateForwardOrShowError(SplashNavigation.SplashTimeout)
        }
    }

    /**
     * Reads General/generalData, stops the flow with AppMustUpdate when the minimum version is
     * above appVersionCode, stores the general settings, and fetches question data only when
     * checkIfNeedVersionUpdate says so.
     */
    private suspend fun downloadFirestoreGameData() {
        Logger.logDebug("${SplashFragmentViewModel::class.java.simpleName}-> downloadFirestoreGameData Start", true)
        val startTime = System.currentTimeMillis()

        run {
            val firestoreInstance = FirebaseFirestore.getInstance()

            // Get current database type general data
            val generalDataTask = firestoreInstance.collection("General").document("generalData").get()
            val docSnapshot = generalDataTask.await()
            // A missing document or a failed conversion only leaves the run block. The timing log
            // still runs, and the decision falls back to whatever Room already holds.
            if (docSnapshot == null || !docSnapshot.exists()) {
                Logger.logDebug("${javaClass.simpleName}-> downloadFirestoreGameData: generalData Document is not exists", true)
                return@run
            }

            val generalData = docSnapshot.toObject(FSGeneralData::class.java)
            if (generalData == null) {
                Logger.logDebug("${javaClass.simpleName}-> downloadFirestoreGameData: GeneralData object is null", true)
                return@run
            }

            // Check if app min version allow user to use the app
            val appVersionCode = 18
            val generalMinVersionCode = generalData.androidMinAppVersion
            // For example, an androidMinAppVersion of 19 exceeds appVersionCode 18, so the user is
            // blocked. A value of 18 or lower lets the flow continue.
            if (appVersionCode < generalMinVersionCode) {
                viewModelScope.sendChannelEvent(navigationChannel, SplashNavigation.AppMustUpdate)
                cancelScopes(CancelReason.APP_MUST_UPDATE)
                // This return leaves downloadFirestoreGameData itself, not only the run block, so
                // the timing log is skipped. cancelScopes has already cancelled ioScope.
                return
            }
            // General settings are stored on every successful read, even when no question data is
            // fetched.
            saveGeneralDataToRoom(generalData)
            val checkVersionUpdateResult = checkIfNeedVersionUpdate(generalData)
            val shouldFetchQuestionsData = checkVersionUpdateResult.first
            val fsDbTypeVersion = checkVersionUpdateResult.second
            Logger.logDebug("${javaClass.simpleName}-> downloadFirestoreGameData: shouldFetchQuestionsData: $shouldFetchQuestionsData", true)

            // The first value of the pair decides whether to fetch. The second is the server
            // version that fetchQuestionData later stores.
            if (shouldFetchQuestionsData) {
                fetchQuestionData(fsDbTypeVersion)
            }
        }

        val endTime = System.currentTimeMillis()
        val totalTime = endTime - startTime
        Logger.logDebug("${javaClass.simpleName}-> downloadFirestoreGameData: ---------- TOTAL TIME ---------- $totalTime", true)
    }

    /**
     * fsDbTypeVersion receives the server version from checkIfNeedVersionUpdate, and that value is
     * what gets stored as the local version.
     */
    private suspend fun fetchQuestionData(fsDbTypeVersion: Int) {
        Logger.logDebug("${SplashFragmentViewModel::class.java.simpleName}-> fetchQuestionData Start", true)

        val firestoreInstance = FirebaseFirestore.getInstance()
        val dbTypeCode = getDbTypeCode()
        // The document id is built from the current type code, so each database type has its own
        // Firestore document under General.
        val firestoreTypeDataKey = "data-$dbTypeCode"

        // Get current database type questions
        val questionsDataTask = firestoreInstance.collection("General").document(firestoreTypeDataKey).get()
        val docSnapshot = questionsDataTask.await()
        if (docSnapshot == null || !docSnapshot.exists()) {
            Logger.logDebug("${javaClass.simpleName}-> fetchQuestionData: Error - $firestoreTypeDataKey Document is not exists", true)
            return
        }

        val fsDatabaseData = docSnapshot.toObject(FSDatabaseData::class.java)
        if (fsDatabaseData == null) {
            Logger.logDebug("${javaClass.simpleName}-> fetchQuestionData: Error - DatabaseData object is null", true)
            return
        }

        // Topics must be saved first: saveQuestionsDataToRoom reads each topic back through
        // topicDao.getTopic to set its question total.
        saveTopicsDataToRoom(fsDatabaseData)
        saveQuestionsDataToRoom(fsDatabaseData)

        val dbTypeCodeAfterDownload = getDbTypeCode()
        val dbTypeVersion = dataSyncManager.getDbTypeVersion(dbTypeCodeAfterDownload)
        // A stored version of 0 means this type has never finished a download, so first-entry
        // analytics and the image setup run once. This check happens before the new version is
        // written.
        if (dbTypeVersion == 0) {
            analyticsEventsManager.logDbTypeStart()
            imagesManager.onFirstEntranceAfterSplash()
        }
        // Set the db type local version FINALLY! - we already downloaded all the data
        dataSyncManager.setDbTypeVersion(dbTypeCodeAfterDownload, fsDbTypeVersion)
    }

    /**
     * Returns true when the server version is higher than the local one, or when Room has no
     * questions. For example, local 3 and server 4 gives true. Local 4 and server 4 gives false if
     * questions exist and true if the table is empty.
     */
    private suspend fun checkIfNeedVersionUpdate(fsGeneralData: FSGeneralData): Pair<Boolean, Int> {
        val dbTypeVersion: Int = dataSyncManager.getDbTypeVersion(getDbTypeCode())
        // If no entry in dbInfoList matches the current type code, the server version is taken as
        // 1. A never-synced type stored at 0 therefore still fetches.
        var fsDbTypeVersion = 1
        val fsDbInfoList = fsGeneralData.dbInfoList
        // Every entry is checked, so if several entries share the code, the last one wins.
        for (fsDbInfo in fsDbInfoList) {
            if (fsDbInfo.code == getDbTypeCode()) {
                fsDbTypeVersion = fsDbInfo.version
            }
        }
        Logger.logDebug("${javaClass.simpleName}-> checkIfNeedVersionUpdate: dbTypeCode:${getDbTypeCode()}, currentVersion: $dbTypeVersion, serverVersion: $fsDbTypeVersion", true)

        val hasQuestions = hasRoomQuestions()
        Logger.logDebug("${javaClass.simpleName}-> checkIfNeedVersionUpdate: hasRoomQuestions: $hasQuestions", true)
        val needVersionUpdate = fsDbTypeVersion > dbTypeVersion || !hasQuestions
        Logger.logDebug("${SplashFragmentViewModel::class.java.simpleName}-> checkIfNeedVersionUpdate: needVersionUpdate: $needVersionUpdate", true)
        return Pair(needVersionUpdate, fsDbTypeVersion)
    }

    /**
     * Copies the social, privacy-policy and featured-game fields from general data into
     * dataSyncManager, which is not Room despite the name.
     */
    private suspend fun saveGeneralDataToRoom(fsGeneralData: FSGeneralData) {
        Logger.logDebug("${SplashFragmentViewModel::class.java.simpleName}-> saveGeneralDataToRoom Start", true)

        dataSyncManager.setIgUsername(fsGeneralData.igUsername)
        dataSyncManager.storeFbPageId(fsGeneralData.fbId)
        dataSyncManager.storeTiktokUsername(fsGeneralData.ttUsername)
        dataSyncManager.storePrivacyPolicyUrl(fsGeneralData.privacyPolicyUrl)
        val fsFeaturedGame = fsGeneralData.featuredGame
        dataSyncManager.storeFgPackageName(fsFeaturedGame.packageName)
        dataSyncManager.storeFgImage(fsFeaturedGame.image)
        dataSyncManager.storeFgIsVisible(fsFeaturedGame.isVisible)
        dataSyncManager.storeFgRewardAmount(fsFeaturedGame.rewardAmount)
    }

    /**
     * Merges the Firestore questions with the Room rows of the current type and derives level and
     * topic totals in one pass over the questions sorted by topic and level. A level is closed
     * when the level or topic increases, or at the last question. A topic is closed when the topic
     * increases, or at the last question. Worked example with topic 1, where level 1 has A and B
     * and level 2 has C and D: after B, counter is 2. At C, level (1,1) gets questionsUntilLevel 0
     * and total 2. At D, the last question, level (1,2) gets 4-2=2 and 2, and topic 1 gets a total
     * of 4.
     */
    private suspend fun saveQuestionsDataToRoom(fsDatabaseData: FSDatabaseData) {
        Logger.logDebug("${SplashFragmentViewModel::class.java.simpleName}-> saveQuestionsDataToRoom Start", true)
        val startTime = System.currentTimeMillis()

        // Both values start at 1, so the first group is labelled as topic 1, level 1. The counts
        // line up only when the first sorted question has those numbers.
        var lastLevelNum = 1
        var lastTopicId = 1
        val fsQuestionList = fsDatabaseData.questionList
        // Sorting in place is needed: the level and topic boundaries below are found by comparing
        // each question only with the one before it.
        fsQuestionList.sortWith(compareBy<FSQuestion> { it.topicId }.thenBy { it.levelNum })

        val questionList = ArrayList<QuestionModel>()
        val levelList = ArrayList<LevelModel>()
        val topicList = ArrayList<TopicModel>()
        var counter = 0
        var questionsUntilNextLevel = 0

        // Get current data objects
        val tempQuestions = HashMap<String, QuestionModel>()
        // The existing rows are indexed by the same key builders used below, so updated questions
        // and levels reuse their stored objects instead of being created again.
        val tempLevels = HashMap<String, LevelModel>()
        val roomQuestions = questionDao.getQuestions(getDbTypeCode())
        Logger.logDebug("${javaClass.simpleName}-> saveQuestionDataToRoom: currentQuestionsInRoomCount: ${roomQuestions.size}", true)
        for (roomQuestion in roomQuestions) {
            val key = DbKeys.questionKey(roomQuestion.topicId, roomQuestion.questionId)
            tempQuestions[key] = roomQuestion
        }

        val roomLevels = levelDao.getLevels(getDbTypeCode())
        Logger.logDebug("${javaClass.simpleName}-> saveQuestionDataToRoom: currentLevelsInRoomCount: ${roomLevels.size}", true)
        for (roomLevel in roomLevels) {
            val key = DbKeys.levelKey(roomLevel.topicId, roomLevel.levelNum)
            tempLevels[key] = roomLevel
        }

        // Get fs topics for easy access to the topic with the question topicId
        val fsTopicMap = LinkedHashMap<Int, FSTopic>()
        // A map from topic id to topic, so each question's topic can be looked up directly.
        val fsTopicList = fsDatabaseData.topicList
        for (fsTopic in fsTopicList) {
            fsTopicMap[fsTopic.id] = fsTopic
        }
        Logger.logDebug("${SplashFragmentViewModel::class.java.simpleName}-> saveQuestionDataToRoom: fsTopics LIST TO MAP: fsTopicMapSize: ${fsTopicMap.size}", true)

        for ((index, fsQuestion) in fsQuestionList.withIndex()) {
            val fsTopic = fsTopicMap[fsQuestion.topicId]
            // A question whose topicId is not in the topic list is left out of questionList and of
            // the counters, and lastTopicId and lastLevelNum stay unchanged.
            if (fsTopic == null) {
                Logger.logDebug("${javaClass.simpleName}-> saveQuestionDataToRoom: QUESTION NOT HAVE TOPIC: topicId: ${fsQuestion.topicId}, questionId: ${fsQuestion.id}", true)
                continue
            }

            val topicFolder = fsTopic.folder ?: ""
            val questionType = fsTopic.type
            // Only topic type 2 keeps the answer list. Type 1 keeps a typed answer text, with
            // grave accents replaced by apostrophes. Any other type keeps neither.
            val answers = if (questionType == 1) {
                emptyList()
            } else if (questionType == 2) {
                fsQuestion.answers
            } else {
                emptyList()
            }
            val questionAnswer = if (questionType == 1) fsQuestion.answerTxt.replace(EKeyboardSpecialChar.GRAVE_ACCENT.char, EKeyboardSpecialChar.APOSTROPHE.char) else ""

            // A stored row is found only when fsQuestionKey builds the same string that
            // questionKey built from that row's topicId and questionId.
            val key = DbKeys.fsQuestionKey(fsQuestion)
            var questionModel = tempQuestions[key]
            // New questions get a full model plus their ftdPoints. Existing ones go through
            // updateData with the topic's type and folder.
            if (questionModel == null) {
                questionModel = QuestionModel(
                    dbTypeCode = getDbTypeCode(),
                    questionId = fsQuestion.id,
                    levelNum = fsQuestion.levelNum,
                    topicId = fsQuestion.topicId,
                    topicFolder = topicFolder,
                    language = fsQuestion.language,
                    questionAnswer = questionAnswer,
                    questionTitle = fsQuestion.questionTxt,
                    questionImage = fsQuestion.image,
                    unlockType = fsQuestion.unlockType,
                    unlockTypeData = fsQuestion.unlockTypeData,
                    copyRightsTxt = fsQuestion.copyRightsTxt,
                    copyRightsLink = fsQuestion.copyRightsLink,
                    answers = answers,
                    correctAnswerIndex = fsQuestion.correctAnswerIndex,
                    mcAnswersCount = fsQuestion.mcAnswersCount,
                    imageType = fsQuestion.imageType,
                    categoryTxt = fsQuestion.categoryTxt,
                    zoomPoint = PointModel(fsQuestion.zoomPoint),
                    visiblePoint = PointModel(fsQuestion.visiblePoint)
                )
                questionModel.initFtdPoints(fsQuestion.ftdPoints)
            } else {
                questionModel.updateData(fsQuestion, questionType, topicFolder)
            }
            questionList.add(questionModel)

            // Level ended: add it to the list
            val newLevel = fsQuestion.levelNum > lastLevelNum
            // newLevel relies on the sort. When the topic changes and the level drops back,
            // newLevel is false and newTopic marks the boundary.
            val newTopic = fsQuestion.topicId > lastTopicId
            val isLast = index == fsQuestionList.size - 1
            // The key uses lastTopicId and lastLevelNum, so the level recorded here is the one
            // just ended, not the level of the current question.
            if (newLevel || newTopic || isLast) {
                val levelKey = DbKeys.levelKey(lastTopicId, lastLevelNum)
                val tempLevelModel = tempLevels[levelKey]

                // At the last question, that question is counted into the closing level before its
                // totals are written.
                if (isLast) {
                    questionsUntilNextLevel++
                    counter++
                }
                if (tempLevelModel == null) {
                    val levelModel = LevelModel(dbTypeCode = getDbTypeCode(), levelTopicId = lastTopicId, levelNum = lastLevelNum, questionsUntilLevel = (counter - questionsUntilNextLevel), totalNumberOfQuestions = questionsUntilNextLevel)
                    levelList.add(levelModel)
                } else {
                    tempLevelModel.setQuestionsUntilLevel(counter - questionsUntilNextLevel)
                    tempLevelModel.setTotalNumberOfQuestions(questionsUntilNextLevel)
                    levelList.add(tempLevelModel)
                }
                // The current question starts the next level's count at 1. On a new topic, counter
                // is not incremented here because the topic block below resets it to 1.
                questionsUntilNextLevel = 1
                if (!newTopic && !isLast) counter++
            } else {
                counter++
                questionsUntilNextLevel++
            }

            // Topic ended: add it to the list
            if (newTopic || isLast) {
                // The topic row comes from Room as written by saveTopicsDataToRoom; topics not
                // found there are skipped. Example: with topic 1 holding A and B and topic 2
                // holding C and D, topic 1 closes at C with a total of 2. counter is then reset to
                // 1 to count C, and topic 2 closes at D with 2.
                val topicModel = topicDao.getTopic(lastTopicId, getDbTypeCode())
                topicModel?.setTotalQuestionsInTopic(counter)
                topicModel?.let {
                    topicList.add(it)
                }
                counter = 1
            }

            lastLevelNum = fsQuestion.levelNum
            lastTopicId = fsQuestion.topicId
        }
        Logger.logDebug("${javaClass.simpleName}-> saveQuestionsDataToRoom: END QUESTIONS LOOP", true)

        // Insert all data to Room db
        questionDao.insertAll(questionList)
        // Nothing is written until the loop ends, so the questions, levels and topics of one run
        // are inserted together, in that order.
        levelDao.insertAll(levelList)
        topicDao.insertAll(topicList)

        val endTime = System.currentTimeMillis()
        val totalTime = endTime - startTime
        Logger.logDebug("${javaClass.simpleName}-> saveQuestionsDataToRoom: ---------- TOTAL TIME ---------- $totalTime", true)
    }

    /**
     * Updates or creates each Firestore topic in Room. A topic id not yet stored for this type
     * also gets a new StatisticsModel row.
     */
    private suspend fun saveTopicsDataToRoom(fsDatabaseData: FSDatabaseData) {
        Logger.logDebug("${SplashFragmentViewModel::class.java.simpleName}-> saveTopicsDataToRoom Start", true)
        val startTime = System.currentTimeMillis()

        val fsTopicsList = fsDatabaseData.topicList
        for (fsTopic in fsTopicsList) {
            val topicFromDB = topicDao.getTopic(fsTopic.id, getDbTypeCode())
            // Existence is checked per type code, but StatisticsModel is built from the topic id
            // alone.
            if (topicFromDB == null) {
                statisticsDao.insert(StatisticsModel(fsTopic.id))
            } else {
                topicFromDB.setTitle(fsTopic.title)
                topicFromDB.setFolder(fsTopic.folder)
                topicFromDB.setImageUrl(fsTopic.imageUrl)
                topicFromDB.setMinSolvedToUnlock(fsTopic.minSolvedToUnlock)
                topicFromDB.setType(fsTopic.type)
                topicFromDB.setLocked(fsTopic.isLocked)
                topicFromDB.initTopicTitles(fsTopic.titles)
            }
            // The existing, already updated object is reused when present. Otherwise a new model
            // is built from the same fields. Either one is then passed to insertTopic.
            val newTopic = topicFromDB ?: TopicModel(dbTypeCode = getDbTypeCode(), topicId = fsTopic.id, title = fsTopic.title, folder = fsTopic.folder, imageUrl = fsTopic.imageUrl, type = fsTopic.type, minSolvedToUnlock = fsTopic.minSolvedToUnlock, isLocked = fsTopic.isLocked).also {
                it.initTopicTitles(fsTopic.titles)
            }
            topicDao.insertTopic(newTopic)
        }

        val endTime = System.currentTimeMillis()
        val totalTime = endTime - startTime
        Logger.logDebug("${javaClass.simpleName}-> saveTopicsDataToRoom: ---------- TOTAL TIME ---------- $totalTime", true)
    }

    /**
     * The single exit point for the timeout, the end of the download and the offline case. It
     * clears isDownloading so startInitDataFlow can run again, then stops both private scopes.
     */
    private fun navigateForwardOrShowError(navigation: SplashNavigation) {
        Logger.logDebug("${SplashFragmentViewModel::class.java.simpleName}-> navigateToMainActivityOrShowError")
        isDownloading = false
        cancelScopes(CancelReason.NAVIGATE_OR_ERROR)
        // This runs in viewModelScope because the private scopes were just cancelled. The given
        // error is sent only when Room lacks a positive version or lacks questions.
        viewModelScope.launch(Dispatchers.IO) {
            if (canNavigateToMainActivity()) {
                navigateForward()
            } else {
                sendChannelEvent(navigationChannel, navigation)
            }
        }
    }

    /**
     * Builds the back stack for users who see the welcome flow. Each NavigateAction pairs a
     * direction with the id of the fragment it must be started from, and they are listed in the
     * order they are applied.
     */
    private fun navigateForward() {
        val endTime = System.currentTimeMillis()
        val totalTime = endTime - splashStartTime
        Logger.logDebug("${SplashFragmentViewModel::class.java.simpleName}-> ************ TOTAL SPLASH TIME - $totalTime ************", true)

        viewModelScope.launch(Dispatchers.IO) {
            // Users for whom shouldShowWelcome is false go to the main screen only. Other users are
            // taken directly to question 1 of level 1 of the first topic.
            val shouldShowWelcome = dataSyncManager.shouldShowWelcome()
            if (!shouldShowWelcome) {
                sendChannelEvent(navigationChannel, SplashNavigation.NavigateForward(NavTarget.MAIN))
                return@launch
            }

            // Marked before the topic lookup, so the flag is set even when no topics are found and
            // the user goes to the main screen.
            dataStoreManager.setUserEnteredGame(true)

            val topics = topicDao.getTopics(getDbTypeCode())
            if (topics.isNullOrEmpty()) {
                sendChannelEvent(navigationChannel, SplashNavigation.NavigateForward(NavTarget.MAIN))
                return@launch
            }

            // The first topic returned by getTopics is the one opened, always at level 1, question
            // 1.
            val topicInfo = topics.first()
            val topicId = topicInfo.topicId
            val topicType = topicInfo.topicType
            val topicTitle = topicInfo.getTopicTitle()
            val levelNum = 1
            val questionNum = 1
            val topicArgs = QuestionArgs(topicId, topicType, topicTitle, levelNum = levelNum, questionNum = questionNum)

            val navigateActions = ArrayList<NavigateAction>()
            // Every chain starts by leaving the splash for the main fragment. For example, a
            // normal topic with more than one topic yields main, topics, levels and then all
            // questions. With a single topic, the topics screen is skipped.
            navigateActions.add(NavigateAction(SplashFragmentDirections.actionToMainFragment(), R.id.splashFragment))
            val forwardNavTarget: NavTarget
            // The when has no else branch, so it must cover every ETopicType constant for
            // forwardNavTarget to be assigned.
            when (topicType) {
                ETopicType.TYPE_NORMAL -> {
                    forwardNavTarget = NavTarget.QUESTION
                    if (topics.size > 1) {
                        navigateActions.add(NavigateAction(MainFragmentDirections.actionToTopicsFragment(), R.id.mainFragment))
                    }
                    if (topics.size > 1) {
                        navigateActions.add(NavigateAction(TopicsFragmentDirections.actionToLevelsFragment(topicArgs), R.id.topicsFragment))
                    } else {
                        navigateActions.add(NavigateAction(MainFragmentDirections.actionToLevelsFragment(topicArgs), R.id.mainFragment))
                    }
                    navigateActions.add(NavigateAction(LevelsFragmentDirections.actionToAllQuestionsFragment(topicArgs), R.id.levelsFragment))
                    analyticsEventsManager.logTopicStart(topicId = topicId)
                    analyticsEventsManager.logTopicOpen(topicId = topicId)
                    analyticsEventsManager.logLevelOpen(topicId = topicId, levelNum = levelNum)
                    analyticsEventsManager.logLevelStart(topicId = topicId, levelNum = levelNum)
                    analyticsEventsManager.logLevelUnlock(topicId = topicId, levelNum = levelNum)
                }

                ETopicType.TYPE_MC -> {
                    forwardNavTarget = NavTarget.QUESTION_MC
                    if (topics.size > 1) {
                        navigateActions.add(NavigateAction(MainFragmentDirections.actionToTopicsFragment(), R.id.mainFragment))
                    }
                    if (topics.size > 1) {
                        navigateActions.add(NavigateAction(TopicsFragmentDirections.actionToLevelsMcFragment(topicArgs), R.id.topicsFragment))
                    } else {
                        navigateActions.add(NavigateAction(MainFragmentDirections.actionToLevelsMcFragment(topicArgs), R.id.mainFragment))
                    }
                    navigateActions.add(NavigateAction(LevelsMcFragmentDirections.actionToQuestionMcFragment(topicArgs), R.id.levelsMcFragment))
                    analyticsEventsManager.logTopicStart(topicId = topicId)
                    analyticsEventsManager.logTopicOpen(topicId = topicId)
                    analyticsEventsManager.logLevelOpen(topicId = topicId, levelNum = levelNum)
                    analyticsEventsManager.logLevelStart(topicId = topicId, levelNum = levelNum)
                    analyticsEventsManager.logLevelUnlock(topicId = topicId, levelNum = levelNum)
                }

                ETopicType.TYPE_FTD -> {
                    forwardNavTarget = NavTarget.QUESTION_FTD
                    navigateActions.add(NavigateAction(MainFragmentDirections.actionToAllQuestionsFtdFragment(topicArgs), R.id.mainFragment))
                    // FTD topics always open their question list. The extra step to the first
                    // question is added only when the remote value equals "first_question".
                    if (remoteConfigManager.getFirstScreenForUser() == "first_question") {
                        navigateActions.add(NavigateAction(AllQuestionsFtdFragmentDirections.actionToNavFtd(topicArgs.copy(questionId = questionNum)), R.id.allQuestionsFtdFragment))
                    }
                    analyticsEventsManager.logQuestionOpen(topicId = topicId, levelNum = levelNum, questionId = questionNum)
                }
            }
            sendChannelEvent(navigationChannel, SplashNavigation.NavigateForward(forwardNavTarget, topicId, levelNum, navigateActions))
        }
    }

    /**
     * Each scope is cancelled with a CancellationException whose message is the reason's cause
     * string. logCancellation uses that message to log expected cancellations at debug level.
     */
    private fun cancelScopes(reason: CancelReason) {
        Logger.logDebug("SplashViewModel-> cancelSplashScope")
        mainScope.cancel(CancellationException(reason.cause))
        ioScope.cancel(CancellationException(reason.cause))
    }

    /**
     * Stops any running download or timeout when the ViewModel goes away; viewModelScope is
     * cancelled by the base class.
     */
    override fun onCleared() {
        super.onCleared()
        Logger.logDebug("${javaClass.simpleName}-> onCleared")
        cancelScopes(CancelReason.VIEW_MODEL_CLEARED)
    }

    /**
     * Both checks are needed: a positive version is stored only after a full fetch, and an empty
     * question table is never enough to navigate forward.
     */
    private suspend fun canNavigateToMainActivity(): Boolean {
        if (!isDbTypeVersionNotZero()) return false
        return hasRoomQuestions()
    }

    private suspend fun isDbTypeVersionNotZero(): Boolean {
        val dbTypeVersion = dataSyncManager.getDbTypeVersion(getDbTypeCode())
        val dbTypeVersionNotZero = dbTypeVersion > 0
        Logger.logDebug("${javaClass.simpleName}-> isDbTypeVersionNotZero: $dbTypeVersionNotZero")
        return dbTypeVersionNotZero
    }

    /**
     * Checks whether the table has any questions; unlike the reads above, it does not pass the
     * current type code.
     */
    private suspend fun hasRoomQuestions(): Boolean = questionDao.hasQuestions()

    /**
     * catch (Exception) also catches coroutine cancellation. Messages that match a CancelReason
     * cause are logged as debug; any other failure is logged as an error.
     */
    private fun logCancellation(e: Exception, methodName: String) {
        if (CancelReason.isKnownCause(e.message)) {
            Logger.logDebug("${javaClass.simpleName}-> $methodName: CancellationException: ${e.message}", true)
        } else {
            Logger.logError(e, "${javaClass.simpleName}-> $methodName: CancellationException: ${e.message}")
        }
    }

    /**
     * Applies the settings, then the defaults, then fetches and activates, awaiting each step in
     * that order. A failed task throws from await and is caught in startDownloadingData.
     */
    private suspend fun initRemoteConfigManager() {
        Logger.logDebug("${javaClass.simpleName}-> initRemoteConfigManager Start")
        val startTime = System.currentTimeMillis()

        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        // Each fetch is limited to 4 seconds, and the minimum fetch interval is supplied by
        // remoteConfigManager.
        val configSettingsTask = firebaseRemoteConfig.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(remoteConfigManager.getMinFetchInterval()).setFetchTimeoutInSeconds(4).build())
        configSettingsTask.await()

        val setDefaultsTask = firebaseRemoteConfig.setDefaultsAsync(remoteConfigManager.getDefaults())
        setDefaultsTask.await()

        val fetchAndActivateTask = firebaseRemoteConfig.fetchAndActivate()

        // Firebase returns true only when this call activated newly fetched values. So "Failure"
        // is also logged when the values were already active.
        val isSuccessful = fetchAndActivateTask.await()
        if (isSuccessful) {
            Logger.logDebug("${javaClass.simpleName}-> initRemoteConfigManager: Success", true)
        } else {
            Logger.logDebug("${javaClass.simpleName}-> initRemoteConfigManager: Failure", true)
        }

        val endTime = System.currentTimeMillis()
        val totalTime = endTime - startTime
        Logger.logDebug("${javaClass.simpleName}-> initRemoteConfigManager: ---------- TOTAL TIME ---------- $totalTime", true)
    }

    companion object {
        /**
         * The cause strings double as exception messages, so they must stay distinct from real
         * error messages for isKnownCause to classify them correctly.
         */
        enum class CancelReason(val cause: String) {
            NAVIGATE_OR_ERROR("navigateOrError"),
            APP_MUST_UPDATE("appMustUpdate"),
            VIEW_MODEL_CLEARED("viewModelCleared");

            companion object {
                /**
                 * A null message returns false; any other value is compared exactly against each
                 * cause.
                 */
                fun isKnownCause(value: String?): Boolean = value?.let { v ->
                    CancelReason.values().any { it.cause == v }
                } ?: false
            }
        }
    }
}
