/*
 * Gives each hint kind its display string resource and an integer amount. The amount runs from 40
 * for one letter, one answer, one difference or a tap, up to 300 for revealing the answer.
 */
package com.zalbedex.enums

import androidx.annotation.StringRes
import com.zalbedex.findthedifference.R

enum class EHint(@StringRes val textRes: Int, val rewardAmount: Int) {

    REVEAL_ONE_LETTER(
        R.string.reveal_one_letter_hint,
        40
    ),
    REMOVE_ONE_ANSWER(
        R.string.remove_one_answer_hint,
        40
    ),
    REVEAL_ONE_DIFFERENCE(
        R.string.reveal_one_difference_hint,
        40
    ),
    IMAGE_ZOOM_OUT(
        R.string.image_zoom_out_hint,
        100
    ),
    REVEAL_MORE_OF_THE_PIC(
        R.string.reveal_more_of_the_pic,
        100
    ),
    REMOVE_UNNECESSARY_LETTERS(
        R.string.remove_unnecessary_letters_hint,
        120
    ),
    REVEAL_ANSWER(
        R.string.reveal_answer_hint,
        300
    ),
    /**
     * TAP has textRes 0, which names no string resource, so code that shows a hint's text must not
     * resolve it for TAP.
     */
    TAP(
        0,
        40
    )
}
