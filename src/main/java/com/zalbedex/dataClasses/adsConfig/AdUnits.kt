package com.zalbedex.dataClasses.adsConfig

data class AdUnits(
    val banner: List<AdProvider> = emptyList(),
    val interstitial: List<AdProvider> = emptyList(),
    val reward: List<AdProvider> = emptyList()
)
