package com.zalbedex.sealedClasses

import com.zalbedex.dataClasses.DbTypeItem
import com.zalbedex.dataClasses.LoadingStateItem

/**
 * The rows of the game's lists; each adapter picks its view type from the subclass.
 */
sealed class UIModel {
    data class LoadingModel(val item: LoadingStateItem) : UIModel()
    data class DbTypeModel(val item: DbTypeItem) : UIModel()
}
