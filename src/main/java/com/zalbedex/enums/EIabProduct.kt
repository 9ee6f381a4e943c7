/*
 * Maps each in-app product id to its icon, reward amount, fallback price and billing product type,
 * and marks whether a purchase is consumable. Every entry is an INAPP product and only PREMIUM is
 * non-consumable. The two unlock products have 0 for both icon and reward amount.
 */
package com.zalbedex.enums

import androidx.annotation.DrawableRes
import com.android.billingclient.api.BillingClient
import com.zalbedex.findthedifference.R

/**
 * id is the key that EIabProductTypeKt matches incoming product id strings against; a mismatch
 * makes those lookups return their defaults.
 */
enum class EIabProduct(val id: String, @DrawableRes val imgRes: Int, val rewardAmount: Int, val defaultPrice: Float, val type: String, val isConsumable: Boolean) {
    PREMIUM("premium", R.drawable.ic_premium, 2000, 2.99f, BillingClient.ProductType.INAPP, false),
    COINS_1("coins1", R.drawable.ic_coin, 600, 0.99f, BillingClient.ProductType.INAPP, true),
    COINS_2("coins2", R.drawable.ic_lw_coins_03, 3000, 2.99f, BillingClient.ProductType.INAPP, true),
    COINS_3("coins3", R.drawable.ic_lw_coins_04, 10000, 9.99f, BillingClient.ProductType.INAPP, true),
    COINS_4("coins4", R.drawable.ic_lw_coins_05, 25000, 19.99f, BillingClient.ProductType.INAPP, true),
    COINS_5("coins5", R.drawable.ic_lw_coins_06, 100000, 49.99f, BillingClient.ProductType.INAPP, true),
    OPEN_LOCKED_LEVEL("unlock_level", 0, 0, 0.99f, BillingClient.ProductType.INAPP, true),
    OPEN_LOCKED_TOPIC("unlock_topic", 0, 0, 2.49f, BillingClient.ProductType.INAPP, true),

}
