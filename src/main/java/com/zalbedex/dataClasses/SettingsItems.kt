package com.zalbedex.dataClasses

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zalbedex.enums.EAboutRowType
import com.zalbedex.enums.EMarketNormalRowType
import com.zalbedex.enums.ESettingsRowType

/** The rows of the settings, about, statistics and market lists. */
data class SettingsRowItem(val type: ESettingsRowType, @StringRes val titleRes: Int, @DrawableRes var iconRes: Int)

data class AboutHeaderItem(@StringRes val titleRes: Int)

data class AboutRowItem(val rowType: EAboutRowType, var text: String = "", val link: String = "")

data class StatisticsRowItem(@StringRes val rowRes: Int, val rowValue: String)

/** A value, or else a time of one or two units; all defaults make the blank separator. */
data class StatisticsHeaderItem(
    @StringRes val headerRes: Int = 0,
    val headerValue: String = "",
    val headerValueFormatTime: StatisticsFormatTime? = null
)

data class StatisticsTopicHeaderItem(@StringRes val title: Int = 0, val titleString: String? = null)

/** value and its unit, optionally followed by value2 and its unit, e.g. "3h 20m". */
data class StatisticsFormatTime(@StringRes val titleRes: Int, val value: String, @StringRes val titleRes2: Int = 0, val value2: Any = "")

data class StatisticsGameProgressItem(val gameProgress: String)

data class MarketHeaderItem(@StringRes val titleRes: Int)

/** isEnabled -1: a row that is never done (the video). */
data class MarketUi(
    @StringRes val textResId: Int,
    @ColorInt val textColor: Int,
    @ColorInt val backgroundColor: Int,
    @DrawableRes val drawableStartResId: Int,
    val isEnabled: Int = 0
)

data class MarketNormalRowItem(
    val normalRowType: EMarketNormalRowType,
    val amountOfCoinsUntilReward: Int,
    var isDone: Boolean = false,
    val marketItemUi: MarketUi
)
