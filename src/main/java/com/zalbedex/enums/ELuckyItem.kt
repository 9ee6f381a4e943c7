/*
 * Defines the items that toLuckyItemList turns into LuckyWheelItem entries, each with a label, an
 * icon, a background color (0 unless given), a targetPercent weight and the coins or spins it
 * grants; PREMIUM grants neither coins nor spins.
 */
package com.zalbedex.enums

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.zalbedex.findthedifference.R

@Keep
enum class ELuckyItem(@StringRes val textRes:Int, @DrawableRes val iconRes:Int, @ColorInt val backgroundColor:Int  = 0, val targetPercent: Int, val coinsAmount: Int = 0, val spinsAmount: Int = 0) {
    /**
     * Declaration order is the order toLuckyItemList emits, and the targetPercent values add up to
     * 100 (20+20+35+20+0+5+0+0).
     */
    COINS_1(R.string.lucky_item_1, R.drawable.ic_coin, targetPercent = 20, coinsAmount = 20),
    COINS_2(R.string.lucky_item_2, R.drawable.ic_lw_coins_02, targetPercent = 20, coinsAmount = 50),
    COINS_3(R.string.lucky_item_3, R.drawable.ic_lw_coins_03, targetPercent = 35, coinsAmount = 100),
    COINS_4(R.string.lucky_item_4, R.drawable.ic_lw_coins_04, targetPercent = 20, coinsAmount = 200),
    FREE_SPINS(R.string.lucky_item_5, R.drawable.ic_lw_free_spins, targetPercent = 0, spinsAmount = 5),
    COINS_5(R.string.lucky_item_6, R.drawable.ic_lw_coins_05, targetPercent = 5, coinsAmount = 500),
    COINS_6(R.string.lucky_item_7, R.drawable.ic_lw_coins_06, targetPercent = 0, coinsAmount = 5000),
    PREMIUM(R.string.lucky_item_8, R.drawable.ic_lw_premium, targetPercent = 0),
}
