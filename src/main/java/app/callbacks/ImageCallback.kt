package app.callbacks

import android.graphics.Bitmap

/** Result of an image load. */
interface ImageCallback {
    fun onLoaded(bitmap: Bitmap)
    fun onFailed()
}
