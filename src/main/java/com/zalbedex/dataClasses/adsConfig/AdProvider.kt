package com.zalbedex.dataClasses.adsConfig

/**
 * providerName is "admob" or "facebook"; the lowest providerPriority is tried first.
 */
data class AdProvider(val providerName: String = "", val providerPriority: Int = 0)
