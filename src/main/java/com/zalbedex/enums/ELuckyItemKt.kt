/*
 * Turns every ELuckyItem, in declaration order, into a LuckyWheelItem, resolving its label through
 * the Context.
 */
@file:JvmName("ELuckyItemKt")

package com.zalbedex.enums

import android.content.Context
import luckywheel.LuckyWheelItem

fun toLuckyItemList(context: Context): List<LuckyWheelItem> {
    return ELuckyItem.values().map {
        LuckyWheelItem(context.getString(it.textRes), it.iconRes, it.backgroundColor, it.targetPercent)
    }
}
