/*
 * Builds user-facing text: short counts, joined premium item names, localized topic titles, unlock
 * messages, money units and two-decimal numbers.
 */
package app.extensions

import android.content.Context
import database.DatabaseManager
import app.utils.DeviceInfo
import com.zalbedex.db.models.TopicModel
import com.zalbedex.findthedifference.R
import java.util.Locale

/**
 * Values of 10000 and above become whole thousands, truncated: 12999 gives "12K". Smaller and
 * negative values print unchanged.
 */
fun Int.formatCount(): String {
    return if (this < 10000) {
        "$this"
    } else {
        val thousandsAmount = this / 1000
        "${thousandsAmount}K"
    }
}

/**
 * Joins the item strings with " + ", for example "A + B". An empty item list gives "".
 */
fun Context.getPremiumItemsText(): String {
    var premiumItemsText = ""

    val premiumItems = DatabaseManager.getPremiumItems()

    premiumItems.forEachIndexed { index, item ->
        premiumItemsText += getString(item.textRes)

        // This leaves the separator off after the last item.
        if (index != DatabaseManager.getPremiumItems().size - 1)
            premiumItemsText += " + "
    }

    return premiumItemsText
}

/**
 * Returns the name of the first entry whose code equals the device language. Otherwise it falls
 * back to title.
 */
fun TopicModel.getTopicTitle(): String {
    val languageCode = DeviceInfo.getLanguageCode()

    topicTitles.forEach { topicTitleModel ->
        if (topicTitleModel.code == languageCode)
                return topicTitleModel.name
    }

    return title
}

/**
 * Joins the levels with ", ", so [3, 5] gives "3, 5". More than one level selects the plural
 * message. An empty list uses the single message with "".
 */
fun List<Int>.getUnlockedLevelsMessage(context: Context): String {
    val levels = this

    val levelsSB = StringBuilder()

    for (i in levels.indices) {
        if (i == levels.size - 1)
            levelsSB.append("${levels[i]}")
        else {
            levelsSB.append("${levels[i]}, ")
        }
    }

    return if (levels.size > 1)
        context.getString(R.string.level_unlocked_multiple_dialog_message, "$levelsSB")
    else
        context.getString(R.string.level_unlocked_single_dialog_message, "$levelsSB")
}

/**
 * 2_500_000 micros give 2.5.
 */
fun Long.microsToUnits(): Double {
    return this.toDouble() / 1_000_000.0
}

fun Float.formatTwoDecimals(): String {
    // Locale.US keeps a dot as the decimal separator, so 3.14159f gives "3.14".
    return String.format(Locale.US,"%.2f", this)
}
