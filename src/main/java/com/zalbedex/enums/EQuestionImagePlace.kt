package com.zalbedex.enums

import androidx.annotation.Keep

@Keep
enum class EQuestionImagePlace {
    QUESTION, BADGE, LARGE
}
