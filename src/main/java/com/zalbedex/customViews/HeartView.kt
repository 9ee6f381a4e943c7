/*
 * Draws a heart shape twice: once fully in dark gray, then in red clipped to a band rising from
 * the bottom. The band's height is the fill progress, so the red part grows upward as progress
 * goes from 0 to 1.
 */
package com.zalbedex.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** The hearts left of a find-the-difference question: a heart filled from the bottom up to the progress (0..1). */
class HeartView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private var fillProgress = 1f

    fun setFillProgress(progress: Float) {
        // Values outside 0..1 are clamped, so 1.5 draws a full heart and -0.2 draws an all-gray
        // one. invalidate schedules a redraw with the new value.
        fillProgress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        path.reset()
        // The path is rebuilt from the current size on every draw. It starts at the bottom tip,
        // curves out and up to the notch at a quarter of the height, then mirrors back down to the
        // tip.
        path.moveTo(w / 2, h * 0.95f)
        path.cubicTo(-w * 0.2f, h * 0.45f, w * 0.2f, -h * 0.1f, w / 2, h * 0.25f)
        path.cubicTo(w * 0.8f, -h * 0.1f, w * 1.2f, h * 0.45f, w / 2, h * 0.95f)
        paint.color = Color.DKGRAY
        canvas.drawPath(path, paint)
        canvas.save()
        // The clip keeps only rows from h·(1 − progress) down to h. With progress 0.25 on a 100 px
        // view, red covers y 75..100, the bottom quarter. save and restore keep the clip from
        // affecting later drawing.
        canvas.clipRect(0f, h * (1 - fillProgress), w, h)
        paint.color = Color.RED
        canvas.drawPath(path, paint)
        canvas.restore()
    }
}
