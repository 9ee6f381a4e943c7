/*
 * Renders UIModel rows as level cards: open levels show a result percentage, a play or retry
 * action and, after a recent attempt, a countdown until retry, while locked levels show the score
 * needed to unlock them. setData replaces the whole list along with a timer switch and a timestamp
 * that feeds the retry delay. setLevelLoading and setTimersDisabled change state later and trigger
 * rebinds. Each OpenLevelViewHolder keeps at most one CountDownTimer and cancels it at the start
 * of every bind, so a recycled row never keeps ticking for an earlier level. Clicks and
 * long-presses go to the MixedLevelCallback with the row's LevelModel.
 */
package app.adapters

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemLevelMcOpenBinding
import app.ui.binding.ItemRecyclerLoadingBinding
import com.zalbedex.dataClasses.LoadingStateItem
import com.zalbedex.db.models.LevelModel
import com.zalbedex.findthedifference.R
import app.extensions.AnimationUtils
import database.DatabaseManager
import com.zalbedex.sealedClasses.UIModel
import app.utils.ScoreColorProvider
import app.utils.TimeUtils
import app.utils.DeviceInfo
import viewholders.LoadingViewHolder
import java.util.Locale

class MixedLevelsAdapter(
    val itemWidth: Int,
    val levelCallback: MixedLevelCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Taps on open rows or their action card call onLevelClick; locked rows call
     * onLockedLevelClick on tap and onLockedLevelLongClick on long-press when enabled.
     */
    interface MixedLevelCallback {
        fun onLevelClick(levelModel: LevelModel)
        fun onLockedLevelClick(levelModel: LevelModel)
        fun onLockedLevelLongClick(levelModel: LevelModel)
    }

    private val items = mutableListOf<UIModel>()
    /**
     * When true, bind shows the retry label but starts no countdown.
     */
    private var timersDisabled = false
    /**
     * Handed to TimeUtils.getRetryDelay each time a countdown starts, so the delay follows the
     * timestamp of the latest setData.
     */
    private var dataTimestamp: Long = 0L

    /**
     * A single loading row acts as a placeholder until the first setData.
     */
    init {
        items.add(UIModel.LoadingModel(LoadingStateItem()))
    }

    /**
     * Replaces every item and redraws all rows; the timer switch and timestamp apply to every row
     * bound from then on.
     */
    fun setData(data: List<UIModel>, disableTimers: Boolean, dataTimestamp: Long) {
        this.timersDisabled = disableTimers
        this.dataTimestamp = dataTimestamp
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Mutates the matching model in place and rebinds only that row; it stops at the first open
     * level with that number, and it does nothing if no row matches.
     */
    fun setLevelLoading(levelNum: Int, isLoading: Boolean) {
        items.forEachIndexed { index, item ->
            if (item is UIModel.LevelMcOpenModel && item.item.levelNum == levelNum) {
                item.item.isLoading = isLoading
                notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * A full rebind makes this take effect at once: each bind cancels the holder's running timer
     * and only starts a new one while timers are enabled.
     */
    fun setTimersDisabled(disable: Boolean) {
        timersDisabled = disable
        notifyDataSetChanged()
    }

    /**
     * Layout ids serve as view types; anything other than the three level kinds gets the loading
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is UIModel.LevelMcOpenModel -> R.layout.item_level_mc_open
            is UIModel.LevelMcLockModel -> R.layout.item_level_mc_lock
            is UIModel.LevelSoonModel -> R.layout.item_level_soon
            else -> R.layout.item_recycler_loading
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_level_mc_open -> OpenLevelViewHolder(ItemLevelMcOpenBinding.inflate(inflater, parent, false))
            R.layout.item_level_mc_lock -> LockedLevelViewHolder(view)
            R.layout.item_level_soon -> ComingSoonViewHolder(view)
            else -> LoadingViewHolder(ItemRecyclerLoadingBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The casts rely on getItemViewType having chosen the holder from the same item; a
        // non-loading model outside the three level kinds would fail in the loading branch.
        when (holder) {
            is OpenLevelViewHolder -> holder.bind(item as UIModel.LevelMcOpenModel)
            is LockedLevelViewHolder -> holder.bind(item as UIModel.LevelMcLockModel)
            is ComingSoonViewHolder -> holder.bind()
            is LoadingViewHolder -> holder.bind(item as UIModel.LoadingModel)
        }
    }

    override fun getItemCount(): Int = items.size

    inner class OpenLevelViewHolder(private val binding: ItemLevelMcOpenBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val levelNumView: TextView = binding.tvLevelNum
        private val questionsView: TextView = binding.tvQuestionsCount
        private val cardView: CardView = binding.cvAction
        private val actionView: TextView = binding.tvAction
        private val resultView: TextView = binding.tvResult
        val timerView: TextView = binding.tvTimer
        private val completeIcon: ImageView = binding.ivComplete
        /**
         * Non-null only after a countdown was started; it is cancelled on every rebind.
         */
        private var countDownTimer: CountDownTimer? = null
        private val progressBar: ProgressBar = binding.progressBar

        fun bind(item: UIModel.LevelMcOpenModel) {
            val levelItem = item.item
            val context = itemView.context

            itemView.layoutParams.width = itemWidth
            levelNumView.text = context.getString(R.string.level).format(Locale.ENGLISH, levelItem.levelNum)
            questionsView.text = context.getString(R.string.questions_count)
                .format(Locale.ENGLISH, levelItem.levelModel.totalNumberOfQuestions)

            // Stops a timer left from the level this recycled view showed before, which would
            // otherwise keep rewriting this row's timer and action text.
            countDownTimer?.cancel()
            timerView.visibility = View.GONE

            // The three states are untried (play), tried below 100% (retry, possibly with a
            // countdown) and 100% (completion icon, no action).
            if (levelItem.levelModel.isTriedLevel) {
                val scorePercent = levelItem.levelModel.scoreAsPercent
                if (scorePercent == 100) {
                    completeIcon.visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps the card's space, so the row layout stays
                    // the same size.
                    cardView.visibility = View.INVISIBLE
                    actionView.visibility = View.GONE
                } else {
                    completeIcon.visibility = View.INVISIBLE
                    cardView.visibility = View.VISIBLE
                    actionView.visibility = View.VISIBLE
                    actionView.text = context.getString(R.string.retry)
                    if (!timersDisabled) {
                        startCountdown(context, actionView, levelItem.levelModel.lastTimeTried)
                    }
                }
                resultView.visibility = View.VISIBLE
                resultView.text = context.getString(R.string.result, "$scorePercent%")
                // ScoreColorProvider yields a color resource for the percentage, which is resolved
                // to a color value here.
                resultView.setTextColor(ContextCompat.getColor(context.applicationContext, ScoreColorProvider.getScoreColor(scorePercent)))
            } else {
                completeIcon.visibility = View.GONE
                cardView.visibility = View.VISIBLE
                actionView.visibility = View.VISIBLE
                resultView.visibility = View.GONE
                actionView.text = context.getString(R.string.play)
            }

            // Reflects the flag set through setLevelLoading.
            if (levelItem.isLoading) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }

            itemView.setOnClickListener {
                levelCallback.onLevelClick(levelItem.levelModel)
            }
            // Card taps are routed through the row's own click listener, so both reach
            // onLevelClick in one place.
            cardView.setOnClickListener {
                itemView.performClick()
            }
        }

        /**
         * Counts down only the part of the retry delay still left, ticking once per second; it
         * returns without starting anything if the delay has already passed.
         */
        private fun startCountdown(context: Context, actionText: TextView, lastTried: Long) {
            val timePassed = System.currentTimeMillis() - lastTried
            val retryDelay = TimeUtils.getRetryDelay(dataTimestamp)
            // For example, with a 60000 ms delay and a last attempt 45000 ms ago, the timer runs
            // for the remaining 15000 ms.
            if (timePassed < retryDelay) {
                countDownTimer = object : CountDownTimer(retryDelay - timePassed, 1000) {
                    override fun onTick(millisLeft: Long) {
                        timerView.text = DeviceInfo.formatRemainingTime(context, millisLeft)
                        // Periodically swap the countdown for the action label
                        val secondsLeft = (millisLeft / 1000) % 7
                        // With 15000 ms left, 15 % 7 = 1 shows the action; with 20000 ms, 20 % 7 =
                        // 6 shows the timer, so in each seven-second cycle two seconds show the
                        // action and five show the timer.
                        if (secondsLeft <= 1) {
                            timerView.visibility = View.GONE
                            actionText.visibility = View.VISIBLE
                        } else {
                            timerView.visibility = View.VISIBLE
                            actionText.visibility = View.GONE
                        }
                    }
                    // Restores the action label so the row ends in its retry state.
                    override fun onFinish() {
                        timerView.visibility = View.GONE
                        actionText.visibility = View.VISIBLE
                    }
                }
                countDownTimer?.start()
            }
        }
    }

    inner class LockedLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val levelNumView: TextView = itemView.findViewById(R.id.tv_level_num)
        private val scoreView: TextView = itemView.findViewById(R.id.tv_score_to_unlock)

        fun bind(item: UIModel.LevelMcLockModel) {
            val levelItem = item.item
            val context = itemView.context
            itemView.layoutParams.width = itemWidth
            levelNumView.text = context.getString(R.string.level).format(Locale.ENGLISH, levelItem.levelNum)
            // The unlock text is formatted with the level's scoreToUnlock.
            scoreView.text = context.getString(R.string.locked_topic_text, levelItem.scoreToUnlock)

            itemView.setOnClickListener {
                AnimationUtils.animateClick(it, 500)
                levelCallback.onLockedLevelClick(levelItem.levelModel)
            }
            // When long clicks are enabled, a long-press is reported separately from a tap;
            // otherwise any listener left from a recycled row is cleared.
            if (DatabaseManager.isLongClickEnabled()) {
                itemView.setOnLongClickListener {
                    levelCallback.onLockedLevelLongClick(levelItem.levelModel)
                    true
                }
            } else {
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
