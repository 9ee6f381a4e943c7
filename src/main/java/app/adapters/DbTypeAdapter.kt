/*
 * Displays a list of database types, each with its name, a radio button marking the current one, a
 * completion percentage and a flag image, with a loading row in place until data arrives. setData
 * swaps in the models and the flag URL prefix, and then refreshes the whole list. getItemViewType
 * returns a layout resource ID, which onCreateViewHolder both inflates and uses to pick the
 * holder. Tapping a row that is not the current type reports its EDbType through DbTypeCallback.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.radiobutton.MaterialRadioButton
import com.zalbedex.dataClasses.LoadingStateItem
import com.zalbedex.enums.EDbType
import com.zalbedex.findthedifference.R
import com.zalbedex.sealedClasses.UIModel
import app.ui.binding.ItemRecyclerLoadingBinding
import viewholders.LoadingViewHolder

class DbTypeAdapter(
  private val callback: DbTypeCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  // ******************************************** Adapter overrides ********************************************

  override fun getItemViewType(position: Int): Int {
    // The layout ID doubles as the view type. Any model other than DbTypeModel, including the
    // initial LoadingModel, gets the loading layout.
    return when (items[position]) {
      is UIModel.DbTypeModel -> R.layout.item_change_db_type
      else -> R.layout.item_recycler_loading
    }
  }

  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    position: Int
  ) {

    // The cast below holds because getItemViewType chose this holder from the same model at this
    // position.
    val itemModel = items[position]
    when (holder) {
      is DbTypeViewHolder -> holder.bind(itemModel as UIModel.DbTypeModel)
      is LoadingViewHolder -> holder.bind(itemModel as UIModel.LoadingModel)
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {

    val inflater = LayoutInflater.from(parent.context)
    val rowView = inflater.inflate(viewType, parent, false)
    // Only the db type layout maps to DbTypeViewHolder. Every other view type gets a
    // LoadingViewHolder built from its own binding.
    return if (viewType == R.layout.item_change_db_type) DbTypeViewHolder(rowView) else LoadingViewHolder(ItemRecyclerLoadingBinding.inflate(inflater, parent, false))
  }

  /**
   * This is 1 before the first setData, because items starts with a single loading placeholder.
   */
  override fun getItemCount() = items.size

  // ******************************************** Private fields ********************************************

  private var items: MutableList<UIModel> = mutableListOf(UIModel.LoadingModel(LoadingStateItem()))
  /**
   * Prefix joined to each type's image in bind. It is read at bind time, so it must be set through
   * setData before rows are bound.
   */
  private var flagsImagesUrl = ""

  // ******************************************** Set methods ********************************************

  fun setData(
    items: List<UIModel>,
    flagsImagesUrl: String
  ) {

    // The prefix is stored before notifyDataSetChanged so the rebound rows use the new one.
    this.flagsImagesUrl = flagsImagesUrl

    // Clearing first drops the loading placeholder. The given list's elements are copied into this
    // list, so later changes to the caller's list don't show without another setData.
    this.items.clear()
    this.items.addAll(items)
    notifyDataSetChanged()
  }

  // ******************************************** Callback interface ********************************************

  interface DbTypeCallback {

    /**
     * Only rows whose type is not the current one invoke this.
     */
    fun onDbTypeSelected(newDbType: EDbType)
  }

  // ******************************************** Inner holder classes ********************************************

  private inner class DbTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var layoutRoot: ConstraintLayout = itemView.findViewById(R.id.layout_root)
    private var radioButton: MaterialRadioButton = itemView.findViewById(R.id.cb_current_db_type)
    private var tvName: TextView = itemView.findViewById(R.id.tv_db_type_name)
    private var tvCompletionPercent: TextView = itemView.findViewById(R.id.tv_completion_percent)
    private var ivFlag: ImageView = itemView.findViewById(R.id.iv_flag)

    fun bind(dataModel: UIModel.DbTypeModel) {

      val dbTypeItem = dataModel.item

      tvName.text = itemView.context.getString(dbTypeItem.eDbType.titleRes)
      radioButton.isChecked = dbTypeItem.isCurrentDbType
      // For example, a completePercent of 75 shows "75%".
      tvCompletionPercent.text = "${dbTypeItem.completePercent}%"
      // The URL is plain concatenation of the prefix and the type's image value, with no separator
      // added.
      Glide.with(itemView.context).load(flagsImagesUrl + dbTypeItem.eDbType.image).into(ivFlag)

      if (dbTypeItem.isCurrentDbType) {

        // Holders are recycled, so the listener must be cleared explicitly. Otherwise a listener
        // from a previously bound non-current row would stay and let the current type be selected
        // again.
        layoutRoot.setOnClickListener(null)

      } else {

        layoutRoot.setOnClickListener { callback.onDbTypeSelected(newDbType = dbTypeItem.eDbType) }
      }
    }
  }
}
