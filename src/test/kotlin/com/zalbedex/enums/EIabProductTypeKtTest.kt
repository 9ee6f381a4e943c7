/*
 * Checks the String extensions that map a product id to its default price, its reward and whether
 * it is consumable. An unknown id gives 0f, 0 and false.
 */
package com.zalbedex.enums

import org.junit.Assert.assertEquals
import org.junit.Test

class EIabProductTypeKtTest {

    @Test
    fun productRulesComeFromTheCatalogAndUnknownIdsFallBack() {
        assertEquals(0.99f, "coins1".getDefaultPriceForProduct())
        assertEquals(2000, "premium".getRewardAmountForProduct())
        assertEquals(false, "premium".isConsumable())
        assertEquals(true, "unlock_topic".isConsumable())
        assertEquals(0f, "nothing".getDefaultPriceForProduct())
        assertEquals(0, "nothing".getRewardAmountForProduct())
        assertEquals(false, "nothing".isConsumable())
    }
}
