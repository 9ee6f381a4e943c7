package com.zalbedex.enums

/** The game events the event dialog celebrates. */
enum class EEventDialogType {
    LEVEL_UNLOCK, LEVEL_FINISH, TOPIC_UNLOCK, TOPIC_FINISH, GAME_FINISH
}
