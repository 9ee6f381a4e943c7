/*
 * Shows the help controls for a question: the question area, a video button, a lucky wheel, a
 * heart showing lives, and a star filled in parts. bind stores the question and the
 * FtdViewCallback, wires every click to that callback, and draws the first star and heart state.
 * Callers can then refresh the star and heart with updateStars and updateHeartProgress.
 */
package com.zalbedex.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import app.extensions.setOnSafeClickListener
import app.ui.binding.HelpsFtdLayoutBinding
import app.utils.TutorialViews
import com.zalbedex.db.models.QuestionModel
import database.DatabaseManager
import javax.inject.Inject
import app.analytics.DataSyncManager

class HelpsFtdLayout(context: Context, attrs: AttributeSet): HelpsFtdLayoutBase(context, attrs) {
	private val binding: HelpsFtdLayoutBinding = HelpsFtdLayoutBinding.inflate(LayoutInflater.from(context))
	private var viewCallback: FtdViewCallback? = null
	/**
	 * Kept so updateStars can read ftdPointsCount. Before bind it is null and updateStars does
	 * nothing.
	 */
	private var question: QuestionModel? = null
	@Inject
	lateinit var dataSyncManager: DataSyncManager

	init {
		addView(binding.root)
	}

	fun bind(question: QuestionModel, heartProgress: Int, viewCallback: FtdViewCallback) {
		this.question = question
		this.viewCallback = viewCallback

		binding.layoutQuestion.setOnClickListener { viewCallback.onClick() }
		// The long-click listener is only registered when DatabaseManager reports long clicks as
		// enabled.
		if(DatabaseManager.isLongClickEnabled()) {
			binding.layoutQuestion.setOnLongClickListener {
				viewCallback.onLongClick()
				true
			}
		}
		binding.ivVideo.setOnSafeClickListener{viewCallback.onVideoClick() }
		binding.ivLuckyWheel.visibility = View.VISIBLE
		binding.ivLuckyWheel.setOnSafeClickListener { viewCallback.onLuckyWheelClick() }
		binding.viewHeart.setOnSafeClickListener { viewCallback.onHeartClick() }

		// Starts from the question's solved point count. Later progress comes through updateStars.
		updateStars(question.solvedFtdPointsCount)
		updateHeartProgress(heartProgress)
	}

	fun updateStars(filledPointsCount: Int) {
		question?.let{ question ->
			TutorialViews.fillStarParts(context, binding.ivStar, question.ftdPointsCount, filledPointsCount)
		}
	}

	fun updateHeartProgress(progress: Int) {
		// The fill is a fraction of the FTD max lives: progress 2 with a max of 5 gives 0.4. With a
		// max of 0, float division yields Infinity or NaN rather than throwing.
		binding.viewHeart.setFillProgress(progress.toFloat() / dataSyncManager.ftdMaxLives.toFloat())
		// Forces a redraw so the new fill shows at once.
		binding.viewHeart.invalidate()
	}

	fun getStarIv(): ImageView {
		return binding.ivStar
	}

	interface FtdViewCallback {
		fun onClick()
		fun onVideoClick()
		fun onLuckyWheelClick()
		fun onHeartClick()
		fun onLongClick()
	}
}
