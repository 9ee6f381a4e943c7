/*
 * Shows a fixed list of multiple-choice answers as pill-shaped cards whose height is derived from
 * the list's height, and keeps each answer's outcome on its model item. A tap compares the
 * holder's current position with correctAnswerIndex, stores CORRECT or WRONG on the item, rebinds
 * that row and reports the result through the callback. revealCorrectAnswer and hideAnswerByHint
 * change the stored state from outside and rebind the same way. On a holder's first bind, the card
 * at the correct index also reports a point on itself, measured inside its parent, once it is laid
 * out.
 */
package app.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.extensions.getMcAnswerItemHeight
import app.extensions.setOnSafeClickListener
import com.zalbedex.sealedClasses.UIModel
import com.zalbedex.findthedifference.R

/**
 * Every entry in data must be a UIModel.McAnswerModel, because binding casts without a check.
 * Answer states are stored on the model items, so they survive rebinding and recycling.
 */
class McAnswerAdapter(
    private val data: List<UIModel>,
    val correctAnswerIndex: Int,
    private val rvHeight: Int,
    private val callback: McAnswerCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var isActive = true

    /**
     * onAnswerResult fires after every tap, including repeated taps on the same card;
     * onAnswerPosition receives x at 80% of the card's width from its left edge and y at its top,
     * both in the parent's coordinates.
     */
    interface McAnswerCallback {
        fun onAnswerResult(correct: Boolean)
        fun onAnswerPosition(x: Int, y: Int)
    }

    /**
     * bind maps each state to a look: IDLE uses the default colours, WRONG dark red, CORRECT dark
     * green, and REMOVED_BY_HINT hides the card.
     */
    enum class AnswerState { IDLE, WRONG, CORRECT, REMOVED_BY_HINT }

    /**
     * An index outside data, or an entry that is not a McAnswerModel, matches nothing, so no state
     * changes and no row is rebound; for example, correctAnswerIndex 5 with four answers does
     * nothing.
     */
    fun revealCorrectAnswer() {
        data.withIndex().firstOrNull { (i, model) ->
            i == correctAnswerIndex && model is UIModel.McAnswerModel
        }?.let { (i, _) ->
            (data[i] as UIModel.McAnswerModel).item.state = AnswerState.CORRECT
            notifyItemChanged(i)
        }
    }

    /**
     * Same lookup as revealCorrectAnswer, so a negative or too large index is ignored.
     */
    fun hideAnswerByHint(index: Int) {
        data.withIndex().firstOrNull { (i, model) ->
            i == index && model is UIModel.McAnswerModel
        }?.let { (i, _) ->
            (data[i] as UIModel.McAnswerModel).item.state = AnswerState.REMOVED_BY_HINT
            notifyItemChanged(i)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        McAnswerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_mc_answer, parent, false)
        )

    override fun getItemCount(): Int = data.size

    /**
     * Any UIModel other than McAnswerModel makes this cast throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as McAnswerViewHolder).bind(data[holder.bindingAdapterPosition] as UIModel.McAnswerModel)
    }

    /**
     * Adds each parent's left and top offsets while walking up to ancestor; for example, a view at
     * left 10 in a parent at left 20 inside the ancestor gives x 30. The callers below pass the
     * view's direct parent, so the loop does not run and the result is the view's own left and
     * top.
     */
    fun getLocationInAncestor(ancestor: ViewGroup, view: View): IntArray {
        val coords = intArrayOf(view.left, view.top)
        var parent = view.parent as ViewGroup
        while (parent != ancestor) {
            coords[0] += parent.left
            coords[1] += parent.top
            parent = parent.parent as ViewGroup
        }
        return coords
    }

    inner class McAnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val cardView: CardView = itemView.findViewById(R.id.cv_mc_answer)
        private val textView: TextView = itemView.findViewById(R.id.tv_mc_answer)
        /**
         * Holders are recycled, so the position report below runs at most once per holder, not
         * once per position.
         */
        private var bound = false

        fun bind(mcAnswerModel: UIModel.McAnswerModel) {
            val model = mcAnswerModel.item

            // A radius of half the height rounds both ends fully; a height of 120 px gives a
            // radius of 60.
            val itemHeight = itemView.context.getMcAnswerItemHeight(this@McAnswerAdapter.rvHeight, this@McAnswerAdapter.itemCount)
            cardView.layoutParams.height = itemHeight
            cardView.radius = itemHeight / 2f
            textView.text = model.text

            val defaultColor = ContextCompat.getColor(itemView.context, R.color.mc_question_item_background_color)
            val defaultTextColor = ContextCompat.getColor(itemView.context, R.color.mc_question_item_text_color)
            // A recycled holder may have been hidden by a hint; only REMOVED_BY_HINT hides it again.
            cardView.visibility = View.VISIBLE
            when (model.state) {
                AnswerState.IDLE -> {
                    cardView.setCardBackgroundColor(defaultColor)
                    textView.setTextColor(defaultTextColor)
                }
                AnswerState.WRONG -> {
                    cardView.setCardBackgroundColor(ResourcesCompat.getColor(itemView.resources, R.color.dark_red, null))
                    textView.setTextColor(Color.WHITE)
                }
                AnswerState.CORRECT -> {
                    cardView.setCardBackgroundColor(ResourcesCompat.getColor(itemView.resources, R.color.dark_green, null))
                    textView.setTextColor(Color.WHITE)
                }
                AnswerState.REMOVED_BY_HINT -> cardView.visibility = View.GONE
            }

            // The listener is replaced on each bind and writes to this bind's model, but reads the
            // position at tap time. Setting the state before notifyItemChanged lets the rebind
            // pick the new colours.
            cardView.setOnSafeClickListener {
                val isCorrect = correctAnswerIndex == bindingAdapterPosition
                model.state = if (isCorrect) AnswerState.CORRECT else AnswerState.WRONG
                notifyItemChanged(bindingAdapterPosition)
                callback.onAnswerResult(isCorrect)
            }

            if (!bound) {
                // Report the correct answer's position once it has been laid out
                if (ViewCompat.isLaidOut(itemView) && !itemView.isLayoutRequested) {
                    if (correctAnswerIndex == bindingAdapterPosition) {
                        val loc = getLocationInAncestor(itemView.parent as ViewGroup, itemView)
                        // With left 16 and width 200, x is 16 + 160 = 176.
                        callback.onAnswerPosition((loc[0] + itemView.width * 0.8f).toInt(), loc[1])
                    }
                } else {
                    itemView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int,
                            ol: Int, ot: Int, or_: Int, ob: Int) {
                            v.removeOnLayoutChangeListener(this)
                            if (correctAnswerIndex == bindingAdapterPosition) {
                                val loc = getLocationInAncestor(v.parent as ViewGroup, v)
                                callback.onAnswerPosition((loc[0] + v.width * 0.8f).toInt(), loc[1])
                            }
                        }
                    })
                }
                bound = true
            }
        }
    }
}
