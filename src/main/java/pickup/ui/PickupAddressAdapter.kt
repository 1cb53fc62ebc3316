/*
 * Shows pickup addresses in a list and passes a tapped address to one listener. The listener is
 * looked up at click time, so setting it after holders have been created still takes effect.
 */
package pickup.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import com.foodsoul.data.dto.PickupAddress
import adapter.BaseListAdapter
import ru.foodsoul.c7802.R

internal class PickupAddressAdapter : BaseListAdapter<PickupAddress, PickupAddressViewHolder>() {

    private var listener: ((PickupAddress) -> Unit)? = null

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): PickupAddressViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pickup_addresses, parent, false)
        val holder = PickupAddressViewHolder(view)
        holder.setOnAddressClickListener {
            listener?.invoke(it)
        }
        return holder
    }

    override fun onBindItemViewHolder(holder: PickupAddressViewHolder, position: Int) {
        // Rows are recycled, so the background is reset before each new item is bound.
        holder.resetBackground()
        val item = getItem(position)
        holder.bindAddress(item)
    }

    fun setOnAddressClickListener(listener: (PickupAddress) -> Unit) {
        this.listener = listener
    }

}
