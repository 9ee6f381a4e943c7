/*
 * Displays the settings rows, each with a title, an icon and a tap handler, with a loading row
 * shown until setData supplies the models. The CHANGE_DB_TYPE row loads the flag for the
 * constructor's dbTypeCode with Glide, using the prefix passed to setData, and leaves its colors
 * untinted. Other rows show their icon resource tinted with one shared color. setSoundsOn edits
 * the SOUNDS row's icon in place and refreshes only that position. Every tap reports the row's
 * ESettingsRowType through SettingsRowCallback.
 */
package app.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zalbedex.dataClasses.LoadingStateItem
import com.zalbedex.dataClasses.SettingsRowItem
import com.zalbedex.enums.ESettingsRowType
import com.zalbedex.enums.getImageForDbTypeCode
import com.zalbedex.findthedifference.R
import com.zalbedex.sealedClasses.UIModel
import app.ui.binding.ItemRecyclerLoadingBinding
import viewholders.LoadingViewHolder

class SettingsAdapter(
  private val dbTypeCode: String,
  private val callback: SettingsRowCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  // ******************************************** Adapter overrides ********************************************

  override fun getItemViewType(position: Int): Int {
    // Only SettingsRowModel gets the row layout. Anything else, including the initial
    // LoadingModel, gets the loading layout.
    return when (items[position]) {
      is UIModel.SettingsRowModel -> R.layout.item_settings_row
      else -> R.layout.item_recycler_loading
    }
  }

  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    position: Int
  ) {

    val itemModel = items[position]
    // The header holder takes no model, so it is the only branch here without a cast.
    when (holder) {
      is SettingsHeaderViewHolder -> holder.bind()
      is SettingsRowViewHolder -> holder.bind(itemModel as UIModel.SettingsRowModel)
      is LoadingViewHolder -> holder.bind(itemModel as UIModel.LoadingModel)
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {

    val inflater = LayoutInflater.from(parent.context)
    val rowView = inflater.inflate(viewType, parent, false)

    // The inflated layout ID selects the holder. Any unmatched ID falls to a loading holder that
    // inflates its own binding.
    return when (viewType) {
      R.layout.item_settings_header -> SettingsHeaderViewHolder(rowView)
      R.layout.item_settings_row -> SettingsRowViewHolder(rowView)
      else -> LoadingViewHolder(ItemRecyclerLoadingBinding.inflate(inflater, parent, false))
    }
  }

  /**
   * This is 1 before the first setData, because of the loading placeholder.
   */
  override fun getItemCount() = items.size

  // ******************************************** Private fields ********************************************

  private val items: MutableList<UIModel> = mutableListOf(UIModel.LoadingModel(LoadingStateItem()))
  /**
   * Read only when binding the CHANGE_DB_TYPE row, to build that row's flag URL.
   */
  private var flagsImagesUrl = ""

  // ******************************************** Set methods ********************************************

  fun setData(
    items: List<UIModel>,
    flagsImagesUrl: String
  ) {

    // The prefix is stored before the refresh so rebound rows pick it up.
    this.flagsImagesUrl = flagsImagesUrl

    // Clearing first drops the loading placeholder. The item objects passed in are kept by
    // reference.
    this.items.clear()
    this.items.addAll(items)
    notifyDataSetChanged()
  }

  fun setSoundsOn(
    soundsOn: Boolean
  ) {

    // Each SOUNDS row found is updated, and each one gets its own notifyItemChanged. If only the
    // loading placeholder is present, nothing happens.
    items.forEachIndexed { index, uiModel ->
      if (uiModel is UIModel.SettingsRowModel) {
        if (uiModel.item.type == ESettingsRowType.SOUNDS) {
          // This mutates the SettingsRowItem object received in setData, and bind reads iconRes
          // again on the refresh below.
          uiModel.item.iconRes = if (soundsOn) R.drawable.ic_sound_on else R.drawable.ic_sound_off
          notifyItemChanged(index)
        }
      }
    }
  }

  // ******************************************** Callback interface ********************************************

  interface SettingsRowCallback {

    /**
     * Any row tap calls this, including the CHANGE_DB_TYPE row.
     */
    fun onRowClick(rowType: ESettingsRowType)
  }

  // ******************************************** Inner holder classes ********************************************

  private inner class SettingsHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind() {
    }
  }

  private inner class SettingsRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var cardView: CardView = itemView.findViewById(R.id.cv_root)
    private var titleView: TextView = itemView.findViewById(R.id.tv_title)
    private var iconView: ImageView = itemView.findViewById(R.id.iv_icon)

    fun bind(dataModel: UIModel.SettingsRowModel) {

      val settingsRowItem: SettingsRowItem = dataModel.item

      titleView.text = itemView.context.getString(settingsRowItem.titleRes)
      // The resource icon is set first. For CHANGE_DB_TYPE, the Glide load below then replaces it
      // with the flag.
      iconView.setImageResource(settingsRowItem.iconRes)

      val elementsColor: Int

      if (settingsRowItem.type == ESettingsRowType.CHANGE_DB_TYPE) {

        // With a transparent source, SRC_ATOP leaves the destination pixels as they are, so the
        // flag keeps its own colors.
        elementsColor = Color.TRANSPARENT
        Glide.with(itemView.context).load(flagsImagesUrl + dbTypeCode.getImageForDbTypeCode()).into(iconView)

      } else {

        // SRC_ATOP keeps the icon's alpha but paints its visible pixels in this color.
        elementsColor = ContextCompat.getColor(itemView.context, R.color.settings_item_elements_color)
      }

      // The filter is reassigned on every bind, because a recycled view may carry the filter from
      // a different row type.
      iconView.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(elementsColor, BlendModeCompat.SRC_ATOP)

      // The listener is replaced on each bind, so a recycled card reports the type of the row it
      // now shows.
      cardView.setOnClickListener { callback.onRowClick(settingsRowItem.type) }
    }
  }
}
