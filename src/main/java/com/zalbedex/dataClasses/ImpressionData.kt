/*
 * Mutable record of one ad impression: its source details and its value in micros, held both as a
 * number and as text.
 */
package com.zalbedex.dataClasses

data class ImpressionData(
    var adPlatform: String = "",
    var adSource: String = "",
    var adFormat: String = "",
    var adUnitId: String = "",
    var valueMicrosDouble: Double = 0.0,
    var valueMicrosString: String = "0",
    var currency: String = "",
    var precision: String = "",
)
