package luckywheel

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/** One slice of the lucky wheel; targetPercent is its weight in the draw. */
data class LuckyWheelItem(val text: String, @DrawableRes val iconRes: Int, @ColorInt val backgroundColor: Int, val targetPercent: Int)
