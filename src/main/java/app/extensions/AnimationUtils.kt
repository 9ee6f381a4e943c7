package app.extensions

import android.view.View
import androidx.annotation.AnimRes

object AnimationUtils {
    fun playAnimation(view: View, @AnimRes animRes: Int) =
        view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(view.context, animRes))
}
