package helpers

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.zalbedex.customViews.ZoomLayout
import com.zalbedex.db.models.QuestionModel

/** Zooms a question's picture into its zoom square (zoomPoint: top-left corner and side, in picture pixels). */
object ZoomHelper {

    /**
     * Shows [zoomLayout] at [scale], centred on the question's zoom square. Until the picture has loaded its
     * pixels cannot be placed, so the zoom is applied again once it is there. [animate] eases to the new zoom.
     */
    fun applyZoom(zoomLayout: ZoomLayout?, question: QuestionModel, scale: Float, width: Int, animate: Boolean) {
        val layout = zoomLayout ?: return
        val image = layout.getChildAt(0) as? ImageView
        if (image != null && image.drawable == null) {
            image.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (image.drawable != null) {
                        image.viewTreeObserver.removeOnPreDrawListener(this)
                        applyZoom(layout, question, scale, width, false)
                    }
                    return true
                }
            })
        }
        val point = question.zoomPoint
        val centre = floatArrayOf(point.x + point.imageSize / 2, point.y + point.imageSize / 2)
        if (image?.drawable != null) image.imageMatrix.mapPoints(centre) else centre.fill(width / 2f)
        layout.setMaxZoom(scale)
        if (animate) {
            layout.applyZoom(scale, centre[0], centre[1], true)
            // ZoomLayout eases a step per frame from its next draw on.
            layout.invalidate()
        } else {
            layout.setInitialZoom(scale, centre[0], centre[1])
        }
        layout.visibility = View.VISIBLE
    }
}
