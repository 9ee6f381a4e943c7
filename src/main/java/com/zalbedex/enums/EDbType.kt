/*
 * Lists the selectable content sources, languages and countries alike. Each has a lookup code, the
 * language code used for its content, a flag image file name, a title string and a letters array
 * resource. Country entries reuse a language's code: USA reads English and ISRAEL reads Hebrew.
 * WORLDWIDE carries the marker "locale" instead of a language, and the helpers in EDbTypeKt
 * replace it with the device language.
 */
package com.zalbedex.enums

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import com.zalbedex.findthedifference.R

/**
 * code is not unique: FR and FRANCE both use "fr", and lookups that take the first match in
 * declaration order always land on FR. Languages without their own letters array fall back to
 * english_letters_array.
 */
enum class EDbType(
    val code: String,
    val languageCode: String,
    val image: String,
    @StringRes val titleRes: Int,
    @ArrayRes val lettersArrayRes: Int
) {
    EN(
        "en",
        "en",
        "ic_flag_english.png",
        R.string.english,
        R.array.english_letters_array
    ),
    IW(
        "iw",
        "iw",
        "ic_flag_israel.png",
        R.string.hebrew,
        R.array.hebrew_letters_array
    ),
    ES(
        "es",
        "es",
        "ic_flag_spain.png",
        R.string.spanish,
        R.array.english_letters_array
    ),
    FR(
        "fr",
        "fr",
        "ic_flag_france.png",
        R.string.french,
        R.array.english_letters_array
    ),
    PL(
        "pl",
        "pl",
        "ic_flag_poland.png",
        R.string.polish,
        R.array.english_letters_array
    ),
    PT(
        "pt",
        "pt",
        "ic_flag_portuguese.png",
        R.string.portuguese,
        R.array.english_letters_array
    ),
    IT(
        "it",
        "it",
        "ic_flag_italy.png",
        R.string.italian,
        R.array.english_letters_array
    ),
    DE(
        "de",
        "de",
        "ic_flag_germany.png",
        R.string.german,
        R.array.english_letters_array
    ),
    AR(
        "ar",
        "ar",
        "ic_flag_arabic.png",
        R.string.arabic,
        R.array.arabic_letters_array
    ),
    JA(
        "ja",
        "ja",
        "ic_flag_japan.png",
        R.string.japanese,
        R.array.japanese_letters_array
    ),
    RU(
        "ru",
        "ru",
        "ic_flag_russia.png",
        R.string.russian,
        R.array.russian_letters_array
    ),
    HR(
        "hr",
        "hr",
        "ic_flag_croatia.png",
        R.string.croatian,
        R.array.english_letters_array
    ),
    RO(
        "ro",
        "ro",
        "ic_flag_romania.png",
        R.string.romanian,
        R.array.english_letters_array
    ),
    WORLDWIDE(
        "worldwide",
        "locale",
        "ic_global.png",
        R.string.worldwide,
        R.array.english_letters_array
    ),
    USA(
        "usa",
        "en",
        "ic_flag_usa.png",
        R.string.usa,
        R.array.english_letters_array
    ),
    ISRAEL(
        "il",
        "iw",
        "ic_flag_israel.png",
        R.string.israel,
        R.array.hebrew_letters_array
    ),
    FRANCE(
        "fr",
        "fr",
        "ic_flag_france.png",
        R.string.france,
        R.array.english_letters_array
    );

    /**
     * Tests languageCode rather than code, so ISRAEL is right-to-left like IW. WORLDWIDE is false
     * whatever the device language is.
     */
    val isRtlLanguage: Boolean
        get() = languageCode == "ar" || languageCode == "iw"

    val isLocale: Boolean
        get() = languageCode == "locale"

}
