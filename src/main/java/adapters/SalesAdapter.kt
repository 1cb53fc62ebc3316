/*
 * Adapter over Sale items, using BaseListAdapter's list. Each row shows the sale's specialOffer
 * picture (hidden when empty), its name and its description. The description's visibility is kept
 * in sale.isShowDetail on the item itself, not in the holder. So a row that is recycled and
 * rebound shows the same expanded or collapsed state it was left in.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListAdapter
import app.android.ext.setVisibleOrGone
import com.foodsoul.data.dto.sale.Sale
import com.foodsoul.presentation.base.view.WebImageView
import ru.foodsoul.c7802.R

/** Rows of the sales screen: picture, name and, once the row is tapped, the sale's description. */
class SalesAdapter : BaseListAdapter<Sale, SalesAdapter.SaleViewHolder>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): SaleViewHolder =
        SaleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_sale, parent, false))

    override fun onBindItemViewHolder(holder: SaleViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /** One sale row; a tap shows or hides the description. */
    class SaleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: WebImageView = itemView.findViewById(R.id.item_sale_image)
        private val name: TextView = itemView.findViewById(R.id.item_sale_name)
        private val description: TextView = itemView.findViewById(R.id.item_sale_description)

        fun bind(sale: Sale) {
            val offer = sale.specialOffer
            image.setVisibleOrGone(!offer.image.isNullOrEmpty())
            image.loadImage(offer.image, true, ImageView.ScaleType.CENTER_CROP)
            name.text = offer.name
            description.text = offer.description
            // The state is read from the item, because holders are reused for other positions.
            description.setVisibleOrGone(sale.isShowDetail)
            // The listener is set again on each bind, so a tap flips the sale that is bound now
            // and not an earlier one. It updates the view directly, without notifying the adapter.
            itemView.setOnClickListener {
                sale.isShowDetail = !sale.isShowDetail
                description.setVisibleOrGone(sale.isShowDetail)
            }
        }
    }
}
