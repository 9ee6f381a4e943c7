/*
 * Pairs a string code with an integer version, defaulting to an empty code and version 1.
 */
package com.zalbedex.network.model.firebase

data class FSDbInfo(
    var code: String = "",
    val version: Int = 1
)
