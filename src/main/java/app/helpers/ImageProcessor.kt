package app.helpers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import app.utils.Logger

/** Builds the daily notification's picture; null when a bitmap can't be made. */
object ImageProcessor {

    /** The two pictures side by side, [first] on the left. */
    fun mergeBitmaps(first: Bitmap, second: Bitmap): Bitmap? = try {
        Bitmap.createBitmap(first.width + second.width, maxOf(first.height, second.height), Bitmap.Config.ARGB_8888)
            .also { Canvas(it).apply { drawBitmap(first, 0f, 0f, null); drawBitmap(second, first.width.toFloat(), 0f, null) } }
    } catch (e: Throwable) {
        Logger.logDebug("ImageProcessor-> mergeBitmaps-> ${e.message}")
        null
    }

    /** A copy of [bitmap] over [color] (-1: white), so transparent parts don't vanish on a dark shade. */
    fun applyFilter(bitmap: Bitmap, color: Int): Bitmap? = try {
        val paint = Paint().apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.DST_OVER) }
        Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            .also { Canvas(it).drawBitmap(bitmap, 0f, 0f, paint) }
    } catch (e: Throwable) {
        Logger.logDebug("ImageProcessor-> applyFilter-> ${e.message}")
        null
    }
}
