/*
 * Inflates a category layout, adds it as this FrameLayout's only child, and lets callers change
 * its text through setCategory.
 */
package com.zalbedex.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.ui.binding.CategoryBinding

class CategoryLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private val binding: CategoryBinding = CategoryBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)
    }

    fun setCategory(category: String) {
        binding.tvCategory.text = category
    }
}
