package app.extensions

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView
import androidx.annotation.AnimRes
import com.zalbedex.enums.ECountAnimAction

object AnimationUtils {
    fun playAnimation(view: View, @AnimRes animRes: Int) =
        view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(view.context, animRes))

    /** Fades [view] from [fromAlpha] to [toAlpha] over [duration] ms after [delay] ms. */
    fun animateAlpha(view: View, fromAlpha: Float, toAlpha: Float, duration: Int, delay: Int) {
        view.alpha = fromAlpha
        view.animate().alpha(toAlpha).setDuration(duration.toLong()).setStartDelay(delay.toLong())
    }

    /**
     * Counts the number shown in [view] to [endValue] over [duration] ms, up or down as [action]
     * says; with [isFirstLetterCount] the text's first letter (a sign such as "+") stays in front.
     */
    fun animateCount(view: TextView, endValue: Int, action: ECountAnimAction, duration: Long, isFirstLetterCount: Boolean) {
        val text = view.text.toString()
        val prefix = if (isFirstLetterCount && text.isNotEmpty()) text.substring(0, 1) else ""
        val start = text.drop(prefix.length).filter { it.isDigit() }.toIntOrNull()
            ?: if (action == ECountAnimAction.INCREASE) 0 else endValue
        ValueAnimator.ofInt(start, endValue).apply {
            this.duration = duration
            addUpdateListener { view.text = prefix + it.animatedValue }
            start()
        }
    }

    /** A press: the view shrinks a little and springs back within [durationMs]. */
    fun animateClick(view: View, durationMs: Long) {
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(durationMs / 2).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(durationMs / 2).start()
        }.start()
    }
}
