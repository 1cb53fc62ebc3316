/*
 * Shows a list of bonus reports. Each row is inflated from list_item_bonus and gets its
 * BonusReport through the view holder, which hands the drawing to BonusItemView.
 */
package app.ui.bonus

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.bonuses.BonusReport
import com.foodsoul.presentation.feature.bonus.view.BonusItemView
import adapter.BaseListAdapter
import ru.foodsoul.c7802.R

class BonusReportAdapter : BaseListAdapter<BonusReport, BonusReportAdapter.BonusReportViewHolder>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BonusReportViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_bonus, parent, false)
        return BonusReportViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: BonusReportViewHolder, position: Int) {
        val bonusReport = getItem(position)
        holder.bind(bonusReport)
    }

    class BonusReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The layout root must be a BonusItemView; any other root throws ClassCastException when
         * the holder is created.
         */
        private val bonusItemView = itemView as BonusItemView

        fun bind(bonusReport: BonusReport) {
            bonusItemView.bindReport(bonusReport)
        }
    }
}
