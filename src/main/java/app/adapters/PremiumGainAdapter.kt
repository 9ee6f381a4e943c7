/*
 * Lists the premium items returned by DatabaseManager.getPremiumItems(), one row each with
 * description text and an optional icon.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import database.DatabaseManager
import com.zalbedex.enums.EPremiumItem
import com.zalbedex.findthedifference.R

class PremiumGainAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read once when the adapter is built; nothing here reassigns it, so later database changes do
     * not show in this list.
     */
    private var items: List<EPremiumItem> = DatabaseManager.getPremiumItems()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PremiumGainViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_market_premium_gain, parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        holder as PremiumGainViewHolder
        holder.bind(items[holder.bindingAdapterPosition])
    }

    private inner class PremiumGainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var icon : ImageView = itemView.findViewById(R.id.iv_image)
        private var description : TextView = itemView.findViewById(R.id.tv_desc)

        fun bind(premiumItem: EPremiumItem) {
            val ctx = itemView.context

            description.text = ctx.getString(premiumItem.textRes)

            // An imageRes of 0 means the item has no image. Both branches set visibility, because
            // a recycled holder may still carry the other state.
            if (premiumItem.imageRes == 0) {
                icon.visibility = View.GONE
            }
            else {
                icon.visibility = View.VISIBLE
                icon.setImageResource(premiumItem.imageRes)
            }
        }
    }
}
