package com.zalbedex.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import com.zalbedex.db.models.PointModel
import com.zalbedex.enums.EQuestionImagePlace
import com.zalbedex.findthedifference.R

/**
 * The mask of a TYPE_MASK question: covers the picture laid under it (the first child of the parent) except a
 * round window centred on visiblePoint, whose diameter is the point's imageSize in picture pixels, twice as
 * wide once the reveal-more hint is used.
 */
class QuestionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : QuestionViewBase(context, attrs, defStyleAttr) {

    lateinit var dataSyncManager: DataSyncManager
    lateinit var soundManager: SoundManager

    private var visiblePoint: PointModel? = null
    private var isRevealMore = false
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.question_mask) }
    private var drawnWith: Drawable? = null

    // The picture arrives after layout; the window is placed by its pixels, so the mask redraws when it comes.
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        if (picture()?.drawable !== drawnWith) invalidate()
        true
    }

    @Suppress("UNUSED_PARAMETER")
    fun setup(visiblePoint: PointModel, isRevealMoreOfMaskHintUsed: Boolean, place: EQuestionImagePlace) {
        this.visiblePoint = visiblePoint
        this.isRevealMore = isRevealMoreOfMaskHintUsed
        invalidate()
    }

    /** The reveal-more hint: the window opens to its larger size. */
    fun reset() {
        isRevealMore = true
        invalidate()
    }

    private fun picture() = (parent as? ViewGroup)?.getChildAt(0) as? ImageView

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val image = picture()
        drawnWith = image?.drawable
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        val point = visiblePoint
        if (image != null && drawnWith != null && point != null) {
            val centre = floatArrayOf(point.x, point.y)
            image.imageMatrix.mapPoints(centre)
            val radius = image.imageMatrix.mapRadius(point.imageSize / 2) * if (isRevealMore) 2 else 1
            path.addCircle(centre[0] + image.left, centre[1] + image.top, radius, Path.Direction.CW)
        }
        canvas.drawPath(path, paint)
    }
}
