/*
 * Resolves an EDbType code string to that entry's image, language code or letters array by a
 * linear search over EDbType.values(). Each lookup takes the first entry whose code matches. When
 * none matches, it falls back to an empty string or 0, so callers must handle those defaults.
 */
@file:JvmName("EDbTypeKt")

package com.zalbedex.enums

import app.utils.DeviceInfo

private const val ENGLISH_DB_CODE = "en"

private const val ENGLISH_IMAGE = "ic_flag_english.png"

private const val HEBREW_DB_CODE = "iw"

private const val HEBREW_IMAGE = "ic_flag_israel.png"

private const val SPANISH_DB_CODE = "es"

private const val SPANISH_IMAGE = "ic_flag_spain.png"

private const val FRENCH_DB_CODE = "fr"

private const val FRENCH_IMAGE = "ic_flag_france.png"

private const val POLISH_DB_CODE = "pl"

private const val POLISH_IMAGE = "ic_flag_poland.png"

private const val PORTUGUESE_DB_CODE = "pt"

private const val PORTUGUESE_IMAGE = "ic_flag_portuguese.png"

private const val ITALIAN_DB_CODE = "it"

private const val ITALIAN_IMAGE = "ic_flag_italy.png"

private const val GERMAN_DB_CODE = "de"

private const val GERMAN_IMAGE = "ic_flag_germany.png"

private const val ARABIC_DB_CODE = "ar"

private const val ARABIC_IMAGE = "ic_flag_arabic.png"

private const val JAPANESE_DB_CODE = "ja"

private const val JAPANESE_IMAGE = "ic_flag_japan.png"

private const val RUSSIAN_DB_CODE = "ru"

private const val RUSSIAN_IMAGE = "ic_flag_russia.png"

private const val CROATIAN_DB_CODE = "hr"

private const val CROATIAN_IMAGE = "ic_flag_croatia.png"

private const val ROMANIAN_DB_CODE = "ro"

private const val ROMANIAN_IMAGE = "ic_flag_romania.png"

private const val WORLDWIDE_DB_CODE = "worldwide"

private const val WORLDWIDE_IMAGE = "ic_global.png"

private const val USA_DB_CODE = "usa"

private const val USA_IMAGE = "ic_flag_usa.png"

private const val ISRAEL_DB_CODE = "il"

private const val ISRAEL_IMAGE = "ic_flag_israel.png"

private const val FRANCE_DB_CODE = "fr"

private const val FRANCE_IMAGE = "ic_flag_france.png"

//languages
const val ENGLISH_LANGUAGE_CODE = "en"

private const val HEBREW_LANGUAGE_CODE = "iw"

private const val SPANISH_LANGUAGE_CODE = "es"

private const val FRENCH_LANGUAGE_CODE = "fr"

private const val POLISH_LANGUAGE_CODE = "pl"

private const val PORTUGUESE_LANGUAGE_CODE = "pt"

private const val ITALIAN_LANGUAGE_CODE = "it"

private const val GERMAN_LANGUAGE_CODE = "de"

private const val ARABIC_LANGUAGE_CODE = "ar"

private const val JAPANESE_LANGUAGE_CODE = "ja"

private const val RUSSIAN_LANGUAGE_CODE = "ru"

private const val CROATIAN_LANGUAGE_CODE = "hr"

private const val ROMANIAN_LANGUAGE_CODE = "ro"

private const val WORLDWIDE_LANGUAGE_CODE = "locale"

/**
 * Example: "il" gives ic_flag_israel.png, and an unknown code such as "xx" gives "".
 */
fun String.getImageForDbTypeCode() = EDbType.values().find {
    it.code == this
}?.image ?: ""

/**
 * Traced: "usa" returns "en" and "il" returns "iw". "worldwide" matches WORLDWIDE, whose
 * languageCode is the "locale" marker, so the device language from DeviceInfo is returned instead.
 * An unmatched code returns "".
 */
fun String.getLanguageCodeForDbTypeCode() = EDbType.values().find {
    it.code == this
}?.run {
    if (languageCode == WORLDWIDE_LANGUAGE_CODE) {
        DeviceInfo.getLanguageCode()
    } else {
        languageCode
    }
} ?: ""

/**
 * An unmatched code returns 0, which is not a valid resource id, so a caller must check before
 * loading the array.
 */
fun String.getLocalLettersArrayResForDbType() =
    EDbType.values().find { it.code == this }?.lettersArrayRes ?: 0
