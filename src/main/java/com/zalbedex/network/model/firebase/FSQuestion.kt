package com.zalbedex.network.model.firebase

/**
 * Every property has a default, so a document maps onto it. imageType is an EQuestionImageType
 * index and unlockType an EQuestionUnlockType index; 0 is a plain, open question.
 */
data class FSQuestion(
    var id: Int = 0,
    var topicId: Int = 0,
    var levelNum: Int = 1,
    var language: String = "",
    var questionTxt: String = "",
    var answerTxt: String = "",
    var answers: List<String> = emptyList(),
    var correctAnswerIndex: Int = 0,
    var mcAnswersCount: Int = 0,
    var image: String = "",
    var imageType: Int = 0,
    var unlockType: Int = 0,
    var unlockTypeData: String = "",
    var copyRightsTxt: String = "",
    var copyRightsLink: String = "",
    var categoryTxt: String = "",
    var zoomPoint: FSPoint = FSPoint(),
    var visiblePoint: FSPoint = FSPoint(),
    var ftdPoints: List<FSPoint> = emptyList()
)
