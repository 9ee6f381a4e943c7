package com.zalbedex.enums

/** The "type" extra of a notification tap; value is what the extra holds. */
enum class ENotificationType(val value: String) {
    COINS("coins"), DAILY("daily"), WEB("web")
}
