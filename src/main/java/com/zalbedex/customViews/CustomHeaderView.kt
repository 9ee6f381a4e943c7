/*
 * Shows a screen header from a HeaderItem: background, an optional back button, an optional coin
 * counter, a title and a subtitle. Clicks on back or coins play a click sound through the injected
 * SoundManager, then go to the HeaderCallback given to setCallback. Until a callback is set, those
 * clicks only play the sound. The coin count is set directly with setCoins or animated with
 * animateCoins.
 */
package com.zalbedex.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.extensions.AnimationUtils
import app.extensions.redrawView
import app.extensions.setOnSafeClickListener
import app.ui.binding.CustomHeaderBinding
import app.utils.Logger
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.enums.ECountAnimAction
import com.zalbedex.findthedifference.R
import javax.inject.Inject
import app.analytics.SoundManager

class CustomHeaderView(context: Context, attrs: AttributeSet) : CustomHeaderViewBase(context, attrs) {
    private val binding: CustomHeaderBinding = CustomHeaderBinding.inflate(LayoutInflater.from(context))
    private var callback: HeaderCallback? = null
    @Inject
    lateinit var soundManager: SoundManager
    init {
        addView(binding.root)
    }

    interface HeaderCallback {
        fun onBackClicked()
        fun onCoinsClicked()
    }

    fun bind(header: HeaderItem?) {
        Logger.logDebug("CustomHeaderView-> headerItem: ${header}")
        // A null header leaves every view as it was.
        header?.let {
            binding.layoutBackground.setBackgroundResource(header.backgroundRes)
            binding.ivBack.visibility = if(header.shouldShowBack) View.VISIBLE else View.GONE
            if(header.shouldShowCoins) {
                binding.layoutCoins.visibility = View.VISIBLE
                // Clearing the listener when coins are not clickable stops a listener from an
                // earlier bind from still firing.
                if(header.isCoinsClickable) {
                    binding.layoutCoins.setOnClickListener {
                        soundManager.playSound("click")
                        callback?.onCoinsClicked()
                    }
                } else {
                    binding.layoutCoins.setOnClickListener(null)
                }
            } else {
                binding.layoutCoins.visibility = View.GONE
            }

            // This listener is set even when the back button is GONE.
            binding.ivBack.setOnSafeClickListener {
                soundManager.playSound("click")
                callback?.onBackClicked()
            }

            binding.tvTitle.text = header.title
            binding.tvSubTitle.text = header.subTitle

            val color = ContextCompat.getColor(context, R.color.header_title_and_subtitle_text_color)

            binding.tvTitle.setTextColor(color)
            binding.tvSubTitle.setTextColor(color)

            if (header.title.isEmpty()) {
                binding.tvTitle.visibility = View.GONE
            } else {
                binding.tvTitle.redrawView()
            }
            // With no subtitle the title is centred vertically. Otherwise the title sits at the
            // bottom of its view and the subtitle at the top of its view, so the two lines meet.
            // The header's horizontal titleGravity is OR-ed onto both.
            if (header.subTitle.isEmpty()) {
                binding.tvTitle.gravity = Gravity.CENTER_VERTICAL or header.titleGravity
                binding.tvSubTitle.visibility = View.GONE
            } else {
                binding.tvTitle.gravity = Gravity.BOTTOM or header.titleGravity
                binding.tvSubTitle.gravity = Gravity.TOP or header.titleGravity
                binding.tvSubTitle.redrawView()
            }
            binding.tvTitle.invalidate()
            binding.tvSubTitle.invalidate()
        }
    }

    fun animateCoins(coinBalance: Int, countAnimAction: ECountAnimAction) {
        // Clears any running animation on the counter before a new count starts on the same view.
        binding.tvCoins.clearAnimation()
        AnimationUtils.animateCount(view = binding.tvCoins, endValue = coinBalance, action = countAnimAction, duration = 2000L, isFirstLetterCount = false)
    }

    /**
     * Exposes the coin icon so callers can use it as an animation target.
     */
    fun getCoinIv(): ImageView {
        return binding.ivCoin
    }

    fun setCoins(coins: Int) {
        binding.tvCoins.text = coins.toString()
    }

    fun setCallback(callback: HeaderCallback) {
        this.callback = callback
    }
}
