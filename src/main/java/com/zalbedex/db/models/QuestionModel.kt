/*
 * Holds one question's stored state: content from the server, set through the constructor or
 * updateData, and play progress such as status, solving time, hint flags and difference points.
 * Derived getters map the raw ints to enums, count found difference points, and choose which
 * multiple-choice answers are shown and where the correct one falls among them. resetData returns
 * progress to the unplayed state and leaves content alone. getMedal grades a find-the-difference
 * result from its time and strikes.
 */
package com.zalbedex.db.models

import androidx.room.Entity
import androidx.room.Ignore
import com.zalbedex.enums.EKeyboardSpecialChar
import com.zalbedex.enums.EQuestionFtdMedal
import com.zalbedex.enums.EQuestionImageType
import com.zalbedex.enums.EQuestionUnlockType
import com.zalbedex.network.model.firebase.FSPoint
import com.zalbedex.network.model.firebase.FSQuestion

/**
 * status: 1 = not solved, 2 = solved, 3 = paused (find the difference) or answered (multiple
 * choice). solvingTime is in seconds.
 */
@Entity(tableName = "questions", primaryKeys = ["dbTypeCode", "topicId", "questionId"])
class QuestionModel(
    var dbTypeCode: String,
    var questionId: Int,
    var levelNum: Int,
    var topicId: Int,
    var topicFolder: String,
    var language: String,
    var questionAnswer: String,
    var questionTitle: String,
    var questionImage: String,
    var unlockType: Int,
    var unlockTypeData: String,
    var copyRightsTxt: String,
    var copyRightsLink: String,
    var answers: List<String>,
    var correctAnswerIndex: Int,
    var mcAnswersCount: Int,
    var imageType: Int,
    var categoryTxt: String,
    var zoomPoint: PointModel,
    var visiblePoint: PointModel
) {
    /**
     * Starts at 1. isQuestionSolved and the DAO counts treat only 2 as solved.
     */
    var status = 1
    var solvingTime = 0L
    var isZoomOutHintUsed = false
    var isRevealMoreOfMaskHintUsed = false
    var isRemoveUnnecessaryLettersHintUsed = false
    /**
     * Find-the-difference hint and strike tallies for this question. resetData returns both to 0.
     */
    var ftdHintsCount = 0
    var ftdStrikesCount = 0
    var tapPoints = ArrayList<PointModel>()
    /**
     * initFtdPoints replaces this list as a whole, while resetData only clears each point's
     * isFound.
     */
    var ftdPoints = ArrayList<PointModel>()
    /**
     * Kept on a reset only when keepUnlock is true.
     */
    var unlockRewardedCounter = 0
    /**
     * Computed from unlockType when the object is built, so a question whose unlockType is NONE
     * starts unlocked. updateData changes unlockType but does not recompute this flag.
     */
    var isQuestionFtdLocked = unlockType != EQuestionUnlockType.NONE.ordinal

    val folder: String get() = topicFolder
    val image: String get() = questionImage
    /**
     * getOrElse falls back to TYPE_NORMAL when imageType is negative or past the last enum entry.
     */
    val questionImageType: EQuestionImageType get() = EQuestionImageType.entries.getOrElse(imageType) { EQuestionImageType.TYPE_NORMAL }
    /**
     * Same fallback, to NONE, for an out-of-range unlockType.
     */
    val questionUnlockType: EQuestionUnlockType get() = EQuestionUnlockType.entries.getOrElse(unlockType) { EQuestionUnlockType.NONE }

    val isQuestionSolved: Boolean get() = status == 2
    /**
     * Gives the same answer as the property. JvmName keeps it from clashing with the property's
     * isQuestionSolved getter on the JVM.
     */
    @Ignore @JvmName("questionSolved") fun isQuestionSolved() = status == 2

    /**
     * These setters carry new JVM names so they do not clash with the setters generated for the
     * var properties.
     */
    @Ignore @JvmName("updateSolvingTime") fun setSolvingTime(seconds: Long) { solvingTime = seconds }
    @Ignore @JvmName("updateStatus") fun setStatus(status: Int) { this.status = status }
    @Ignore @JvmName("updateZoomOutHintUsed") fun setZoomOutHintUsed(used: Boolean) { isZoomOutHintUsed = used }

    /**
     * Adds to the stored seconds, whereas setSolvingTime replaces them.
     */
    fun addTime(seconds: Long) {
        solvingTime += seconds
    }

    /** The zoom-out hint shows the zoomed picture at half the scale. */
    val zoomScale: Float get() = if (isZoomOutHintUsed) ZOOM_SCALE / 2 else ZOOM_SCALE

    val ftdPointsCount: Int get() = ftdPoints.size
    val solvedFtdPointsCount: Int get() = ftdPoints.count { it.isFound }
    /**
     * all on an empty list is true, so a question with no difference points counts as all found.
     */
    val isFoundAllFtdPoints: Boolean get() = ftdPoints.all { it.isFound }

    fun initFtdPoints(points: List<FSPoint>) {
        // Each FSPoint becomes a fresh PointModel with isFound false, which drops any found state.
        ftdPoints = points.mapTo(ArrayList()) { PointModel(it) }
    }

    /**
     * The answers shown: mcAnswersCount of them (all when 0 or more than there are), the correct
     * one always among them, in the server's order.
     */
    private fun currentAnswerIndices(): List<Int> {
        // Example: 6 answers, mcAnswersCount 4, correctAnswerIndex 5 gives count 4. An
        // mcAnswersCount of 0, or of 7 here, shows all 6.
        val count = if (mcAnswersCount in 1..answers.size) mcAnswersCount else answers.size
        // In the example the indices without 5 are [0,1,2,3,4], and take(3) keeps [0,1,2]. The
        // wrong answers shown are the lowest indices.
        val others = answers.indices.filter { it != correctAnswerIndex }.take(count - 1)
        // Adding 5 and sorting gives [0,1,2,5]. An out-of-range correctAnswerIndex is filtered
        // out, leaving only count - 1 answers.
        return (others + correctAnswerIndex).filter { it in answers.indices }.sorted()
    }

    /**
     * In the example this returns answers[0], answers[1], answers[2] and answers[5].
     */
    fun getCurrentMcAnswers(): List<String> = currentAnswerIndices().map { answers[it] }

    fun getAnswersCount() = currentAnswerIndices().size

    /**
     * In the example indexOf(5) returns 3. It returns -1 when correctAnswerIndex is out of range.
     */
    val currentCorrectAnswerIndex: Int get() = currentAnswerIndices().indexOf(correctAnswerIndex)
    @Ignore @JvmName("currentCorrectIndex") fun getCurrentCorrectAnswerIndex() = currentCorrectAnswerIndex

    /**
     * Takes the server's content for a question already stored; progress and difference points
     * stay as they are.
     */
    fun updateData(fsQuestion: FSQuestion, questionType: Int, topicFolder: String) {
        // Overwrites every content field but leaves status, solvingTime, hint flags, ftdPoints,
        // unlockRewardedCounter and isQuestionFtdLocked as they are.
        levelNum = fsQuestion.levelNum
        this.topicFolder = topicFolder
        language = fsQuestion.language
        // Only question type 1 keeps answer text, with grave accents turned into apostrophes.
        // Every other type stores an empty answer.
        questionAnswer = if (questionType == 1) fsQuestion.answerTxt.replace(EKeyboardSpecialChar.GRAVE_ACCENT.char, EKeyboardSpecialChar.APOSTROPHE.char) else ""
        questionTitle = fsQuestion.questionTxt
        questionImage = fsQuestion.image
        unlockType = fsQuestion.unlockType
        unlockTypeData = fsQuestion.unlockTypeData
        copyRightsTxt = fsQuestion.copyRightsTxt
        copyRightsLink = fsQuestion.copyRightsLink
        // Only type 2 keeps the answer list. Other types get an empty list.
        answers = if (questionType == 2) fsQuestion.answers else emptyList()
        correctAnswerIndex = fsQuestion.correctAnswerIndex
        mcAnswersCount = fsQuestion.mcAnswersCount
        imageType = fsQuestion.imageType
        categoryTxt = fsQuestion.categoryTxt
        // New PointModels each time, built from the server's zoom and visible points.
        zoomPoint = PointModel(fsQuestion.zoomPoint)
        visiblePoint = PointModel(fsQuestion.visiblePoint)
    }

    /**
     * Back to the unplayed state. keepUnlock keeps a question the player has unlocked open.
     */
    fun resetData(keepUnlock: Boolean) {
        status = 1
        solvingTime = 0L
        isZoomOutHintUsed = false
        isRevealMoreOfMaskHintUsed = false
        isRemoveUnnecessaryLettersHintUsed = false
        ftdHintsCount = 0
        ftdStrikesCount = 0
        // A new empty list replaces the tap points.
        tapPoints = ArrayList()
        // The difference points themselves stay; only their found flags are cleared.
        ftdPoints.forEach { it.isFound = false }
        if (!keepUnlock) {
            unlockRewardedCounter = 0
            // Recomputed from the current unlockType, which updateData may have changed since the
            // object was built.
            isQuestionFtdLocked = unlockType != EQuestionUnlockType.NONE.ordinal
        }
    }

    companion object {
        /**
         * zoomScale is 3, or 1.5 once the zoom-out hint has been used.
         */
        private const val ZOOM_SCALE = 3f

        /**
         * No time yet gives the placeholder; otherwise the first medal whose time and strike
         * limits both hold, else bronze.
         */
        fun getMedal(solvingTime: Long, strikes: Int): EQuestionFtdMedal = when {
            // A time of zero or less means no result yet.
            solvingTime <= 0 -> EQuestionFtdMedal.PLACE_HOLDER
            // GOLD is checked first, so a result that meets both the gold and the silver limits
            // gets gold. Missing either gold limit falls through to silver.
            solvingTime <= EQuestionFtdMedal.GOLD.maxSolvingTime && strikes <= EQuestionFtdMedal.GOLD.maxStrikes -> EQuestionFtdMedal.GOLD
            // A result that misses a silver limit, time or strikes, gets bronze.
            solvingTime <= EQuestionFtdMedal.SILVER.maxSolvingTime && strikes <= EQuestionFtdMedal.SILVER.maxStrikes -> EQuestionFtdMedal.SILVER
            else -> EQuestionFtdMedal.BRONZE
        }
    }
}
