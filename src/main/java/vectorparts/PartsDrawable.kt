/*
 * Parses a vector drawable's XML once in init, keeping each path as a Part with its fill colour,
 * plus the viewport size, and installs itself as the ImageView's drawable. draw scales the
 * viewport onto the bounds and fills every part in order with one shared paint, so setFillColor on
 * a Part recolours one region and redraws.
 */
package vectorparts

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.graphics.PathParser
import org.xmlpull.v1.XmlPullParser

/**
 * Draws a vector drawable's paths into the ImageView so that each named path (a part) can be recoloured.
 */
class PartsDrawable(context: Context, @DrawableRes drawableRes: Int, private val imageView: ImageView) : Drawable() {
    /**
     * Inner so that setFillColor can invalidate the enclosing drawable.
     */
    inner class Part(val path: Path, var color: Int) {
        fun setFillColor(color: Int) { this.color = color; invalidateSelf() }
    }

    /**
     * Insertion order is paint order, later paths covering earlier ones; a repeated name replaces
     * the part but keeps the earlier place.
     */
    private val parts = linkedMapOf<String, Part>()
    private var viewportWidth = 1f
    private var viewportHeight = 1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        val parser = context.resources.getXml(drawableRes)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            fun attr(name: String) = parser.getAttributeValue(ANDROID, name)
            // An unnamed path gets path_ plus the count so far, e.g. path_0; a missing fillColor
            // gives 0, fully transparent.
            when (parser.name) {
                "vector" -> { viewportWidth = attr("viewportWidth").toFloat(); viewportHeight = attr("viewportHeight").toFloat() }
                "path" -> parts[attr("name") ?: "path_${parts.size}"] = Part(
                    PathParser.createPathFromPathData(attr("pathData")),
                    attr("fillColor")?.let { android.graphics.Color.parseColor(it) } ?: 0
                )
            }
        }
        imageView.setImageDrawable(this)
    }

    fun getPart(name: String): Part? = parts[name]

    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        // E.g. a 24-unit viewport in 96-pixel-wide bounds scales x by 4.
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight)
        parts.values.forEach { paint.color = it.color; canvas.drawPath(it.path, paint) }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    private companion object { const val ANDROID = "http://schemas.android.com/apk/res/android" }
}
