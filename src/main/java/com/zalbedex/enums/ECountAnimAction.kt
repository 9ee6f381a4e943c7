package com.zalbedex.enums

/** Direction of a coin count animation. */
enum class ECountAnimAction {
    INCREASE, DECREASE
}
