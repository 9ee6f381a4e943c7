/*
 * Displays a statistics screen made of header rows, topic headers, game progress lines and label
 * and value rows, with a loading row shown until setData runs. setData replaces the models and
 * refreshes the whole list. A layout resource ID serves as the view type and picks both the layout
 * and the holder. Each holder reads text or string resource IDs from its item, and treats a
 * resource ID of 0 as absent. Header rows prefer a ready-made value string and otherwise build a
 * time text from one or two value and unit pairs.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalbedex.dataClasses.LoadingStateItem
import com.zalbedex.findthedifference.R
import com.zalbedex.sealedClasses.UIModel
import app.ui.binding.ItemRecyclerLoadingBinding
import viewholders.LoadingViewHolder
import app.extensions.getStringRes

class StatisticsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  // ******************************************** Adapter overrides ********************************************

  override fun getItemViewType(position: Int): Int {
    // Each of the four statistics model types has its own layout. Anything else, including the
    // initial LoadingModel, shows the loading layout.
    return when (items[position]) {
      is UIModel.StatisticsRowModel -> R.layout.item_statistics_row
      is UIModel.StatisticsTopicHeaderModel -> R.layout.item_statistics_topic_header
      is UIModel.StatisticsGameProgressModel -> R.layout.item_statistics_game_progress
      is UIModel.StatisticsHeaderModel -> R.layout.item_statistics_header
      else -> R.layout.item_recycler_loading
    }
  }

  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    position: Int
  ) {

    val itemModel = items[position]
    // Each cast holds because the holder type was chosen from the same model's type at this
    // position.
    when (holder) {
      is StatisticsRowViewHolder -> holder.bind(itemModel as UIModel.StatisticsRowModel)
      is TopicHeaderViewHolder -> holder.bind(itemModel as UIModel.StatisticsTopicHeaderModel)
      is GameProgressViewHolder -> holder.bind(itemModel as UIModel.StatisticsGameProgressModel)
      is StatisticsHeaderViewHolder -> holder.bind(itemModel as UIModel.StatisticsHeaderModel)
      is LoadingViewHolder -> holder.bind(itemModel as UIModel.LoadingModel)
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {

    val inflater = LayoutInflater.from(parent.context)
    val rowView = inflater.inflate(viewType, parent, false)
    // This maps each layout ID back to its holder. An unmatched ID gets a loading holder built
    // from its own binding.
    return when (viewType) {
      R.layout.item_statistics_row -> StatisticsRowViewHolder(rowView)
      R.layout.item_statistics_topic_header -> TopicHeaderViewHolder(rowView)
      R.layout.item_statistics_game_progress -> GameProgressViewHolder(rowView)
      R.layout.item_statistics_header -> StatisticsHeaderViewHolder(rowView)
      else -> LoadingViewHolder(ItemRecyclerLoadingBinding.inflate(inflater, parent, false))
    }
  }

  /**
   * This is 1 before the first setData, because of the loading placeholder.
   */
  override fun getItemCount() = items.size

  // ******************************************** Private fields ********************************************

  private var items: MutableList<UIModel> = mutableListOf(UIModel.LoadingModel(LoadingStateItem()))

  // ******************************************** Set methods ********************************************

  fun setData(items: List<UIModel>) {

    // Clearing first drops the loading placeholder, and then the new models are copied in.
    this.items.clear()
    this.items.addAll(items)
    notifyDataSetChanged()
  }

  // ******************************************** Inner holder classes ********************************************

  private inner class StatisticsRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The row and header layouts both use tv_txt and tv_progress.
     */
    private val title: TextView = itemView.findViewById(R.id.tv_txt)
    private val txtProgress: TextView = itemView.findViewById(R.id.tv_progress)

    fun bind(dataModel: UIModel.StatisticsRowModel) {

      val statisticsRowItem = dataModel.item

      val titleRes = statisticsRowItem.rowRes
      // 0 is not a valid string resource ID, so it maps to empty text. Setting empty text also
      // clears any text left from an earlier bind of this recycled view.
      if (titleRes == 0) title.text = "" else title.text = itemView.context.getString(titleRes)
      // rowValue is shown as is, with no formatting.
      txtProgress.text = statisticsRowItem.rowValue
    }
  }


  private inner class StatisticsHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title: TextView = itemView.findViewById(R.id.tv_txt)
    private val txtProgress: TextView = itemView.findViewById(R.id.tv_progress)

    fun bind(dataModel: UIModel.StatisticsHeaderModel) {

      val statisticsRowItem = dataModel.item

      val titleRes = statisticsRowItem.headerRes
      // The same 0 rule as in the row holder applies here.
      if (titleRes == 0) title.text = "" else title.text = itemView.context.getString(titleRes)

      val txtValue = statisticsRowItem.headerValue
      // A non-empty headerValue takes precedence, and the time format is used only when it is
      // empty.
      if (txtValue.isNotEmpty()) {

        txtProgress.text = txtValue

      } else {

        val formatTimeModel = statisticsRowItem.headerValueFormatTime
        // If headerValueFormatTime is also null, txtProgress is left unchanged.
        if (formatTimeModel != null) {

          // The value is joined to the unit text with no space. For example, value 5 with unit
          // text "h" gives "5h".
          val timeUnit1String = formatTimeModel.value + itemView.getStringRes(formatTimeModel.titleRes)
          txtProgress.text = timeUnit1String

          val titleRes2 = formatTimeModel.titleRes2
          // A titleRes2 of 0 means only the first unit is shown.
          if (titleRes2 != 0) {

            val timeUnit2String = "${formatTimeModel.value2}" + itemView.getStringRes(formatTimeModel.titleRes2)
            // The second pair follows the first after a space. For example, "5h" and 30 with unit
            // text "m" give "5h 30m".
            txtProgress.text = "$timeUnit1String $timeUnit2String"
          }
        }
      }
    }
  }

  private inner class GameProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val txtProgress: TextView = itemView.findViewById(R.id.tv_progress)

    fun bind(dataModel: UIModel.StatisticsGameProgressModel) {

      val statisticsGameProgressItem = dataModel.item

      // The gameProgress string is shown as is.
      txtProgress.text = statisticsGameProgressItem.gameProgress
    }
  }

  private inner class TopicHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val txt: TextView = itemView.findViewById(R.id.tv_txt)

    fun bind(dataModel: UIModel.StatisticsTopicHeaderModel) {

      val statisticsTopicHeaderItem = dataModel.item

      val titleRes = statisticsTopicHeaderItem.title
      val titleString = statisticsTopicHeaderItem.titleString

      // A non-zero resource ID takes precedence over titleString. If both are absent, meaning an
      // ID of 0 and a null or empty string, the text is left unchanged.
      if (titleRes != 0) txt.text = itemView.getStringRes(titleRes) else if (!titleString.isNullOrEmpty()) txt.text = titleString
    }
  }
}
