package com.zalbedex.dataClasses

/** One credits row of the About screen: the text shown and the link it opens. */
data class Credit(val text: String, val link: String)
