/*
 * Adapter over saved addresses, using BaseListAdapter's list. Each row shows the address's name
 * and addressString. A tap on the row sends the address to listener, and a tap on its edit button
 * sends it to editListener, both given by the screen that creates the adapter.
 */
package app.address

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListAdapter
import com.foodsoul.data.dto.address.Address
import ru.foodsoul.c7802.R

/** Rows of the saved addresses: the name and the address line; a click picks the address, its edit button opens it. */
class AddressListAdapter(private val listener: (Address) -> Unit, private val editListener: (Address) -> Unit) : BaseListAdapter<Address, AddressListAdapter.AddressViewHolder>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder =
        AddressViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false))

    override fun onBindItemViewHolder(holder: AddressViewHolder, position: Int) = holder.bind(getItem(position))

    /**
     * Declared inner so that the holder can reach the adapter's two listener fields.
     */
    inner class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.item_address_name)
        private val textView: TextView = itemView.findViewById(R.id.item_address_text)

        // Both listeners are set again on every bind, so each one holds the address now bound to
        // this recycled row.
        fun bind(address: Address) {
            nameView.text = address.name
            textView.text = address.addressString
            itemView.setOnClickListener { listener(address) }
            // The edit button is looked up on every bind, not kept in a field.
            itemView.findViewById<View>(R.id.item_address_edit).setOnClickListener { editListener(address) }
        }
    }
}
