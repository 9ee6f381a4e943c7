package com.zalbedex.dataClasses.adsConfig

/**
 * The remote config "adsConfig" JSON: the ad providers of each format in priority order.
 */
data class AdsConfig(var adsUnits: AdUnits = AdUnits())
