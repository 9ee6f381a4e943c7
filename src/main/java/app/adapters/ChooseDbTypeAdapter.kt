/*
 * Shows a list of database types with flag images, highlighting the one whose code matches the
 * current code and reporting taps on the others to a listener. Until setItems is called, the list
 * holds a single loading row. The layout id doubles as the view type, so getItemViewType,
 * onCreateViewHolder and onBindViewHolder must agree on which model class goes with which layout
 * and holder. The selection is one adapter position shared by every holder and read on each bind.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemRecyclerLoadingBinding
import viewholders.LoadingViewHolder
import com.bumptech.glide.Glide
import com.zalbedex.dataClasses.LoadingStateItem
import com.zalbedex.enums.EDbType
import com.zalbedex.findthedifference.R
import com.zalbedex.sealedClasses.UIModel

class ChooseDbTypeAdapter(private val listener: OnDbTypeSelectedListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	interface OnDbTypeSelectedListener {
		fun onDbTypeSelected(eDbType: EDbType)
	}
	
	/**
	 * Starts with one loading placeholder so the list shows progress before data arrives; setItems
	 * replaces it.
	 */
	private var items: MutableList<UIModel> = mutableListOf(UIModel.LoadingModel(LoadingStateItem()))
	private var selectedPosition: Int = RecyclerView.NO_POSITION
	private var flagsImagesUrl = ""
	
	/**
	 * The selected row is the DbTypeModel whose code equals currentDbTypeCode. If several match,
	 * the last index wins, and if none match, no row is highlighted.
	 */
	fun setItems(data: List<UIModel>, currentDbTypeCode: String, flagsImagesUrl: String) {
		this.flagsImagesUrl = flagsImagesUrl
		this.selectedPosition = RecyclerView.NO_POSITION
		data.forEachIndexed { index, item ->
			if (item is UIModel.DbTypeModel && item.item.eDbType.code == currentDbTypeCode) {
				this.selectedPosition = index
			}
		}
		this.items.clear()
		this.items.addAll(data)
		notifyDataSetChanged()
	}

	override fun getItemViewType(position: Int): Int = if (this.items[position] is UIModel.DbTypeModel) {
		R.layout.item_choose_db_type
	} else {
		R.layout.item_recycler_loading
	}
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
		val item = this.items[i]
		when (holder) {
			is DbTypeViewHolder -> holder.bind(item as UIModel.DbTypeModel)
			is LoadingViewHolder -> holder.bind(item as UIModel.LoadingModel)
		}
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		val view = inflater.inflate(viewType, parent, false)
		return when (viewType) {
			R.layout.item_choose_db_type -> DbTypeViewHolder(view)
			else -> LoadingViewHolder(ItemRecyclerLoadingBinding.inflate(inflater, parent, false))
		}
	}
	
	override fun getItemCount(): Int = this.items.size
	
	private inner class DbTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		private var container: ViewGroup = itemView.findViewById(R.id.layout_root)
		private var title: TextView = itemView.findViewById(R.id.tv_db_type)
		private var flagImage: ImageView = itemView.findViewById(R.id.iv_flag)

		fun bind(dbTypeModel: UIModel.DbTypeModel) {
			val item = dbTypeModel.item
			title.text = itemView.context.getString(item.eDbType.titleRes)
			// The image address is flagsImagesUrl followed directly by the type's image value,
			// with no separator added between them.
			Glide.with(itemView.context)
				.load(flagsImagesUrl + item.eDbType.image)
				.into(flagImage)

			// The selected row has its click listener removed, so tapping it again does nothing.
			// Holders are recycled, so both branches must set the background and the listener.
			if (bindingAdapterPosition == selectedPosition) {
				container.setBackgroundResource(R.drawable.background_choose_db_type_selected)
				itemView.setOnClickListener(null)
			} else {
				container.setBackgroundResource(R.drawable.background_choose_db_type)
				itemView.setOnClickListener {
					// Both the new and the old row are rebound so their backgrounds and listeners
					// swap. For example, moving from row 2 to row 5 notifies 5 and then 2; nothing
					// else is notified when no row was selected before.
					val previousPosition = selectedPosition
					selectedPosition = bindingAdapterPosition
					notifyItemChanged(selectedPosition)
					if (previousPosition != RecyclerView.NO_POSITION) {
						notifyItemChanged(previousPosition)
					}
					listener.onDbTypeSelected(item.eDbType)
				}
			}
		}
	}
}
