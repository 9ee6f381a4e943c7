package database

import app.utils.GameConfig
import com.zalbedex.dataClasses.Credit
import com.zalbedex.enums.EDbType
import com.zalbedex.enums.EDbTypeCategory
import com.zalbedex.enums.EPremiumItem

/**
 * The game's fixed configuration, read from GameConfig. The debug and cheat flags are off in the
 * app and nothing turns them on.
 */
object DatabaseManager {
    const val isDebugMode = false

    fun isDebug() = isDebugMode
    fun isDebugBuild() = isDebugMode
    fun isCoinsCheatEnabled() = isDebugMode
    fun isLongClickEnabled() = isDebugMode

    val category: EDbTypeCategory get() = GameConfig.dbTypeCategory

    fun currentDbType(): EDbType = GameConfig.dbType
    fun getDbTypes(): List<EDbType> = GameConfig.dbTypes
    fun dbTypeCount() = GameConfig.dbTypes.size
    fun getPremiumItems(): List<EPremiumItem> = GameConfig.premiumItems
    fun getCredits(): List<Credit> = GameConfig.credits

    fun getWhatsappShareUrl() =
        "https://play.google.com/store/apps/details?id=com.zalbedex.findthedifference"

    /** Shown at random on the find-the-difference fail screen. */
    fun failMessages() = listOf("\uD83D\uDE15", "\uD83D\uDE22", "\uD83D\uDE48", "\uD83D\uDE2C", "\uD83E\uDD14")
}
