// Stand-in for rubikstudio.library.LuckyWheelView (served by JitPack only): a plain wheel of coloured slices with a
// pointer on top and a spin control in its centre. A tap on the centre reports onSpinClick; startLuckyWheelWithTargetIndex
// turns the wheel `round` full turns and on to the target slice, reporting each slice that passes the pointer, then the
// slice it stops on. Only the members the app calls.
package rubikstudio.library

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.animation.doOnEnd
import androidx.core.content.ContextCompat
import luckywheel.LuckyWheelItem
import kotlin.math.hypot
import kotlin.math.min

class LuckyWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface LuckyRoundItemSelectedListener {
        fun onItemSelected(index: Int)
        fun onSpinClick()
        fun onItemPassed(count: Int)
    }

    private var items: List<LuckyWheelItem> = emptyList()
    private var listener: LuckyRoundItemSelectedListener? = null
    private var touchEnabled = true
    private var round = 5
    private var spinsCount = 0
    private var rotationDeg = 0f
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val palette = intArrayOf(0xFFE53935.toInt(), 0xFF1E88E5.toInt(), 0xFF43A047.toInt(), 0xFFFDD835.toInt())

    /** The wheel's diameter and the top of a centred square of 30 % of it, for the centre overlay. */
    val luckyWheelWidth: Int get() = diameter().toInt()
    val luckyWheelHeight: Int get() = diameter().toInt()
    val luckyWheelTopMargin: Int get() = (pointer() + diameter() * 0.35f).toInt()

    fun setData(items: List<LuckyWheelItem>) { this.items = items; invalidate() }
    fun setTouchEnabled(enabled: Boolean) { touchEnabled = enabled }
    fun setLuckyRoundItemSelectedListener(listener: LuckyRoundItemSelectedListener) { this.listener = listener }
    fun setRound(round: Int) { this.round = round }
    fun setSpinsCount(count: Int) { spinsCount = count; invalidate() }
    val isSpinning: Boolean get() = animator?.isRunning == true

    fun startLuckyWheelWithTargetIndex(index: Int) {
        if (items.isEmpty() || isSpinning) return
        val sweep = 360f / items.size
        val start = rotationDeg % 360
        val end = round * 360f + (360f - (index * sweep + sweep / 2)) % 360
        var passed = 0
        animator = ValueAnimator.ofFloat(start, if (end > start) end else end + 360).apply {
            duration = 3000L + round * 200L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                rotationDeg = it.animatedValue as Float
                val slices = ((rotationDeg - start) / sweep).toInt()
                while (passed < slices) listener?.onItemPassed(++passed)
                invalidate()
            }
            doOnEnd { listener?.onItemSelected(index) }
            start()
        }
    }

    private fun pointer() = min(width, height) * 0.06f
    private fun diameter() = min(width.toFloat(), height - pointer())

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(w, resolveSize((w * 1.06f).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val d = diameter()
        val cx = width / 2f
        val cy = pointer() + d / 2
        val r = d / 2
        val oval = RectF(cx - r, cy - r, cx + r, cy + r)
        val sweep = if (items.isEmpty()) 360f else 360f / items.size
        paint.textSize = r * 0.11f
        items.forEachIndexed { i, item ->
            val startAngle = -90f + rotationDeg + i * sweep
            paint.color = if (item.backgroundColor != 0) item.backgroundColor else palette[i % palette.size]
            canvas.drawArc(oval, startAngle, sweep, true, paint)
            canvas.save()
            canvas.rotate(startAngle + sweep / 2 + 90, cx, cy)
            ContextCompat.getDrawable(context, item.iconRes)?.let {
                val s = (r * 0.18f).toInt()
                it.setBounds((cx - s / 2).toInt(), (cy - r * 0.85f).toInt(), (cx + s / 2).toInt(), (cy - r * 0.85f).toInt() + s)
                it.draw(canvas)
            }
            paint.color = Color.WHITE
            canvas.drawText(item.text, cx, cy - r * 0.5f, paint)
            canvas.restore()
        }
        // The spin control: green while spins are left, grey when a spin needs a video.
        paint.color = if (spinsCount > 0) 0xFF2E7D32.toInt() else Color.GRAY
        canvas.drawCircle(cx, cy, r * 0.15f, paint)
        paint.color = Color.DKGRAY
        canvas.drawPath(Path().apply { moveTo(cx - pointer(), 0f); lineTo(cx + pointer(), 0f); lineTo(cx, pointer() * 2); close() }, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val inCentre = hypot(event.x - width / 2f, event.y - (pointer() + diameter() / 2)) <= diameter() * 0.15f
        if (event.action == MotionEvent.ACTION_UP && inCentre && !isSpinning) {
            performClick()
            listener?.onSpinClick()
        }
        return inCentre || touchEnabled
    }

    override fun performClick(): Boolean = super.performClick()
}
