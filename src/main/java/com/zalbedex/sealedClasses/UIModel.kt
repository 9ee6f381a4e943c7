package com.zalbedex.sealedClasses

import com.zalbedex.dataClasses.*
import com.zalbedex.enums.EIabProduct

/**
 * The rows of the game's lists; each adapter picks its view type from the subclass.
 */
sealed class UIModel {
    data class LoadingModel(val item: LoadingStateItem) : UIModel()
    data class DbTypeModel(val item: DbTypeItem) : UIModel()
    data class HintRowModel(val item: HintRowItem) : UIModel()
    data class SettingsRowModel(val item: SettingsRowItem) : UIModel()
    data class AboutHeaderModel(val item: AboutHeaderItem) : UIModel()
    data class AboutRowModel(val item: AboutRowItem) : UIModel()
    data class StatisticsRowModel(val item: StatisticsRowItem) : UIModel()
    data class StatisticsHeaderModel(val item: StatisticsHeaderItem) : UIModel()
    data class StatisticsTopicHeaderModel(val item: StatisticsTopicHeaderItem) : UIModel()
    data class StatisticsGameProgressModel(val item: StatisticsGameProgressItem) : UIModel()
    // The market's rows
    data class HeaderItem(val item: MarketHeaderItem) : UIModel()
    data class NormalRow(val item: MarketNormalRowItem) : UIModel()
    /** A coin pack or premium, with its price as the store shows it. */
    data class PurchaseRow(val item: EIabProduct, val price: String) : UIModel()
    object Space : UIModel()
    data class TopicOpenModel(val item: TopicOpenItem) : UIModel()
    data class TopicLockModel(val item: TopicLockItem) : UIModel()
    object TopicSoonModel : UIModel()
    data class LevelOpenModel(val item: LevelOpenItem) : UIModel()
    data class LevelLockModel(val item: LevelLockItem) : UIModel()
    data class LevelMcOpenModel(val item: LevelMcOpenItem) : UIModel()
    data class LevelMcLockModel(val item: LevelMcLockItem) : UIModel()
    object LevelSoonModel : UIModel()
    data class McAnswerModel(val item: McAnswerItem) : UIModel()
    data class QuestionItemModel(val item: QuestionItem) : UIModel()
    data class QuestionFtdRowModel(val item: QuestionFtdRowItem) : UIModel()
    data class QuestionFtdHeaderModel(val item: QuestionFtdHeaderItem) : UIModel()
}
