/*
 * Shows a list of labels with at most one selected, tracked by its index in the backing list. Taps
 * come from each LabelItemView through selectLabel only when a listener was given at construction.
 * Selecting updates the index and informs the listener, and setLabels keeps the selection on the
 * same label after the list is replaced.
 */
package app.menu.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.presentation.feature.menu.view.LabelItemView
import ru.foodsoul.c7802.R

class LabelAdapter(private var labelListener: ((Label?) -> Unit)? = null) : RecyclerView.Adapter<LabelAdapter.LabelViewHolder>() {

    private val labels: MutableList<Label> = mutableListOf()
    private var selectedPosition: Int = -1
        set(value) {
            val oldPosition = field
            field = value
            notifyItemChanged(oldPosition)
            notifyItemChanged(field)
        }

    fun getLabels() = labels

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_label, parent, false) as LabelItemView
        if (labelListener != null) {
            view.setLabelListener(::selectLabel)
        }

        return LabelViewHolder(view)
    }

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        holder.bind(labels[position], position == selectedPosition)
    }

    override fun getItemCount(): Int = labels.size

    private fun selectLabel(label: Label?) {
        // A null label clears the selection; a label missing from the list gives indexOf -1, which
        // also clears it.
        selectedPosition = if (label == null) -1 else labels.indexOf(label)
        labelListener?.invoke(label)
    }

    fun setLabels(labels: List<Label>?) {
        // A null list leaves the current labels and selection unchanged.
        if (labels == null) return
        val selected = this.labels.getOrNull(selectedPosition)
        this.labels.clear()
        this.labels.addAll(labels)
        // The selection follows its label into the new list
        selectedPosition = selected?.let { this.labels.indexOf(it) } ?: -1
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedPosition = -1
    }

    inner class LabelViewHolder(private val labelView: LabelItemView) : RecyclerView.ViewHolder(labelView) {
        fun bind(item: Label, selected: Boolean) {
            labelView.bind(item)
            labelView.isSelected = selected
        }
    }
}
