/*
 * Wraps a single EHint value so it can serve as one row's data item.
 */
package com.zalbedex.dataClasses

import com.zalbedex.enums.EHint

data class HintRowItem(
    val eHint:EHint
)
