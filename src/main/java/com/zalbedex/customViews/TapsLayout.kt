/*
 * Shows four tap indicator icons, dimming as many leading icons as the question has tap points.
 * highlightTap takes a 1-based index, so 1 selects the first icon.
 */
package com.zalbedex.customViews

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.findthedifference.R
import app.extensions.AnimationUtils

class TapsLayout(context: Context, attributes: AttributeSet?) : LinearLayout(context, attributes) {

    fun setupTaps(questionModel: QuestionModel) {
        val containerSize = resources.getDimension(R.dimen.tap_indicator_image_size).toInt()
        val viewCount = questionModel.tapPoints.size
        for (i in 0 until 4) {
            val tapView = ImageView(context).apply {
                layoutParams = LayoutParams(containerSize, containerSize)
                setImageResource(R.drawable.ic_tap)
                // With two tap points, icons 0 and 1 get 0.2 and icons 2 and 3 stay at 1.0.
                alpha = if (viewCount >= i + 1) 0.2f else 1.0f
            }
            addView(tapView)
        }
    }

    fun highlightTap(index: Int) {
        val indicatorView = getChildAt(index - 1)
        // 0.2 matches the dimmed alpha that setupTaps gives used taps.
        AnimationUtils.animateAlpha(indicatorView, 1.0f, 0.2f, 600, 0)
    }
}
