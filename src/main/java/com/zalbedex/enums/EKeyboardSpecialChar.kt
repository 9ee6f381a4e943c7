/*
 * Lists space and punctuation characters with a flag marking word separators; isCharWordsSeparator
 * scans all entries in order and, since every entry sets the flag, returns true for any listed
 * character.
 */
package com.zalbedex.enums

import androidx.annotation.Keep

@Keep
enum class EKeyboardSpecialChar(val char: Char, val isWordsSeparator:Boolean) {
    SPACE(' ', true),
    AMPERSAND('&', true),
    HYPHEN_MINUS('-', true),
    COLON(':', true),
    DOT('.', true),
    APOSTROPHE('\'', true),
    GRAVE_ACCENT('`', true),
    QUESTION_MARK('?', true),
    QUESTION_MARK_ES('¿', true),
    JAPANESE_MIDDLE_POINT('・', true),
    QUOTE('\"', true),
    ;



    companion object{
        fun isCharWordsSeparator(char: Char):Boolean{
            return values().any {
                char == it.char && it.isWordsSeparator
            }
        }
    }

}
