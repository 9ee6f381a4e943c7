package app.extensions

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.AnimRes
import com.zalbedex.dataClasses.Point
import com.zalbedex.enums.ECountAnimAction

/** Fades [view] in from transparent over [duration] ms. */
fun fadeIn(view: View, duration: Long) = AnimationUtils.animateAlpha(view, 0f, 1f, duration.toInt(), 0)

object AnimationUtils {
    fun playAnimation(view: View, @AnimRes animRes: Int) =
        view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(view.context, animRes))

    /**
     * Counts the number shown in [view] to [endValue] over [duration] ms, up or down as [action]
     * says; with [isFirstLetterCount] the text's first letter (a sign such as "+") stays in front.
     */
    fun animateCount(view: TextView, endValue: Int, action: ECountAnimAction, duration: Long, isFirstLetterCount: Boolean) {
        val text = view.text.toString()
        val prefix = if (isFirstLetterCount && text.isNotEmpty() && !text[0].isDigit()) text.substring(0, 1) else ""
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

    /** Fades [view] from [fromAlpha] to [toAlpha] over [duration] ms after [delay] ms. */
    fun animateAlpha(view: View, fromAlpha: Float, toAlpha: Float, duration: Int, delay: Int) {
        view.alpha = fromAlpha
        view.animate().alpha(toAlpha).setDuration(duration.toLong()).setStartDelay(delay.toLong())
    }

    /** Fades [view] between [fromAlpha] and [toAlpha] and back, over and over. */
    fun pulse(view: View, fromAlpha: Float, toAlpha: Float, duration: Int, delay: Int) {
        ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha).apply {
            this.duration = duration.toLong()
            startDelay = delay.toLong()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    /** Adds [view] to [root] where it stands and moves it to [target] in [durationMs] ms, then removes it. */
    fun animateView(view: View, root: ViewGroup, target: Point, durationMs: Int) {
        root.addView(view)
        view.animate().x(target.x.toFloat()).y(target.y.toFloat()).setDuration(durationMs.toLong())
            .withEndAction { root.removeView(view) }
    }
}
