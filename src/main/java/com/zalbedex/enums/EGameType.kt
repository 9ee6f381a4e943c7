package com.zalbedex.enums

/** The game flavour; id picks the daily-notification title. */
enum class EGameType(val id: Int) {
    PICS_QUIZ(1),
    LOGOMANIA(2),
    FIND_THE_DIFFERENCE(3)
}
