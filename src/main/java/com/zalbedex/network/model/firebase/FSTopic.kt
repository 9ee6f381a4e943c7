package com.zalbedex.network.model.firebase

/**
 * Every property has a default, so a document maps onto it. titles maps a language code to the
 * topic title in that language.
 */
data class FSTopic(
    var id: Int = 0,
    var title: String = "",
    var titles: Map<String, String> = emptyMap(),
    var folder: String? = null,
    var imageUrl: String = "",
    var type: Int = 1,
    var minSolvedToUnlock: Int = 0,
    var isLocked: Boolean = false
)
