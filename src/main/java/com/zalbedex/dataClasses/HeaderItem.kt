/*
 * Holds the settings for a screen header: title, optional subtitle, whether back and coins show,
 * whether coins are clickable, the back icon, title gravity and background drawable. The companion
 * factories are presets that override only a few of these defaults.
 */
package com.zalbedex.dataClasses

import android.view.Gravity
import com.zalbedex.findthedifference.R

data class HeaderItem(
    val title:String = "",
    val subTitle:String = "",
    val shouldShowBack:Boolean = true,
    val shouldShowCoins:Boolean = true,
    val isCoinsClickable:Boolean = true,
    val backImage:BackImage = BackImage.BACK_ARROW,
    val titleGravity:Int = Gravity.START,
    val backgroundRes:Int = R.drawable.background_header
){
    /**
     * Picks the icon for the back control. Among the presets here, only createMarketHeader uses X.
     */
    enum class BackImage{
        BACK_ARROW,
        X
    }

    companion object{
        fun createSimpleHeaderWithBack(title:String):HeaderItem{
            return HeaderItem(
                title = title,
                shouldShowBack = true,
                shouldShowCoins = true,
                backImage = BackImage.BACK_ARROW
            )
        }

        /**
         * Same as the simple back header, except the back icon is X and the coins are marked not
         * clickable.
         */
        fun createMarketHeader(title:String):HeaderItem{
            return HeaderItem(
                title = title,
                shouldShowBack = true,
                shouldShowCoins = true,
                backImage = BackImage.X,
                isCoinsClickable = false
            )
        }

        /**
         * Adds a subtitle to the simple back header. Coins stay clickable and the title keeps
         * START gravity.
         */
        fun createSimpleHeaderWithSubTitle(title:String, subTitle:String):HeaderItem{
            return HeaderItem(
                title = title,
                subTitle = subTitle,
                shouldShowBack = true,
                shouldShowCoins = true,
                backImage = BackImage.BACK_ARROW
            )
        }
    }
}
