/*
 * Shows messages one at a time in an endless loop: each stays while dots cycle beside it, then
 * fades out and the next fades in. Control passes from createStatusTextAnimation to fadeOutIndex
 * to fadeInIndex and back with the next index, returning to the first message after the last.
 * setMessages starts the loop once, using the dots view's visibility as the started flag. The
 * coroutines run in a main-thread scope that is cancelled on detach.
 */
package com.zalbedex.customViews

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.ui.binding.SwitchingTextViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SwitchingTextView(context: Context, attributes: AttributeSet?) : ConstraintLayout(context, attributes) {
    private var binding: SwitchingTextViewBinding = SwitchingTextViewBinding.inflate(LayoutInflater.from(context))
    /**
     * Messages in display order; only the setMessages call that starts the loop adds to it.
     */
    private val messageQueue: ArrayList<String> = ArrayList()
    /**
     * Main dispatcher lets the coroutine set text on the views; onDetachedFromWindow cancels the
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private fun createStatusTextAnimation(index: Int) {
        // Indexes past the end wrap to the first message, so callers may pass size without
        // checking. An empty queue has nothing to show.
        if (index >= messageQueue.size) {
            if (messageQueue.isNotEmpty()) createStatusTextAnimation(0)
            return
        }
        binding.tvConnectionStatus.text = messageQueue[index]
        with(binding) {
            tvDots.isVisible = true
            tvDots.text = ""
            tvConnectionStatus.text = messageQueue[index]
            scope.launch {
                // Cycle the dots once per second, then fade the message out on the last step
                repeat(9) { currentState ->
                    if (isActive) {
                        // Steps 0 to 7 each wait one second, showing "", ".", "..", "..." twice;
                        // step 8 starts the two-second fade-out, so one message cycle lasts about
                        // 12 seconds with the fade-in.
                        if (currentState == 8) {
                            tvDots.text = ""
                            fadeOutIndex(index)
                        } else {
                            tvDots.text = when (currentState % 4) {
                                0 -> ""
                                1 -> "."
                                2 -> ".."
                                else -> "..."
                            }
                            delay(1000L)
                        }
                    }
                }
            }
        }
    }

    private fun fadeInIndex(index: Int) {
        // After the last message, index equals the size, so the first message is shown again.
        if (index >= messageQueue.size) binding.tvConnectionStatus.text = messageQueue[0]
        else binding.tvConnectionStatus.text = messageQueue[index]
        ObjectAnimator.ofFloat(binding.tvConnectionStatus, View.ALPHA, 0.0f, 1.0f).apply {
            interpolator = AccelerateInterpolator()
            duration = 2000L
            start()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) = Unit
                // The fade-in of index size then resets the loop to 0 through
                // createStatusTextAnimation.
                override fun onAnimationEnd(p0: Animator) = createStatusTextAnimation(index)
                override fun onAnimationRepeat(p0: Animator) = Unit
                override fun onAnimationCancel(p0: Animator) = Unit
            })
        }
    }

    private fun fadeOutIndex(index: Int) {
        ObjectAnimator.ofFloat(binding.tvConnectionStatus, View.ALPHA, 1.0f, 0.0f).apply {
            interpolator = AccelerateInterpolator()
            duration = 2000L
            start()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) = Unit
                override fun onAnimationEnd(p0: Animator) = fadeInIndex(index + 1)
                override fun onAnimationRepeat(p0: Animator) = Unit
                override fun onAnimationCancel(p0: Animator) = Unit
            })
        }
    }

    fun setMessages(vararg messages: String) {
        // The dots become visible once the first animation starts; an empty call leaves them
        // hidden, so a later call can still start the loop.
        if (binding.tvDots.isVisible) return //animation already started
        messageQueue.addAll(messages)
        createStatusTextAnimation(0)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope.cancel()
    }

    init {
        addView(binding.root)
        binding.tvDots.isGone = true
    }
    /**
     * Children added without layout params fill the width and wrap their height.
     */
    override fun generateDefaultLayoutParams(): LayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
}
