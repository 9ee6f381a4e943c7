/*
 * Four plain constants with no properties, one per question image type.
 */
package com.zalbedex.enums

import androidx.annotation.Keep

@Keep
enum class EQuestionImageType {
    TYPE_NORMAL, TYPE_ZOOM, TYPE_TAP, TYPE_MASK
}
