/*
 * Displays a topic's questions as badge cells, starting with a single loading row until
 * submitItems replaces the whole list. getItemViewType returns layout IDs as view types, so
 * onCreateViewHolder builds either a QuestionViewHolder or a LoadingViewHolder, and
 * onBindViewHolder casts the item to match. A tap looks up the question at the holder's current
 * position and passes it to the callback with a 1-based position and the total count.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.extensions.dpToPx
import app.extensions.pxToDp
import com.zalbedex.sealedClasses.UIModel
import app.ui.binding.ItemAllQuestionsBinding
import app.ui.binding.ItemRecyclerLoadingBinding
import viewholders.LoadingViewHolder
import com.zalbedex.customViews.QuestionImageLayout
import com.zalbedex.dataClasses.LoadingStateItem
import com.zalbedex.dataClasses.QuestionItem
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.EQuestionImagePlace
import com.zalbedex.enums.ETopicType
import com.zalbedex.findthedifference.R

class QuestionAdapter(
    val cellWidth: Int,
    val callback: QuestionClickCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object;
    /**
     * Cell height, 0 until submitItems gets a list starting with a question; from then on cells
     * are cellWidth by cellWidth.
     */
    private var itemWidth = 0
    /**
     * The initial loading entry makes the list show a loading row before any data arrives.
     */
    private var items = mutableListOf<UIModel>(UIModel.LoadingModel(LoadingStateItem()))
    private var topicTitle = ""
    private var topicType = ETopicType.TYPE_NORMAL

    /**
     * Returns null for an empty list or a position outside it, such as NO_POSITION (-1) while a
     * new list is not laid out yet.
     */
    private fun itemAt(position: Int) = items.getOrNull(position)

    private fun questionAt(position: Int) = (itemAt(position) as? UIModel.QuestionItemModel)?.item?.question

    /**
     * Any item that is not a QuestionItemModel, including LoadingModel, gets the loading layout.
     */
    override fun getItemViewType(position: Int) = when(items[position]) {
        is UIModel.QuestionItemModel -> R.layout.item_all_questions
        else -> R.layout.item_recycler_loading
    }

    /**
     * Replaces the contents in place and refreshes everything; an empty newData leaves an empty
     * list, removing the loading row too.
     */
    fun submitItems(newData: List<UIModel>, topicTitle: String, topicType: ETopicType) {
        this.topicTitle = topicTitle
        this.topicType = topicType
        items.clear()
        items.addAll(newData)

        // itemAt returns null for an empty list, so this is false and itemWidth keeps its value.
        val isQuestion = itemAt(0) is UIModel.QuestionItemModel

        if (isQuestion) {
            itemWidth = cellWidth
        }

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val item = items[i]

        // The cast matches the view type chosen in getItemViewType; a holder of any other type is
        // left unbound.
        when (holder) {
            is QuestionViewHolder -> {
                holder.bind(item as UIModel.QuestionItemModel)
            }

            is LoadingViewHolder -> {
                holder.bind(item as UIModel.LoadingModel)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            R.layout.item_all_questions -> QuestionViewHolder(ItemAllQuestionsBinding.inflate(inflater, parent, false))
            else -> LoadingViewHolder(ItemRecyclerLoadingBinding.inflate(inflater, parent, false))
        }
    }

    override fun getItemCount() = items.size

    inner class QuestionViewHolder(private val binding: ItemAllQuestionsBinding) : RecyclerView.ViewHolder(binding.root) {
        private val layoutRoot: ViewGroup = binding.layoutRoot
        private val cardView: CardView = binding.cvQuestion
        private val questionImage: QuestionImageLayout = binding.layoutQuestionImage
        /**
         * Read once per holder and passed to every bind as the badge background.
         */
        private var backgroundColor: Int = ContextCompat.getColor(itemView.context, R.color.dark_gray)

        /**
         * Size is set once when the holder is created, not on each bind, so it uses the itemWidth
         * value current at creation.
         */
        init {
            binding.root.setOnClickListener(::onItemClick)
            layoutRoot.layoutParams.width = cellWidth
            layoutRoot.layoutParams.height = itemWidth
        }

        fun bind(questionModel: UIModel.QuestionItemModel) {
            val item: QuestionItem = questionModel.item

            questionImage.bind(
                item.question,
                EQuestionImagePlace.BADGE,
                backgroundColor,
                topicType
            )

            val params = questionImage.layoutParams as FrameLayout.LayoutParams

            // The margin is one twentieth of the cell width, worked out in dp; a 400 px cell at
            // density 2 is 200 dp, giving 10 dp, or 20 px, on each side.
            val l = cellWidth.pxToDp() / 20

            params.setMargins(
                l.dpToPx(),
                l.dpToPx(),
                l.dpToPx(),
                l.dpToPx(),
            )

            // A status equal to 2 selects the solved frame and any other value the plain frame;
            // both branches assign it so a recycled holder never keeps an old frame.
            if(item.question.status == 2)
                cardView.foreground = ContextCompat.getDrawable(itemView.context, R.drawable.ic_question_badge_frame_solved)
            else
                cardView.foreground = ContextCompat.getDrawable(itemView.context, R.drawable.ic_question_badge_frame)
        }

        /**
         * Loading rows and NO_POSITION give null, so the tap is ignored; otherwise the third cell
         * is reported as position 3.
         */
        private fun onItemClick(view: View) {
            questionAt(bindingAdapterPosition)?.let {
                callback.onQuestionClick(it, bindingAdapterPosition + 1, itemCount)
            }
        }
    }

    interface QuestionClickCallback {
        fun onQuestionClick(question: QuestionModel, position: Int, count: Int)
    }
}
