package com.zalbedex.enums

/** The social apps the market's rows open, by their package names. */
enum class ESocialNetwork(val packageName: String) {
    WHATSAPP("com.whatsapp"),
    FACEBOOK("com.facebook.katana"),
    INSTAGRAM("com.instagram.android"),
    TIKTOK("com.zhiliaoapp.musically"),
    TIKTOK_LITE("com.zhiliaoapp.musically.go"),
}
