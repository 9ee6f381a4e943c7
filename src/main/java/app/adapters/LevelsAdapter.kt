/*
 * Renders a list of UIModel rows as level cards: open levels with their progress, locked levels
 * with what is left to unlock them, a coming-soon card, and a loading row for anything else. The
 * host pushes a full list through setData, which replaces every item and redraws. getItemViewType
 * maps each model to a layout id, onCreateViewHolder inflates that id and picks the matching
 * holder, and onBindViewHolder casts the item to the model that holder expects. Taps go to the
 * LevelsCallback with the row's LevelModel, and every open or locked row is forced to the
 * itemWidth given at construction.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemRecyclerLoadingBinding
import com.zalbedex.dataClasses.LoadingStateItem
import com.zalbedex.db.models.LevelModel
import com.zalbedex.findthedifference.R
import app.extensions.AnimationUtils
import database.DatabaseManager
import com.zalbedex.sealedClasses.UIModel
import viewholders.LoadingViewHolder
import java.util.Locale

class LevelsAdapter(
    val itemWidth: Int,
    val levelCallback: LevelsCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the LevelModel behind a tapped row; onOpenLevelClick also fires on a long-press of
     * a locked level when long clicks are enabled.
     */
    interface LevelsCallback {
        fun onOpenLevelClick(levelModel: LevelModel)
        fun onLockedLevelClick(levelModel: LevelModel)
    }

    private val items = mutableListOf<UIModel>()
    private var showLocked = true

    /**
     * A single loading row is shown as a placeholder until the first setData replaces it.
     */
    init {
        items.add(UIModel.LoadingModel(LoadingStateItem()))
    }

    /**
     * Replaces the whole list and notifies a full change, so no per-item animations run; an empty
     * list leaves zero rows and also removes the loading placeholder.
     */
    fun setData(newData: List<UIModel>, showLocked: Boolean) {
        this.showLocked = showLocked
        items.clear()
        items.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * Layout ids double as view types, so onCreateViewHolder can inflate viewType directly; any
     * model other than the three level kinds falls through to the loading layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is UIModel.LevelOpenModel -> R.layout.item_level_open
            is UIModel.LevelLockModel -> R.layout.item_level_lock
            is UIModel.LevelSoonModel -> R.layout.item_level_soon
            else -> R.layout.item_recycler_loading
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_level_open -> OpenLevelViewHolder(view)
            R.layout.item_level_lock -> LockedLevelViewHolder(view)
            R.layout.item_level_soon -> ComingSoonViewHolder(view)
            else -> LoadingViewHolder(ItemRecyclerLoadingBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The casts hold because each holder was created from the view type of the same item; a
        // model outside the three level kinds that is not a LoadingModel would fail the cast in
        // the loading branch.
        when (holder) {
            is OpenLevelViewHolder -> holder.bind(item as UIModel.LevelOpenModel)
            is LockedLevelViewHolder -> holder.bind(item as UIModel.LevelLockModel)
            is ComingSoonViewHolder -> holder.bind()
            is LoadingViewHolder -> holder.bind(item as UIModel.LoadingModel)
        }
    }

    override fun getItemCount(): Int = items.size

    inner class OpenLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val levelNumView: TextView = itemView.findViewById(R.id.tv_level_num)
        private val progressView: TextView = itemView.findViewById(R.id.tv_progress)
        private val percentView: TextView = itemView.findViewById(R.id.tv_percent)
        private val completeIcon: ImageView = itemView.findViewById(R.id.iv_complete)

        fun bind(item: UIModel.LevelOpenModel) {
            val levelItem = item.item
            // Width is set on every bind because a recycled view may come from any row.
            itemView.layoutParams.width = itemWidth
            val context = itemView.context
            levelNumView.text = context.getString(R.string.level).format(Locale.ENGLISH, levelItem.levelNum)

            if (levelItem.isLevelCompleted) {
                progressView.visibility = View.GONE
                completeIcon.visibility = View.VISIBLE
            } else {
                progressView.visibility = View.VISIBLE
                completeIcon.visibility = View.GONE

                val progressString = "${levelItem.totalSolvedQuestions}/${levelItem.totalQuestions}"
                progressView.text = progressString

                // Float division keeps partial progress from collapsing to 0; for example, 3 of 8
                // solved gives 0.375 * 100 = 37.5, which toInt truncates to 37.
                val percentComplete = ((levelItem.totalSolvedQuestions.toFloat() / levelItem.totalQuestions) * 100.0).toInt()
                percentView.text = "$percentComplete" + "%"
            }

            // The listener is replaced on each bind so a recycled view reports the level it now
            // shows.
            itemView.setOnClickListener {
                levelCallback.onOpenLevelClick(levelItem.levelModel)
            }
        }
    }

    inner class LockedLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val requirementsView: TextView = itemView.findViewById(R.id.tv_level_requirements)
        private val levelNumView: TextView = itemView.findViewById(R.id.tv_level_num)

        fun bind(item: UIModel.LevelLockModel) {
            val levelItem = item.item
            itemView.layoutParams.width = itemWidth
            val context = itemView.context
            levelNumView.text = context.getString(R.string.level).format(Locale.ENGLISH, levelItem.levelNum)
            val requirements = context.getString(R.string.locked_level_text)
                .format(Locale.ENGLISH, levelItem.questionsLeftToSolveToUnlock)
            requirementsView.text = requirements

            itemView.setOnClickListener {
                AnimationUtils.animateClick(it, 500)
                levelCallback.onLockedLevelClick(levelItem.levelModel)
            }
            // When enabled, a long-press opens a locked level as if it were open.
            if (DatabaseManager.isLongClickEnabled()) {
                itemView.setOnLongClickListener {
                    levelCallback.onOpenLevelClick(levelItem.levelModel)
                    true
                }
            } else {
                // Clearing is needed because a recycled holder would otherwise keep the long-press
                // listener from an earlier bind.
                itemView.setOnLongClickListener(null)
            }
        }
    }

    inner class ComingSoonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The card shows no item data, so binding does nothing.
         */
        fun bind() {}
    }
}
