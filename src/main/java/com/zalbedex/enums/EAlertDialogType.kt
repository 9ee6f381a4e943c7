package com.zalbedex.enums

/** Which alert a screen opened; the alert's answer comes back with it. */
enum class EAlertDialogType {
    APP_MUST_UPDATE, SPLASH_NO_INTERNET, UNLOCK_TOPIC, UNLOCK_LEVEL, RESET_GAME, FREE_COINS, RATE_US,
    RATE_US_FOR_REWARD, RETRY_QUESTION_FTD, REVEAL_ONE_DIFFERENCE_DIALOG, QUIT_LEVEL_MC
}
