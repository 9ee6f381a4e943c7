/*
 * Groups the string resources for choosing, changing and announcing a new selection, with one set
 * for languages and one for countries.
 */
package com.zalbedex.enums

import androidx.annotation.StringRes
import com.zalbedex.findthedifference.R

enum class EDbTypeCategory(@StringRes val chooseRes: Int, @StringRes val changeRes: Int, @StringRes val newDbTypeTextRes: Int){
    LANGUAGE(R.string.choose_language, R.string.change_language, R.string.your_language_added),
    COUNTRY(R.string.choose_country, R.string.change_country, R.string.your_country_added)
}
