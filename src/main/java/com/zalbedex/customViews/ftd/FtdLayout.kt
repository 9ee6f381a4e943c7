package com.zalbedex.customViews.ftd

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import app.extensions.dpToPx
import app.utils.TutorialViews
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zalbedex.db.models.PointModel
import com.zalbedex.db.models.QuestionModel
import javax.inject.Inject
import kotlin.math.hypot
import kotlin.math.min

/**
 * The two pictures of a find-the-difference question, the original above the edited one, each fitted into half of
 * the view. A difference point (x, y, diameter imageSize) is in its picture's own pixels, so a tap on either picture
 * is scaled back into them. Found points are marked on both pictures from the question's own flags.
 */
class FtdLayout(context: Context, attrs: AttributeSet) : FtdLayoutBase(context, attrs) {
    @Inject
    lateinit var dataSyncManager: DataSyncManager

    @Inject
    lateinit var soundManager: SoundManager

    private var question: QuestionModel? = null
    private var callback: Callback? = null
    private var isTutorial = false
    private var fingerView: ImageView? = null
    private val pictures = arrayOfNulls<Bitmap>(2)
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3.dpToPx().toFloat()
        color = Color.GREEN
    }

    init {
        setWillNotDraw(false)
    }

    fun load(question: QuestionModel, isTutorial: Boolean, callback: Callback) {
        this.question = question
        this.isTutorial = isTutorial
        this.callback = callback
        pictures.fill(null)
        listOf(
            dataSyncManager.getQuestionImageUrl(question.folder, question.image),
            dataSyncManager.getEditedQuestionImageUrl(question.folder, question.image)
        ).forEachIndexed { i, url ->
            Glide.with(this).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    pictures[i] = resource
                    invalidate()
                    if (pictures.all { it != null }) onPicturesReady()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    pictures[i] = null
                }
            })
        }
    }

    /** Finds one difference not found yet, as a tap on it would. */
    fun revealDifference() {
        val point = question?.ftdPoints?.firstOrNull { !it.isFound } ?: return
        val at = viewPoint(1, point) ?: PointF()
        onFound(point, at.x, at.y)
    }

    /** Shows every difference; the question is solved by the caller. */
    fun revealAnswer() {
        question?.ftdPoints?.forEach { it.isFound = true }
        removeFinger()
        invalidate()
    }

    private fun onPicturesReady() {
        callback?.enableHints()
        if (isTutorial && fingerView == null) post {
            val point = question?.ftdPoints?.firstOrNull { !it.isFound } ?: return@post
            val at = viewPoint(1, point) ?: return@post
            fingerView = TutorialViews.createFingerView(context).also {
                addView(it)
                it.x = at.x
                it.y = at.y
            }
        }
    }

    private fun removeFinger() {
        fingerView?.let { removeView(it) }
        fingerView = null
    }

    /** Where picture [index] stands in this view, or null before it has loaded. */
    private fun pictureRect(index: Int): RectF? {
        val bitmap = pictures[index] ?: return null
        val slot = height / 2f
        val scale = min(width / bitmap.width.toFloat(), slot / bitmap.height)
        val w = bitmap.width * scale
        val h = bitmap.height * scale
        val left = (width - w) / 2
        val top = index * slot + (slot - h) / 2
        return RectF(left, top, left + w, top + h)
    }

    private fun viewPoint(index: Int, point: PointModel): PointF? {
        val rect = pictureRect(index) ?: return null
        val scale = rect.width() / pictures[index]!!.width
        return PointF(rect.left + point.x * scale, rect.top + point.y * scale)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        pictures.forEachIndexed { i, bitmap ->
            val rect = pictureRect(i) ?: return@forEachIndexed
            canvas.drawBitmap(bitmap!!, null, rect, null)
            val scale = rect.width() / bitmap.width
            question?.ftdPoints?.filter { it.isFound }?.forEach {
                canvas.drawCircle(rect.left + it.x * scale, rect.top + it.y * scale, it.imageSize / 2 * scale, markPaint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) onTap(event.x, event.y)
        return true
    }

    private fun onTap(x: Float, y: Float) {
        val question = question ?: return
        if (pictures.any { it == null } || question.isFoundAllFtdPoints) return
        val index = (0..1).firstOrNull { pictureRect(it)!!.contains(x, y) } ?: return
        val rect = pictureRect(index)!!
        val scale = rect.width() / pictures[index]!!.width
        val near = question.ftdPoints.filter {
            hypot(it.x - (x - rect.left) / scale, it.y - (y - rect.top) / scale) <= it.imageSize / 2
        }
        val point = near.firstOrNull { !it.isFound }
        if (point != null) {
            onFound(point, x, y)
        } else if (near.isEmpty()) {
            soundManager.playSound("wrong")
            callback?.onWrongClicked()
        }
    }

    /** Marks the point found in the question first: the callback reads the question's found count. */
    private fun onFound(point: PointModel, x: Float, y: Float) {
        point.isFound = true
        removeFinger()
        invalidate()
        callback?.onDifferenceFound(x + left, y + top)
    }

    interface Callback {
        fun onDifferenceFound(x: Float, y: Float)
        fun onWrongClicked()
        fun enableHints()
    }
}
