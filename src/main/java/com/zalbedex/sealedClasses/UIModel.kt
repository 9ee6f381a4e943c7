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
}
