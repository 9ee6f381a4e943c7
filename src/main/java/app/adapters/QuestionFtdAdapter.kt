/*
 * Shows questions as square tiles with rounded cards of a fixed pixel size, mixed with header rows
 * and a loading row. The list starts as one loading item. setData replaces it all, and
 * updateQuestion swaps in a fresh row model for one question and refreshes just that tile.
 * getItemViewType returns a layout id that onCreateViewHolder uses to choose binding and holder,
 * and onBindViewHolder casts the item by holder type. Each tile shows either a Glide-loaded image
 * or a lock overlay with its unlock data, then a medal and star by status. Taps go to
 * OnQuestionClickListener with a 1-based position.
 */
package app.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.extensions.dpToPx
import com.zalbedex.sealedClasses.UIModel
import app.ui.binding.ItemRecyclerLoadingBinding
import app.ui.binding.ItemAllQuestionsFtdHeaderBinding
import app.ui.binding.ItemAllQuestionsFtdRowBinding
import app.utils.Logger
import app.utils.TutorialViews
import viewholders.LoadingViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zalbedex.dataClasses.LoadingStateItem
import com.zalbedex.dataClasses.QuestionFtdRowItem
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.EQuestionFtdMedal
import com.zalbedex.enums.EQuestionUnlockType
import com.zalbedex.findthedifference.R

/**
 * itemSize is in pixels and sets both width and height of every question tile; half of it becomes
 * the card radius.
 */
class QuestionFtdAdapter(
    val itemSize: Int,
    val callback: OnQuestionClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "AllQuestionsFtdRecyclerAdapter"
    }

    interface OnQuestionClickListener {
        fun onQuestionClick(questionModel: QuestionModel, questionPosition: Int, listSize: Int)
    }

    private var items = mutableListOf<UIModel>(UIModel.LoadingModel(LoadingStateItem()))
    private var dbTypeCode: String = ""

    /**
     * The return inside the inline forEachIndexed leaves the whole method with the index of the
     * first row whose questionId is 1. If only the loading item is present or no such question
     * exists, the result is -1.
     */
    fun findFirstQuestionPosition(): Int {
        items.forEachIndexed { index, uiModel ->
            if (uiModel is UIModel.QuestionFtdRowModel) {
                if (uiModel.item.question.questionId == 1) {
                    return index
                }
            }
        }
        return -1
    }

    fun setData(newData: List<UIModel>, dbTypeCode: String) {
        this.dbTypeCode = dbTypeCode
        items.clear()
        items.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * Builds a new row model rather than changing the old one, so the stored item reflects
     * questionModel and imageUrl. All rows with that questionId are replaced, and an unknown id
     * changes nothing.
     */
    fun updateQuestion(questionModel: QuestionModel, imageUrl: String) {
        items.forEachIndexed { index, uiModel ->
            if (uiModel is UIModel.QuestionFtdRowModel) {
                if (uiModel.item.question.questionId == questionModel.questionId) {
                    val newUiModel = UIModel.QuestionFtdRowModel(QuestionFtdRowItem(questionModel, imageUrl))
                    items[index] = newUiModel
                    notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Layout ids double as view types, so onCreateViewHolder can switch on them directly; anything
     * that is not a row or header, including the initial loading item, maps to the loading layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is UIModel.QuestionFtdRowModel -> R.layout.item_all_questions_ftd_row
            is UIModel.QuestionFtdHeaderModel -> R.layout.item_all_questions_ftd_header
            else -> R.layout.item_recycler_loading
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // These casts hold because getItemViewType chose the layout, and so the holder, from this
        // same item.
        when (holder) {
            is QuestionRowViewHolder -> holder.bindRow(item as UIModel.QuestionFtdRowModel)
            is QuestionHeaderViewHolder -> holder.bindHeader(item as UIModel.QuestionFtdHeaderModel)
            is LoadingViewHolder -> holder.bind(item as UIModel.LoadingModel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.item_all_questions_ftd_row -> QuestionRowViewHolder(ItemAllQuestionsFtdRowBinding.inflate(inflater, parent, false))
            R.layout.item_all_questions_ftd_header -> QuestionHeaderViewHolder(ItemAllQuestionsFtdHeaderBinding.inflate(inflater, parent, false))
            else -> LoadingViewHolder(ItemRecyclerLoadingBinding.inflate(inflater, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class QuestionRowViewHolder(val binding: ItemAllQuestionsFtdRowBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindRow(item: UIModel.QuestionFtdRowModel) {
            val questionFtdRowItem = item.item
            val question = questionFtdRowItem.question
            // 3 dp converted to pixels, used only as the stroke around locked tiles.
            val strokeSize = 3.dpToPx()
            // Every bind forces the tile to itemSize by itemSize pixels.
            itemView.layoutParams.apply {
                this.width = itemSize
                this.height = itemSize
            }

            binding.cvQuestion.apply {
                // half the item size makes the card round
                setRadius((itemSize / 2).toFloat())
                // performClick fires the itemView listener set at the end of bindRow, so taps on
                // the card and on the tile reach the same callback.
                setOnClickListener {
                    // forward the click to the row
                    itemView.performClick()
                }
            }
            // The number shown is the question's id, not its place in the list.
            binding.tvQuestionNumber.text = "${questionFtdRowItem.question.questionId}"

            // Because holders are recycled, each branch sets the stroke and visibilities it relies
            // on. A tile that last showed a locked question keeps its stroke and overlay unless
            // this branch clears them.
            if (!question.isQuestionFtdLocked) {
                binding.cvQuestion.strokeWidth = 0
                binding.ivQuestion.visibility = View.VISIBLE
                binding.pbLoading.visibility = View.VISIBLE
                binding.lockOverlay.visibility = View.GONE
                binding.ivUnlockType.visibility = View.GONE
                binding.tvUnlockData.visibility = View.GONE
                // Both listener methods hide the progress bar once loading ends, whether it
                // succeeds or fails. They return false, so Glide still applies its own result
                // handling to ivQuestion.
                Glide.with(itemView.context)
                    .load(questionFtdRowItem.imageUrl)
                    .centerCrop()
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            binding.pbLoading.visibility = View.INVISIBLE
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            binding.pbLoading.visibility = View.INVISIBLE
                            return false
                        }

                    })
                    .into(binding.ivQuestion)
            } else {
                binding.cvQuestion.strokeWidth = strokeSize
                binding.cvQuestion.strokeColor = ContextCompat.getColor(itemView.context, R.color.yellow_hints)
                binding.ivQuestion.visibility = View.GONE
                binding.pbLoading.visibility = View.GONE
                binding.lockOverlay.visibility = View.VISIBLE
                binding.ivUnlockType.visibility = View.VISIBLE
                when (question.questionUnlockType) {
                    EQuestionUnlockType.VIDEO -> {
                        binding.ivUnlockType.setImageResource(R.drawable.ic_video_new)
                        // unlockTypeData must be a whole number here, since toInt throws
                        // NumberFormatException otherwise. With data "3" and unlockRewardedCounter
                        // 1 the label reads 1/3; a requirement of 1 or less hides the label.
                        val requiredNumOfViews = question.unlockTypeData.toInt()
                        if (requiredNumOfViews > 1) {
                            binding.tvUnlockData.visibility = View.VISIBLE
                            val text = "${question.unlockRewardedCounter}/${requiredNumOfViews}"
                            binding.tvUnlockData.text = text
                        } else {
                            binding.tvUnlockData.visibility = View.GONE
                        }

                    }

                    // For COINS the raw unlockTypeData text is shown as-is beside the coin icon.
                    EQuestionUnlockType.COINS -> {
                        binding.ivUnlockType.setImageResource(R.drawable.ic_coin)
                        binding.tvUnlockData.visibility = View.VISIBLE
                        binding.tvUnlockData.text = question.unlockTypeData
                    }

                    EQuestionUnlockType.IAP -> {
                        binding.ivUnlockType.setImageResource(R.drawable.ic_coin)
                        binding.tvUnlockData.visibility = View.VISIBLE
                        binding.tvUnlockData.text = question.unlockTypeData
                    }

                    else -> {}
                }

            }
            // Statuses 2 and 3 both show the star, filled from ftdPointsCount and
            // solvedFtdPointsCount. Only status 2 computes a medal, from solvingTime and
            // ftdStrikesCount, while status 3 shows the placeholder medal image.
            when (question.status) {

                1 -> {
                    binding.ivMedal.visibility = View.GONE
                    binding.ivStar.visibility = View.GONE
                }

                2 -> {
                    binding.ivMedal.visibility = View.VISIBLE
                    binding.ivStar.visibility = View.VISIBLE
                    Logger.logDebug("${TAG}-> bindView-> questionId: ${question.questionId}")
                    TutorialViews.fillStarParts(
                        itemView.context,
                        binding.ivStar,
                        question.ftdPointsCount,
                        question.solvedFtdPointsCount
                    )
                    val medal = QuestionModel.getMedal(question.solvingTime, question.ftdStrikesCount)
                    binding.ivMedal.setImageResource(medal.imageRes)
                }

                3 -> {
                    binding.ivMedal.visibility = View.VISIBLE
                    binding.ivStar.visibility = View.VISIBLE
                    TutorialViews.fillStarParts(
                        itemView.context,
                        binding.ivStar,
                        question.ftdPointsCount,
                        question.solvedFtdPointsCount
                    )
                    binding.ivMedal.setImageResource(EQuestionFtdMedal.PLACE_HOLDER.imageRes)
                }
            }
            itemView.setOnClickListener {
                // bindingAdapterPosition is read at tap time and passed 1-based, so the tile at
                // index 4 reports 5. itemCount is the full list size with headers included, so
                // neither number counts questions alone.
                callback.onQuestionClick(questionFtdRowItem.question, bindingAdapterPosition + 1, itemCount)
            }
        }
    }

    inner class QuestionHeaderViewHolder(private val binding: ItemAllQuestionsFtdHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val titleView = binding.tvTitle

        fun bindHeader(item: UIModel.QuestionFtdHeaderModel) {
            val headerItem = item.item
            // titleRes is a string resource id, resolved with the header's context on each bind.
            titleView.text = itemView.context.getString(headerItem.titleRes)
        }
    }

}
