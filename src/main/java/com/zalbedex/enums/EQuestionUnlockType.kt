package com.zalbedex.enums

import androidx.annotation.Keep

/**
 * Indexed by a question's unlockType; NONE (0) is a question that is open from the start.
 */
@Keep
enum class EQuestionUnlockType {
    NONE, VIDEO, COINS, IAP
}
