package com.zalbedex.dataClasses.adsConfig

/** Remote config "adsConfig" (JSON read with Gson): the provider waterfall of each ad format. */
class AdsConfig {
    var adsUnits: AdUnits = AdUnits()
}

data class AdUnits(
    val banner: List<AdProvider> = emptyList(),
    val interstitial: List<AdProvider> = emptyList(),
    val rewarded: List<AdProvider> = emptyList()
)

/** A network in the waterfall; the lowest providerPriority is tried first. */
data class AdProvider(val providerName: String, val providerPriority: Int)
