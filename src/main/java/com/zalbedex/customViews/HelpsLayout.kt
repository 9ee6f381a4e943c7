/*
 * Shows the help options, hints, video and spin-the-wheel, and sends their clicks to a
 * HelpsViewCallback given in bind.
 */
package com.zalbedex.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.extensions.setOnSafeClickListener
import app.ui.binding.HelpsLayoutBinding
import javax.inject.Inject
import app.analytics.DataSyncManager

class HelpsLayout(context: Context, attrs: AttributeSet): HelpsLayoutBase(context, attrs) {
	private val binding: HelpsLayoutBinding = HelpsLayoutBinding.inflate(LayoutInflater.from(context))
	/**
	 * Set only in bind. Reading it earlier throws UninitializedPropertyAccessException.
	 */
	lateinit var viewCallback: HelpsViewCallback
	@Inject
	lateinit var dataSyncManager: DataSyncManager

	interface HelpsViewCallback {
		fun onHintsClick();
		fun onVideoClick();
		fun onSpinTheWheelClick();
	}

	init {
		addView(binding.root)
	}

	fun bind(hideOptions: Boolean,viewCallback: HelpsViewCallback) {
		this.viewCallback = viewCallback
		// hideOptions hides hints and spin-the-wheel. The video option's visibility is never
		// changed here.
		if(hideOptions) {
			binding.layoutHints.visibility = View.GONE
			binding.layoutSpinTheWheel.visibility = View.GONE
		} else {
			binding.layoutHints.visibility = View.VISIBLE
			binding.layoutSpinTheWheel.visibility = View.VISIBLE
		}
		// Listeners are attached even to hidden options. They can only fire once those options are
		// visible.
		binding.layoutHints.setOnSafeClickListener { viewCallback.onHintsClick() }
		binding.layoutVideo.setOnSafeClickListener { viewCallback.onVideoClick() }
		binding.layoutSpinTheWheel.setOnSafeClickListener { viewCallback.onSpinTheWheelClick() }
	}
}
