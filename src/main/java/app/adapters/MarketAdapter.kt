/*
 * Shows the market screen's list, one row per UIModel: headers, normal reward rows, purchase rows
 * and spacers. Each model class maps to its own layout, and that layout id is also the view type.
 * setData replaces the whole list, while setRowDone marks matching normal rows done and refreshes
 * only those rows. Rows are rebound from the model every time, and clicks go back to the
 * MarketCallback given at construction.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalbedex.enums.EIabProduct
import com.zalbedex.enums.EMarketNormalRowType
import com.zalbedex.findthedifference.R
import com.zalbedex.sealedClasses.UIModel

/**
 * The market's rows: headers, purchase rows (premium with its gains), free-coins rows and the space. A row that is
 * done shows a check and takes no clicks.
 */
class MarketAdapter(private val callback: MarketCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface MarketCallback {
        fun onNormalRowClick(type: EMarketNormalRowType)
        fun onPurchaseClick(product: EIabProduct)
        fun onPremiumLongClick()
    }

    private val items = mutableListOf<UIModel>()

    fun setData(data: List<UIModel>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself rather than a copy, so later setData or setRowDone calls
     * change what the caller holds.
     */
    fun getData(): List<UIModel> = items

    fun setRowDone(type: EMarketNormalRowType) {
        // Changes the shared model item in place and refreshes every row of that type. When no row
        // matches, nothing happens.
        items.forEachIndexed { i, m -> if (m is UIModel.NormalRow && m.item.normalRowType == type) { m.item.isDone = true; notifyItemChanged(i) } }
    }

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate viewType directly.
     * Any model other than the three named kinds gets the space layout.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is UIModel.HeaderItem -> R.layout.item_market_header
        is UIModel.NormalRow -> R.layout.item_market_row
        is UIModel.PurchaseRow -> R.layout.item_market_purchase
        else -> R.layout.item_market_space
    }

    /**
     * A plain holder with no cached views: onBindViewHolder looks up child views by id on every
     * bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val ctx = view.context
        when (val model = items[position]) {
            is UIModel.HeaderItem -> (view as TextView).text = ctx.getString(model.item.titleRes)
            is UIModel.NormalRow -> with(model.item) {
                val text = view as TextView
                // The string resource is formatted with amountOfCoinsUntilReward, and " ✓" is
                // added once the row is done.
                text.text = ctx.getString(marketItemUi.textResId, amountOfCoinsUntilReward) + if (isDone) " ✓" else ""
                text.setTextColor(marketItemUi.textColor)
                text.setBackgroundColor(marketItemUi.backgroundColor)
                text.setCompoundDrawablesRelativeWithIntrinsicBounds(marketItemUi.drawableStartResId, 0, 0, 0)
                text.alpha = if (isDone) 0.5f else 1f
                // Set or cleared on every bind, because a recycled holder may have been showing a
                // row that was still clickable.
                text.setOnClickListener(if (isDone) null else View.OnClickListener { callback.onNormalRowClick(normalRowType) })
            }
            is UIModel.PurchaseRow -> {
                val isPremium = model.item == EIabProduct.PREMIUM
                view.findViewById<ImageView>(R.id.iv_image).setImageResource(model.item.imgRes)
                view.findViewById<TextView>(R.id.tv_title).text =
                    if (isPremium) ctx.getString(R.string.premium) else ctx.getString(R.string.market_coins, model.item.rewardAmount)
                val price = view.findViewById<Button>(R.id.btn_price)
                price.text = model.price
                price.setOnClickListener { callback.onPurchaseClick(model.item) }
                // Returns isPremium, so only the premium row consumes a long press. For other rows
                // the press is not consumed.
                price.setOnLongClickListener { if (isPremium) callback.onPremiumLongClick(); isPremium }
                val gains = view.findViewById<RecyclerView>(R.id.rv_gains)
                gains.visibility = if (isPremium) View.VISIBLE else View.GONE
                // The gains adapter is attached once per holder and reused. Non-premium rows only
                // hide the list and keep any adapter already set.
                if (isPremium && gains.adapter == null) gains.adapter = PremiumGainAdapter()
            }
            else -> {}
        }
    }
}
