/*
 * Draws a cover over the view and cuts see-through circles where the user taps, storing each tap
 * as a point in a list shared with the caller. A press goes to handleTap, which either asks the
 * listener for a reward or stores the point as fractions of the view width, starts a
 * growing-circle animation and reports the point. onDraw repaints the cover, the centred mask
 * bitmap and one cleared circle per point, with the newest tap drawn at its animated size. The
 * width recorded in onSizeChanged turns stored fractions back into pixels.
 */
package com.zalbedex.customViews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import com.zalbedex.db.models.PointModel
import com.zalbedex.enums.EHint
import com.zalbedex.findthedifference.R
import javax.inject.Inject
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import utils.BitmapUtils

class MaskOverlayView
@JvmOverloads
constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardGridViewBase(context, attributes, defStyleAttr) {

    // handleTap calls onPointAdded with the 1-based count for the first four points and
    // onExtraPointAdded for later ones; onRewardRequired replaces both when a later point needs a
    // reward.
    interface PointListener {
        fun onPointAdded(index: Int)
        fun onExtraPointAdded()
        fun onRewardRequired()
    }

    private var listener: PointListener? = null
    private var points: ArrayList<PointModel> = ArrayList()
    @Inject
    lateinit var soundManager: SoundManager
    @Inject
    lateinit var dataSyncManager: DataSyncManager

    private var touchX: Float = -1f
    private var touchY: Float = -1f
    private var animatedRadius: Int = 0
    // Public gate read by onTouchEvent; it starts false, and each tap animation clears it until
    // the animation ends.
    var touchable: Boolean = false

    // View width in pixels from onSizeChanged; both point coordinates and circle sizes are
    // multiplied by it.
    private var scale: Int = 0
    private var offsetX: Int = 0
    private var offsetY: Int = 0
    // Fractions of the width used as the full width of each cleared circle, not half of it; points
    // after the fourth get the larger size.
    private val normalRadius = dataSyncManager.tapDiameterRatio
    private val enlargedRadius = normalRadius + 0.08f

    private val fillPaint = Paint()
    private val clearPaint = Paint()

    private var maskBitmap: Bitmap? = null

    init {
        setWillNotDraw(false)
        // The hardware layer gives the view its own buffer, so the CLEAR paint erases only this
        // view's pixels and shows what lies behind it.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        maskBitmap = BitmapUtils.loadBitmap(context, R.drawable.ic_mask)
    }

    // Records the tap so onDraw can match that point by its coordinates, then grows animatedRadius
    // from 0 to radius pixels over 300 ms.
    private fun startTouchAnimation(x: Float, y: Float, radius: Float) {
        touchX = x
        touchY = y

        ValueAnimator.ofInt(0, radius.toInt()).apply {
            duration = 300
            addUpdateListener {
                touchable = false
                animatedRadius = it.animatedValue as Int
                invalidate()
            }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    touchable = true
                }
            })
            start()
        }
    }

    private fun handleTap(x: Float, y: Float) {
        val newPointCount = points.size + 1

        // With four points stored, the fifth tap gives 5 > 4; a positive reward amount then hands
        // off to the listener and nothing is stored.
        if (newPointCount > 4 && EHint.TAP.rewardAmount > 0) {
            listener?.onRewardRequired()
            return
        }

        // Both axes are divided by the width, so a tap at (540, 270) on a 1080-wide view is stored
        // as (0.5, 0.25).
        val normalizedX = x / scale
        val normalizedY = y / scale
        soundManager.playSound("drop")

        if (newPointCount > 4) {
            val radius = scale * enlargedRadius
            points.add(PointModel(normalizedX, normalizedY))
            startTouchAnimation(normalizedX, normalizedY, radius)
            listener?.onExtraPointAdded()
        } else {
            val radius = scale * normalRadius
            points.add(PointModel(normalizedX, normalizedY))
            startTouchAnimation(normalizedX, normalizedY, radius)
            listener?.onPointAdded(newPointCount)
        }
    }

    // The list is kept by reference, so points added by taps also appear in the caller's list.
    fun setPoints(data: ArrayList<PointModel>, newListener: PointListener?) {
        points = data
        listener = newListener
    }

    override fun onDraw(canvas: Canvas) {
        // Order matters: cover, then mask, then the cleared circles cut through both.
        canvas.drawPaint(fillPaint)
        maskBitmap?.let {
            canvas.drawBitmap(it, offsetX.toFloat(), offsetY.toFloat(), null)
        }

        points.forEachIndexed { index, point ->
            val centerX = point.x * scale
            val centerY = point.y * scale
            // Exact equality holds for the point from the last tap because the same floats were
            // stored in both places.
            val radius = if (point.x == touchX && point.y == touchY) {
                animatedRadius.toFloat()
            } else {
                scale * if (index < 4) normalRadius else enlargedRadius
            }

            // A square of side radius with corners of radius / 2 draws a circle of diameter
            // radius.
            canvas.drawRoundRect(
                centerX - radius / 2, centerY - radius / 2,
                centerX + radius / 2, centerY + radius / 2,
                radius / 2, radius / 2, clearPaint
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        scale = w
        maskBitmap?.let {
            // For a 1000-pixel width the mask is 800 square and sits 100 pixels from the left and
            // top.
            val size = (w * 0.8f).toInt()
            // Scaled from the drawable each time, so a second size change does not rescale an
            // already scaled mask.
            maskBitmap = Bitmap.createScaledBitmap(BitmapUtils.loadBitmap(context, R.drawable.ic_mask) ?: it, size, size, false)
            offsetX = (scale - size) / 2
            offsetY = (scale - size) / 2
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false passes the gesture on; returning true consumes all its events, though
        // only ACTION_DOWN adds a point.
        if (!touchable) return false
        if (event.action == MotionEvent.ACTION_DOWN) {
            handleTap(event.x, event.y)
        }
        return true
    }
}
