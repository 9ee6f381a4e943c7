package viewholders

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.LoadingBinding
import com.zalbedex.sealedClasses.UIModel

/** The loading row of the lists; the layout is a plain progress bar, so there is nothing to bind. */
class LoadingViewHolder(binding: LoadingBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(model: UIModel.LoadingModel) {}
}
