package com.zalbedex.enums

import androidx.annotation.Keep

/**
 * Topic type 1 is TYPE_NORMAL (text answer), 2 is TYPE_MC (answer list), any other is TYPE_FTD.
 */
@Keep
enum class ETopicType {
    TYPE_NORMAL, TYPE_MC, TYPE_FTD;

    companion object {
        fun fromType(type: Int) = when (type) {
            1 -> TYPE_NORMAL
            2 -> TYPE_MC
            else -> TYPE_FTD
        }
    }
}
