/*
 * Groups app-wide settings: store and minimum app versions, social account identifiers, a privacy
 * policy link, database info entries and one featured game.
 */
package com.zalbedex.network.model.firebase

data class FSGeneralData(
    val androidStoreVersion: Int = 1,
    val androidMinAppVersion: Int = 1,
    val igUsername: String = "sample.account",
    val fbId: String = "FACEBOOK_PAGE_ID",
    val ttUsername: String = "sample.account",
    val privacyPolicyUrl: String = "https://site.example/privacy-policy",
    val dbInfoList: List<FSDbInfo> = emptyList(),
    val featuredGame: FSFeaturedGame = FSFeaturedGame()
)
