/*
 * Shows a list of about entries in a RecyclerView: header rows with a string-resource title, text
 * rows with tappable links, and a loading row. It starts with one loading item, and replaceData
 * swaps in the whole list. updateFirebaseToken later patches the text of token rows in place.
 * getItemViewType returns a layout id that onCreateViewHolder uses to pick both layout and holder,
 * and onBindViewHolder casts the item by holder type, so the three must stay in step. Row taps
 * reach the constructor's RowClickListener with the row's type.
 */
package app.adapters

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalbedex.sealedClasses.UIModel
import app.ui.binding.ItemRecyclerLoadingBinding
import viewholders.LoadingViewHolder
import com.zalbedex.dataClasses.LoadingStateItem
import com.zalbedex.enums.EAboutRowType
import com.zalbedex.findthedifference.R

class AboutAdapter(private val callback: RowClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface RowClickListener {
        fun onRowClick(rowType: EAboutRowType)
    }

    /**
     * Starts with one loading entry, so getItemCount is 1 and a loading row shows until
     * replaceData supplies real items.
     */
    private var items = mutableListOf<UIModel>(UIModel.LoadingModel(LoadingStateItem()))

    fun replaceData(data: List<UIModel>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Changes the text on the stored item itself and refreshes only that position; every
     * FIREBASE_TOKEN row is updated, and if there is none nothing changes.
     */
    fun updateFirebaseToken(firebaseToken: String) {
        items.forEachIndexed { index, uiModel ->
            if (uiModel is UIModel.AboutRowModel) {
                if (uiModel.item.rowType == EAboutRowType.FIREBASE_TOKEN) {
                    uiModel.item.text = firebaseToken
                    notifyItemChanged(index)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is UIModel.AboutHeaderModel -> R.layout.item_about_header
            is UIModel.AboutRowModel -> R.layout.item_about_row
            else -> R.layout.item_recycler_loading
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Each cast holds only because getItemViewType chose this holder's layout from the same
        // item; a model and holder out of step would throw ClassCastException.
        when (holder) {
            is HeaderViewHolder -> holder.bindHeader(item as UIModel.AboutHeaderModel)
            is RowViewHolder -> holder.bindRow(item as UIModel.AboutRowModel)
            is LoadingViewHolder -> holder.bind(item as UIModel.LoadingModel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_about_header -> HeaderViewHolder(view)
            R.layout.item_about_row -> RowViewHolder(view)
            else -> LoadingViewHolder(ItemRecyclerLoadingBinding.inflate(inflater, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.tv_title)

        fun bindHeader(item: UIModel.AboutHeaderModel) {
            // titleRes is a string resource id, resolved with the row's context on each bind.
            titleView.text = itemView.context.getString(item.item.titleRes)
        }
    }


    private inner class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val textView: TextView = itemView.findViewById(R.id.tv_txt)

        fun bindRow(item: UIModel.AboutRowModel) {
            val aboutItem = item.item
            textView.text = aboutItem.text
            // LinkMovementMethod lets links inside the text be tapped, while the listener below
            // reports the row type; each bind replaces the listener left by the previous item.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.setOnClickListener {
                callback.onRowClick(aboutItem.rowType)
            }
        }
    }

}
