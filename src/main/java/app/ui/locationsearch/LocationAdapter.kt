/*
 * Shows geocoded addresses in a list, one row per address with a pin icon, a name and an optional
 * description. Each view holder keeps the address it last bound. A single click handler, set when
 * the holder is created, passes that stored address to `listener`, so recycled rows report their
 * current item.
 */
package app.ui.locationsearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.bindChildView
import com.foodsoul.data.dto.geolocation.GeoAddress
import adapter.BaseListAdapter
import ru.foodsoul.c7802.R

/**
 * Called with the tapped address. It gets null if a row is tapped before it has ever been bound.
 */
class LocationAdapter(
    val listener: (GeoAddress?) -> Unit
) : BaseListAdapter<GeoAddress, LocationAdapter.LocationViewHolder>() {

    /**
     * Passing false for attach lets the RecyclerView add the view itself while still using the
     * parent's layout params.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val view: View = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_search_location_list, parent, false)

        return LocationViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: LocationViewHolder, position: Int) {
        val address = getItem(position)
        holder.bind(address)
    }

    inner class LocationViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val iconView: ImageView by itemView.bindChildView(R.id.item_location_icon)

        private val nameView: TextView by itemView.bindChildView(R.id.item_location_name)

        private val descriptionView: TextView by itemView.bindChildView(R.id.item_location_description)

        // Last bound address; stays null until bind() has been called
        private var address: GeoAddress? = null

        /**
         * Registered once per holder. The click reads `address` at tap time, not at creation.
         */
        init {
            itemView.setOnClickListener {
                listener.invoke(address)
            }
        }

        fun bind(
            address: GeoAddress
        ) {

            // This must be stored before the views are set, so that a click reflects this item.
            this.address = address

            // Set on every bind, because recycled views keep their earlier state.
            iconView.setImageResource(R.drawable.ic_mappin)
            // The row title is the address's `display` text.
            nameView.text = address.display

            val description = address.description

            // An empty string counts as no description.
            val hasDescription = description.isNotEmpty()

            // GONE removes the row's space, not just its text.
            descriptionView.visibility = if (hasDescription) View.VISIBLE else View.GONE

            // When there is no description, the old text stays in the hidden view and is not
            // cleared.
            if (hasDescription) {
                descriptionView.text = description
            }
        }

    }
}
