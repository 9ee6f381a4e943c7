package viewholders

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemRecyclerLoadingBinding
import com.zalbedex.sealedClasses.UIModel

/** The loading row of the lists; the layout is a plain progress bar, so there is nothing to bind. */
class LoadingViewHolder(binding: ItemRecyclerLoadingBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(model: UIModel.LoadingModel) {}
}
