package utils

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap

object BitmapUtils {
    /** The drawable [id] as a bitmap at its own size; null when there is no such drawable. */
    fun loadBitmap(context: Context, @DrawableRes id: Int): Bitmap? = AppCompatResources.getDrawable(context, id)?.toBitmap()
}
