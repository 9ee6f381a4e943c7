/*
 * Draws its first child scaled and shifted, easing the shown zoom and pan toward target values one
 * frame at a time. applyZoom and setInitialZoom set the targets and notify the listener. Each
 * dispatchDraw moves zoom and pan a step closer, clamps the pan so the zoomed child still covers
 * the view, builds the matrix and asks for another frame until the targets are reached. When
 * useCache is set, it draws a bitmap of the child instead of the child itself.
 */
package com.zalbedex.customViews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.sign

class ZoomLayout(context: Context?) : FrameLayout(context!!) {
    /**
     * zoom is the value drawn now; smoothZoom is its target, kept between 1 and maxZoom by
     * applyZoom.
     */
    var zoom: Float = 1.0f
    var smoothZoom: Float = 1.0f

    private var panX: Float = 0.0f
    private var panY: Float = 0.0f
    private var targetPanX: Float = 0.0f
    private var targetPanY: Float = 0.0f
    var listener: ZoomListener ?= null

    private var cachedBitmap: Bitmap? = null
    private var useCache: Boolean = false
    private var maxZoom: Float = 2.0f
    private val transform = Matrix()
    private val paint = Paint()

    fun applyZoom(targetZoom: Float, targetPanX: Float, targetPanY: Float, useCache: Boolean) {
        this.useCache = useCache
        this.smoothZoom = targetZoom.limitMinMax(1.0f, maxZoom)
        this.targetPanX = targetPanX
        this.targetPanY = targetPanY
        listener?.onZoomApplied(this.smoothZoom, targetPanX, targetPanY)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // From 1.0 toward 2.0, step gives 1.05 and lerp 1.05 + 0.95 * 0.001 = 1.05095; within 0.05
        // of the target, step snaps to it exactly.
        zoom = zoom.step(smoothZoom, 0.05f).lerp(smoothZoom, 1E-3f)
        // Keeps the view centre inside the child; for a width of 1000 at zoom 2 the pan stays
        // within [250, 750].
        targetPanX = targetPanX.limitMinMax(width / 2.0f / smoothZoom, width - width / 2.0f / smoothZoom)
        targetPanY = targetPanY.limitMinMax(height / 2.0f / smoothZoom, height - height / 2.0f / smoothZoom)
        panX = panX.step(targetPanX, 0.1f).lerp(targetPanX, 0.35f)
        panY = panY.step(targetPanY, 0.1f).lerp(targetPanY, 0.35f)

        if (zoom != smoothZoom) {
            listener?.onZoomChanged(zoom, panX, panY)
        }
        // Asks for the next frame until the zoom and the pan reach their targets.
        if (zoom != smoothZoom || panX != targetPanX || panY != targetPanY) invalidate()
        if (childCount == 0) return

        // Pre-operations apply first to child points: add the child offset, subtract the pan,
        // scale, then move to the view centre, so the pan point lands in the middle.
        transform.setTranslate(width / 2.0f, height / 2.0f)
        transform.preScale(zoom, zoom)

        // Clamped again with the current zoom, which can still lag behind smoothZoom.
        val clampedX = -panX.limitMinMax(width / 2.0f / zoom, width - width / 2.0f / zoom)
        val clampedY = -panY.limitMinMax(height / 2.0f / zoom, height - height / 2.0f / zoom)
        transform.preTranslate(clampedX, clampedY)

        val child = getChildAt(0)
        transform.preTranslate(child.left.toFloat(), child.top.toFloat())

        // The child's drawing cache is taken only once, while no bitmap is held.
        if (useCache && cachedBitmap == null && isAnimationCacheEnabled) {
            child.isDrawingCacheEnabled = true
            cachedBitmap = child.drawingCache
        }

        if (useCache && isAnimationCacheEnabled && cachedBitmap != null && !cachedBitmap!!.isRecycled) {
            paint.color = Color.WHITE
            canvas.drawBitmap(cachedBitmap!!, transform, paint)
            // Drawing from the cache keeps requesting frames even after zoom and pan settle.
            invalidate()
        } else {
            // Dropping the bitmap makes the next cached draw capture the child afresh.
            cachedBitmap = null
            canvas.run {
                save()
                concat(transform)
                child.draw(this)
                restore()
            }
        }
    }

    /**
     * Sets zoom and pan directly, then makes them the targets, so nothing eases; a value below 1
     * stays as zoom while the target is clamped to 1, so 0.5 eases up to 1.
     */
    fun setInitialZoom(initialZoom: Float, x: Float, y: Float) {
        visibility = INVISIBLE
        zoom = initialZoom.coerceAtMost(maxZoom)
        panX = x
        panY = y
        applyZoom(zoom, panX, panY, false)
    }

    /**
     * The fixed step ensures the value reaches its target exactly; lerp alone would only approach
     * it.
     */
    private fun Float.step(target: Float, delta: Float): Float =
        if (abs(target - this) >= delta) this + delta * sign(target - this) else target

    /**
     * When min exceeds max the result is min; with a zoom of at least 1 the pan bounds keep min <=
     * max.
     */
    private fun Float.limitMinMax(min: Float, max: Float):Float =
        min.coerceAtLeast(this.coerceAtMost(max))

    private fun Float.lerp(target: Float, factor: Float): Float =
        this + (target - this) * factor

    fun setMaxZoom(maxZoom: Float) {
        // Values below 1 are ignored because applyZoom clamps targets to at least 1.
        if (maxZoom < 1f) return
        this.maxZoom = maxZoom
    }

    interface ZoomListener{
        fun onZoomChanged(zoom: Float, x: Float, y: Float)
        fun onZoomApplied(zoom: Float, x: Float, y: Float)
    }
}
