package com.zalbedex.enums

/** The rows of the settings screen; CHANGE_LANGUAGE and CHANGE_DB_TYPE open the same dialog. */
enum class ESettingsRowType { SOUNDS, RESET_GAME, CHANGE_LANGUAGE, CHANGE_DB_TYPE, STATISTICS, ABOUT }
