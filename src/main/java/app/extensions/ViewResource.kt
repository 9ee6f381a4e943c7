/*
 * Small resource and unit helpers for Views, Bundles and pixel/dp conversion.
 */
package app.extensions

import android.content.res.Resources
import android.os.Bundle
import android.view.View

/**
 * A null receiver gets a new, empty Bundle.
 */
fun Bundle?.orEmpty(): Bundle = this ?: Bundle()

fun View.getStringRes(stringResId: Int): String {
    return this.resources.getString(stringResId)
}

fun View.getStringWithArg(stringResId: Int, extraString: String): String {
    return this.resources.getString(stringResId, extraString)
}

fun Int.pxToDp(): Int {
    // Uses the system display density and truncates. For example, at density 2.75, 10 dp becomes
    // 27 px and 27 px becomes 9 dp.
    return (this / Resources.getSystem().displayMetrics.density).toInt()
}

fun Int.dpToPx(): Int {
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}
