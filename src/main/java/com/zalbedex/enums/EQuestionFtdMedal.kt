/*
 * Medal tiers with maxSolvingTime and maxStrikes limits; GOLD's are tighter than SILVER's, while
 * BRONZE and PLACE_HOLDER keep both at the default 0.
 */
package com.zalbedex.enums

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import com.zalbedex.findthedifference.R

@Keep
enum class EQuestionFtdMedal(val maxSolvingTime:Int = 0,  val maxStrikes:Int = 0,  @DrawableRes val imageRes:Int) {
    GOLD(maxSolvingTime = 30, maxStrikes = 0, imageRes = R.drawable.ic_medal_gold),
    SILVER(maxSolvingTime = 45, maxStrikes = 5, imageRes = R.drawable.ic_medal_silver),
    BRONZE(imageRes = R.drawable.ic_medal_bronze),
    PLACE_HOLDER(imageRes = R.drawable.ic_medal_placeholder)
}
