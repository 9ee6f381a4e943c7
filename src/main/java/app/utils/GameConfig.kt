package app.utils

import com.zalbedex.dataClasses.Credit
import com.zalbedex.enums.EDbType
import com.zalbedex.enums.EDbTypeCategory
import com.zalbedex.enums.EGameType
import com.zalbedex.enums.EIabProduct
import com.zalbedex.enums.EPremiumItem

/**
 * GameConfig - Contains game-specific configuration
 */
object GameConfig {
    
    // Game type
    val gameType = EGameType.FIND_THE_DIFFERENCE
    
    // Database type
    val dbType = EDbType.WORLDWIDE
    
    // Database type category
    val dbTypeCategory = EDbTypeCategory.COUNTRY
    
    // List of available database types for this game
    val dbTypes = listOf(dbType)
    
    // In-App Purchase products to offer
    val iabProducts = listOf(
        EIabProduct.PREMIUM,
        EIabProduct.COINS_1,
        EIabProduct.COINS_2,
        EIabProduct.COINS_3,
        EIabProduct.COINS_4,
        EIabProduct.COINS_5
    )
    
    /**
     * No credits are listed. The explicit type argument is needed because an empty listOf() cannot
     * infer its element type.
     */
    val credits = listOf<Credit>()
    
    // Premium items available
    val premiumItems = listOf(
        EPremiumItem.COINS,
        EPremiumItem.NO_ADS,
        EPremiumItem.UNLIMITED_STRIKES
    )
}
