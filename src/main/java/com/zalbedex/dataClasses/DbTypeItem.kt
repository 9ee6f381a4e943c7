package com.zalbedex.dataClasses

import com.zalbedex.enums.EDbType

/** A db type row: its share of solved questions in percent and whether it is the one in use. */
data class DbTypeItem(val eDbType: EDbType, val completePercent: Int, val isCurrentDbType: Boolean)
