/*
 * Shows topics in three forms (open, locked and coming soon), plus a loading row, each drawn with
 * its own layout and holder. Open and locked rows are forced to the itemWidth given at
 * construction. Taps on open rows and taps on locked rows go to separate callback methods. In
 * debug mode, a long press on a locked row calls the open callback instead. The list starts with
 * one loading row until setItems replaces the contents.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import database.DatabaseManager
import app.extensions.getTopicTitle
import app.extensions.AnimationUtils
import app.ui.binding.ItemRecyclerLoadingBinding
import viewholders.LoadingViewHolder
import com.bumptech.glide.Glide
import com.zalbedex.dataClasses.LoadingStateItem
import com.zalbedex.db.models.TopicModel
import com.zalbedex.findthedifference.R
import com.zalbedex.sealedClasses.UIModel
import java.util.Locale

class TopicAdapter(
	val itemWidth: Int,
	val topicCallback: TopicActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	
	// Callbacks for clicks on open and locked topics
	interface TopicActionListener {
		fun onTopicOpened(topicModel: TopicModel)
		fun onTopicLocked(topicModel: TopicModel)
	}
	
	private var dbTypeCode = ""
	private var items: MutableList<UIModel> = mutableListOf(UIModel.LoadingModel(LoadingStateItem()))

	/**
	 * Replaces all rows and redraws the whole list, dropping the previous contents, including the
	 * initial loading row.
	 */
	fun setItems(data: List<UIModel>, dbTypeCode: String) {
		this.dbTypeCode = dbTypeCode
		this.items.clear()
		this.items.addAll(data)
		notifyDataSetChanged()
	}

	/**
	 * The layout id serves as the view type, and onCreateViewHolder maps the same ids back to
	 * holders. Anything that is not one of the three topic models falls back to the loading row.
	 */
	override fun getItemViewType(position: Int): Int = when {
		this.items[position] is UIModel.TopicOpenModel -> R.layout.item_topic_open
		this.items[position] is UIModel.TopicLockModel -> R.layout.item_topic_lock
		this.items[position] is UIModel.TopicSoonModel -> R.layout.item_topic_soon
		else -> R.layout.item_recycler_loading
	}
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
		val item = this.items[i]
		when (holder) {
			is OpenTopicViewHolder -> holder.bind(item as UIModel.TopicOpenModel)
			is LockedTopicViewHolder -> holder.bind(item as UIModel.TopicLockModel)
			is SoonTopicViewHolder -> holder.bind()
			is LoadingViewHolder -> holder.bind(item as UIModel.LoadingModel)
		}
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		val view = inflater.inflate(viewType, parent, false)
		return when (viewType) {
			R.layout.item_topic_open -> OpenTopicViewHolder(view)
			R.layout.item_topic_lock -> LockedTopicViewHolder(view)
			R.layout.item_topic_soon -> SoonTopicViewHolder(view)
			else -> LoadingViewHolder(ItemRecyclerLoadingBinding.inflate(inflater, parent, false))
		}
	}
	
	override fun getItemCount(): Int = this.items.size
	
	inner class OpenTopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		
		private var title: TextView = itemView.findViewById(R.id.tv_title)
		private var progress: TextView = itemView.findViewById(R.id.tv_progress)
		private var progressPercent: TextView = itemView.findViewById(R.id.tv_progress_percent)
		private var image: ImageView = itemView.findViewById(R.id.iv_image)

		fun bind(item: UIModel.TopicOpenModel) {

			val openItem = item.item

			// Set on each bind so every open row has the same width, whatever width the inflated
			// layout declares.
			itemView.layoutParams.width = itemWidth

			title.text = openItem.topicModel.getTopicTitle()
			Glide.with(itemView.context)
				.load(openItem.imageUrl)
				.into(image)

			// Progress is shown as solved over total, for example 3/12.
			progress.text = "${openItem.totalSolvedQuestions}/${openItem.totalQuestions}"
			// Float division is used and the fraction is then dropped: 2 of 3 gives 66.66…, shown
			// as 66%, and 0 of 0 gives NaN, which toInt turns into 0%.
			progressPercent.text =
				"${(openItem.totalSolvedQuestions.toFloat() / openItem.totalQuestions * 100).toInt()}%"

			itemView.setOnClickListener {
				topicCallback.onTopicOpened(openItem.topicModel)
			}
		}
	}
	
	inner class LockedTopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		
		private var title: TextView = itemView.findViewById(R.id.tv_title)
		private var requirements: TextView = itemView.findViewById(R.id.tv_topic_requirements)
		private var image: ImageView = itemView.findViewById(R.id.iv_image)

		fun bind(item: UIModel.TopicLockModel) {
			val lockItem = item.item
			val context = itemView.context

			// Locked rows get the same fixed width as open rows, so both kinds line up in the
			// list.
			itemView.layoutParams.width = itemWidth
			
			title.text = lockItem.topicModel.getTopicTitle()
			// When isLocked is true, the row shows the purchase message with priceToUnlock.
			// Otherwise it shows questionsToOpen in the locked-topic message, formatted with
			// Locale.ENGLISH so the number is not written in the device locale's digits.
			if (lockItem.isLocked) {
				requirements.text = itemView.context.getString(
					R.string.purchase_locked_topic_text,
					lockItem.priceToUnlock
				)
			} else {
				requirements.text = String.format(
					Locale.ENGLISH, context.getString(R.string.locked_topic_text),
					lockItem.questionsToOpen
				)
			}
			Glide.with(itemView.context).load(lockItem.imageUrl).into(image)

			// A tap first runs the click animation on the row and then reports the topic as
			// locked; it does not open the topic.
			itemView.setOnClickListener {
				AnimationUtils.animateClick(it, 500L)
				topicCallback.onTopicLocked(lockItem.topicModel)
			}
			
			// Debug mode - ability to open locked topic to check it
			if (DatabaseManager.isDebugMode) {
				itemView.setOnLongClickListener {
					topicCallback.onTopicOpened(lockItem.topicModel)
					// Returning true marks the long press as handled, so the ordinary click
					// listener is not also fired.
					true
				}
			} else {
				// The long-press listener is cleared explicitly because holders are recycled, and
				// a listener set in an earlier debug-mode bind would otherwise stay on the view.
				itemView.setOnLongClickListener(null)
			}
		}
	}
	
	inner class SoonTopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		fun bind() {

		}
	}
}
