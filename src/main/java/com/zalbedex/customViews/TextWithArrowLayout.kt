/*
 * Inflates a layout holding a text view and fills it from the android:text XML attribute at
 * creation, or later through setText.
 */
package com.zalbedex.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.ui.binding.TextWithArrowBinding
import com.zalbedex.findthedifference.R

class TextWithArrowLayout @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributes, defStyleAttr) {
    /**
     * Inflated without a parent, then attached as a child in init.
     */
    private var binding: TextWithArrowBinding = TextWithArrowBinding.inflate(LayoutInflater.from(context))
    /**
     * Holds only the XML text; setText updates the view but not this field.
     */
    private var text: String = ""

    fun setText(text: String) {
        binding.textView.text = text
        invalidate()
    }

    init {
        addView(binding.root)
        val obtainedStyles = context.theme.obtainStyledAttributes(attributes, R.styleable.TextWithArrowLayout, 0, 0)
        try {
            text = obtainedStyles.getString(R.styleable.TextWithArrowLayout_android_text) ?: ""
            binding.textView.text = text
        } finally {
            // Recycling in finally releases the styled attributes even when reading them throws.
            obtainedStyles.recycle()
        }
    }
}
