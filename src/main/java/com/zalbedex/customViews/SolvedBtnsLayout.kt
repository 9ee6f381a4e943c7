/*
 * Shows the button panel displayed after a question is solved, in one of three modes: bonus video,
 * back, or next. `setup` chooses the mode, stores it in `buttonType` and fades the main button in.
 * A click on that button plays a sound and calls the matching `ViewCallback` method.
 * `soundManager` must be assigned before any click.
 */
package com.zalbedex.customViews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import com.zalbedex.findthedifference.R
import app.ui.binding.SolvedBtnsLayoutBinding
import app.extensions.AnimationUtils
import app.extensions.getStringRes
import app.analytics.SoundManager

class SolvedBtnsLayout (context: Context, attrs: AttributeSet?) : SolvedBtnsLayoutBase(context, attrs) {

    /**
     * Inflated with no parent and attached to this layout in `init`.
     */
    private val binding = SolvedBtnsLayoutBinding.inflate(LayoutInflater.from(context))
    private lateinit var viewCallback: ViewCallback
    private var buttonType: ButtonType? = null

    lateinit var soundManager: SoundManager

    init {
        addView(binding.root)
    }

    /**
     * The bonus video takes precedence over back: if both flags are true, the mode is VIDEO. When
     * neither flag is set, the mode is NEXT.
     */
    fun setup(viewCallback: ViewCallback, showBack: Boolean, showBonusVideo: Boolean) {
        this.viewCallback = viewCallback

        binding.run {
            cvNextQuestion.setOnClickListener { dispatchButtonAction() }
            // The main button fades in over 1000 in every mode.
            AnimationUtils.animateAlpha(cvNextQuestion, 0.0f, 1.0f, 1000, 0)

            if (showBonusVideo) {
                buttonType = ButtonType.VIDEO
                // The video mode shows "+120" with a coin icon at the right of the text.
                tvNext.text = "+120"
                tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 34.0f)
                tvNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_coins_next, 0)

                ivBonusVideo.visibility = VISIBLE
                tvNoThanks.setOnClickListener {
                    soundManager.playSound("click")
                    this@SolvedBtnsLayout.viewCallback.onNoThanks()
                }
                AnimationUtils.animateAlpha(ivBonusVideo, 0.0f, 1.0f, 1000, 0)
                // The no-thanks text starts its fade 1000 later, after the video icon.
                AnimationUtils.animateAlpha(tvNoThanks, 0.0f, 1.0f, 1000, 1000)
                return
            }

            if (showBack) {
                buttonType = ButtonType.BACK
                tvNext.text = this@SolvedBtnsLayout.getStringRes(R.string.back)
                tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f)
                tvNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                // The back and next modes hide the bonus icon and clear the coin drawable.
                ivBonusVideo.visibility = GONE
                return
            }

            buttonType = ButtonType.NEXT
            tvNext.text = this@SolvedBtnsLayout.getStringRes(R.string.next)
            tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f)
            tvNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            ivBonusVideo.visibility = GONE
        }
    }

    private fun dispatchButtonAction() {
        soundManager.playSound("click")
        // With `buttonType` still null, the click only plays the sound.
        when (buttonType) {
            ButtonType.NEXT -> viewCallback.onNext()
            ButtonType.BACK -> viewCallback.onBack()
            ButtonType.VIDEO -> viewCallback.onWatchVideo()
            null -> {}
        }
    }

    interface ViewCallback {
        fun onNext()
        fun onBack()
        fun onWatchVideo()
        fun onNoThanks()
    }

    companion object {
        enum class ButtonType {
            NEXT, BACK, VIDEO
        }
    }
}
