package com.zalbedex.dataClasses

import androidx.annotation.StringRes
import com.zalbedex.db.models.QuestionModel

/** A word question's badge in a level's question list. */
data class QuestionItem(val question: QuestionModel)

/** A find-the-difference question's card with its picture. */
data class QuestionFtdRowItem(val question: QuestionModel, val imageUrl: String)

/** A section title of the find-the-difference question grid. */
data class QuestionFtdHeaderItem(@StringRes val titleRes: Int)
