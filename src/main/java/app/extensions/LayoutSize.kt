/*
 * Computes pixel sizes for list items and answer rows from the screen size and dimension
 * resources. Each result is capped by a maximum dimension. setSquareAspectRatio then forces a card
 * into a 1:1 shape and pins its measured size.
 */
package app.extensions

import android.content.Context
import android.view.ViewTreeObserver
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.utils.DeviceInfo
import app.utils.Logger
import app.utils.TutorialViews
import com.zalbedex.enums.EQuestionImageType
import com.zalbedex.findthedifference.R

/**
 * Splits the usable width into 3 columns. For example, 1080 minus 32 padding and 16 margins leaves
 * 1032, so each column is 344 before the cap.
 */
fun Context.getQuestionItemSize(): Int {
    val maxHeight = resources.getDimensionPixelSize(R.dimen.all_questions_item_max_height)
    val recyclerViewPadding = 2 * resources.getDimensionPixelOffset(R.dimen.all_questions_ftd_recycler_view_padding)
    val rowMargins = 2 * resources.getDimensionPixelOffset(R.dimen.all_questions_ftd_item_row_margins)
    val screenWidth = TutorialViews.getScreenWidth() - recyclerViewPadding - rowMargins

    val spanCount = 3

    val widthHeight = (screenWidth / spanCount)

    return widthHeight.coerceAtMost(maxHeight)
}

fun Context.getLevelItemWidth(): Int {
    val maxWidth = resources.getDimensionPixelSize(R.dimen.level_item_max_width)
    val screenWidth = TutorialViews.getScreenWidth()

    val widthPercentage = 0.9f //90%
    // For example, a width of 1080 gives 972, then the cap applies.
    return (screenWidth * widthPercentage).toInt().coerceAtMost(maxWidth)
}

fun Context.getTopicItemWidth(): Int {
    val maxWidth = resources.getDimensionPixelSize(R.dimen.topic_item_max_width)
    val screenWidth = TutorialViews.getScreenWidth()

    val widthPercentage = 0.9f //90%
    return (screenWidth * widthPercentage).toInt().coerceAtMost(maxWidth)
}

fun Context.getAllQuestionsItemWidth(): Int {
    // The cap reuses the all-questions max height dimension.
    val maxWidth = resources.getDimensionPixelSize(R.dimen.all_questions_item_max_height)
    val screenWidth = TutorialViews.getScreenWidth()

    val widthPercentage = 0.3f // 30% max item width
    val referenceValue = screenWidth * widthPercentage
    // The cap is applied on the float before truncating. At 1080 wide, 30% gives 324.
    return referenceValue.coerceAtMost(maxWidth.toFloat()).toInt()
}

fun Context.getMcAnswerItemHeight(rvHeight: Int, answersCount: Int): Int {
    val maxHeight = resources.getDimensionPixelSize(R.dimen.mc_answer_item_max_height)
    val rvLayoutMargin = resources.getDimensionPixelSize(R.dimen.mc_answer_item_margin)

    // Each answer loses a margin on both sides. With rvHeight 1000, margin 10 and 4 answers: 1000
    // − 80 = 920, so each item is 230. An answersCount of 0 throws ArithmeticException.
    val reducedHeightMeasure = rvHeight - (2 * rvLayoutMargin * answersCount)
    val itemHeightCalculated: Int = reducedHeightMeasure / answersCount

    return itemHeightCalculated.coerceAtMost(maxHeight)
}

fun Context.getLayoutScreenWidth() : Int {
    // On tablets the screen height is returned in place of the width.
    return if(DeviceInfo.isTablet(this)) TutorialViews.getScreenHeight() else TutorialViews.getScreenWidth()
}

fun CardView.setSquareAspectRatio(eQuestionImageType: EQuestionImageType) {
    // The parent must be a ConstraintLayout, otherwise the cast throws.
    val constraintLayout = parent as ConstraintLayout
    val constraintSet = ConstraintSet()
    constraintSet.clone(constraintLayout)

    // "H,1:1" sets the height from the width, which makes the card square.
    constraintSet.setDimensionRatio(id, "H,1:1")
    constraintSet.applyTo(constraintLayout)

    // Before the next layout pass, these values may not reflect the new ratio yet.
    Logger.logDebug("${javaClass.simpleName}-> CardView: width: $width, height: $height")

    viewTreeObserver.addOnGlobalLayoutListener(object :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself, so it runs only once, after the next layout. It then
            // copies the laid-out size into layoutParams.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            layoutParams.width = width
            layoutParams.height = height
        }
    })
}
