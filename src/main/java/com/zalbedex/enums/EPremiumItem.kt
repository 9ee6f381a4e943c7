/*
 * Pairs each premium feature with a label string and an image drawable resource.
 */
package com.zalbedex.enums

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.zalbedex.findthedifference.R

@Keep
enum class EPremiumItem(@StringRes val textRes:Int, @DrawableRes val imageRes:Int) {
    COINS(R.string.premium_coins, R.drawable.ic_coins_premium),
    UNLIMITED_TAPS(R.string.premium_unlimited_taps, R.drawable.ic_tap),
    NO_WAITING_TIME(R.string.premium_no_waiting_time, R.drawable.ic_clock),
    /**
     * Passes 0 where every other entry gives a drawable id.
     */
    NO_ADS(R.string.premium_no_ads, 0),
    UNLIMITED_STRIKES(R.string.premium_unlimited_strikes, R.drawable.ic_x_red),
}
