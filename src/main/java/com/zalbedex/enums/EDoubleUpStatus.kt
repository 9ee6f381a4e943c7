package com.zalbedex.enums

/** A reward before (INITIAL) and after (REWARDED) a rewarded ad doubled it. */
enum class EDoubleUpStatus {
    INITIAL, REWARDED
}
