package com.zalbedex.sealedClasses

import com.zalbedex.dataClasses.DbTypeItem
import com.zalbedex.dataClasses.HintRowItem
import com.zalbedex.dataClasses.LevelLockItem
import com.zalbedex.dataClasses.LevelMcLockItem
import com.zalbedex.dataClasses.LevelMcOpenItem
import com.zalbedex.dataClasses.LevelOpenItem
import com.zalbedex.dataClasses.LoadingStateItem
import com.zalbedex.dataClasses.McAnswerItem
import com.zalbedex.dataClasses.QuestionFtdHeaderItem
import com.zalbedex.dataClasses.QuestionFtdRowItem
import com.zalbedex.dataClasses.QuestionItem
import com.zalbedex.dataClasses.TopicLockItem
import com.zalbedex.dataClasses.TopicOpenItem

/**
 * The rows of the game's lists; each adapter picks its view type from the subclass.
 */
sealed class UIModel {
    data class LoadingModel(val item: LoadingStateItem) : UIModel()
    data class DbTypeModel(val item: DbTypeItem) : UIModel()
    data class HintRowModel(val item: HintRowItem) : UIModel()
    data class TopicOpenModel(val item: TopicOpenItem) : UIModel()
    data class TopicLockModel(val item: TopicLockItem) : UIModel()
    object TopicSoonModel : UIModel()
    data class LevelOpenModel(val item: LevelOpenItem) : UIModel()
    data class LevelLockModel(val item: LevelLockItem) : UIModel()
    data class LevelMcOpenModel(val item: LevelMcOpenItem) : UIModel()
    data class LevelMcLockModel(val item: LevelMcLockItem) : UIModel()
    object LevelSoonModel : UIModel()
    data class McAnswerModel(val item: McAnswerItem) : UIModel()
    data class QuestionModel2(val item: QuestionItem) : UIModel()
    data class QuestionFtdRowModel(val item: QuestionFtdRowItem) : UIModel()
    data class QuestionFtdHeaderModel(val item: QuestionFtdHeaderItem) : UIModel()
}
