/*
 * Lists hints as cards showing each hint's text and reward amount, and passes the tapped hint to
 * the callback. Unlike the other adapters, it has no loading row at first: it starts with whatever
 * list is passed in, which is empty by default. Any row that is not a HintRowModel is drawn with
 * the loading layout and holder.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemRecyclerLoadingBinding
import viewholders.LoadingViewHolder
import com.zalbedex.enums.EHint
import com.zalbedex.findthedifference.R
import com.zalbedex.sealedClasses.UIModel

class HintAdapter(
	data: MutableList<UIModel> = mutableListOf(),
	private val callback: HintSelectListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	
	interface HintSelectListener {
		fun onHintSelected(eHint: EHint)
	}

	/**
	 * This is the very list given to the constructor, not a copy. When setItems clears and refills
	 * it, the caller's list changes too.
	 */
	private var items: MutableList<UIModel> = data

	fun setItems(data: List<UIModel>) {
		this.items.clear()
		this.items.addAll(data)
		notifyDataSetChanged()
	}

	/**
	 * The layout id serves as the view type, and onCreateViewHolder maps the same id back to the
	 * matching holder.
	 */
	override fun getItemViewType(position: Int): Int = when {
		this.items[position] is UIModel.HintRowModel -> R.layout.item_hint
		else -> R.layout.item_recycler_loading
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
		val item = this.items[i]
		when (holder) {
			is HintViewHolder -> holder.bind(item as UIModel.HintRowModel)
			is LoadingViewHolder -> holder.bind(item as UIModel.LoadingModel)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		val view = inflater.inflate(viewType, parent, false)
		return when (viewType) {
			R.layout.item_hint -> HintViewHolder(view)
			else -> LoadingViewHolder(ItemRecyclerLoadingBinding.inflate(inflater, parent, false))
		}
	}

	override fun getItemCount(): Int = this.items.size
	
	private inner class HintViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		
		private val cardView: CardView = itemView.findViewById(R.id.cv_hint)
		private val hintText: TextView = itemView.findViewById(R.id.tv_hint)
		private val hintAmount: TextView = itemView.findViewById(R.id.tv_hint_amount)
		
		fun bind(item: UIModel.HintRowModel) {
			
			val hintItem = item.item
			
			// A textRes of 0 means there is no string, and the TextView is left empty.
			if (hintItem.eHint.textRes != 0) {
				hintText.text = itemView.context.getString(hintItem.eHint.textRes)
			} else {
				hintText.text = ""
			}
			// The reward is shown as its plain decimal number; for example, a rewardAmount of 5
			// shows as "5".
			hintAmount.text = hintItem.eHint.rewardAmount.toString()
			
			// The click listener is set on every bind, replacing the one left from whatever row
			// this recycled holder showed before.
			cardView.setOnClickListener {
				callback.onHintSelected(hintItem.eHint)
			}
		}
	}
}
