/*
 * Loads an image through Glide into an in-memory target and reports the result through
 * ImageCallback, without setting it on the view.
 */
package app.extensions

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.callbacks.ImageCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

fun <T> ImageView.loadImage(
    model: T,
    callback: ImageCallback
) {

    // An empty String model returns here, so neither onLoaded nor onFailed is called.
    if (model is String && model.isEmpty())
        return

    // Glide.with(context) ties the request to that context's lifecycle. asBitmap makes the
    // delivered resource a Bitmap.
    Glide.with(context).asBitmap().load(model)
        .into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback.onLoaded(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                callback.onFailed()
            }

            // No placeholder is shown on clear. The callback is not told about the clear.
            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
}
