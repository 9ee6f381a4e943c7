package com.zalbedex.ui.dbType

import com.zalbedex.sealedClasses.UIModel

class DbTypeComparator : Comparator<UIModel> {
    /**
     * Orders highest completePercent first; every item must be a DbTypeModel or the cast throws.
     */
    override fun compare(o1: UIModel, o2: UIModel): Int {
        return compareValues(
            (o2 as UIModel.DbTypeModel).dbTypeItem.completePercent,
            (o1 as UIModel.DbTypeModel).dbTypeItem.completePercent
        )
    }
}
