/*
 * Shows special offers as rows of an image and a name, and hands the tapped row's offer to one
 * click listener. setInformingOffers replaces the whole list and redraws every row. The listener
 * is read at tap time, so it may be set before or after the data.
 */
package app.menu.viewmodel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.presentation.base.view.WebImageView
import ru.foodsoul.c7802.R

/** The carousel of informing special offers above the menu; a tap on an offer opens its banner. */
class InformingOffersAdapter : RecyclerView.Adapter<InformingOffersAdapter.OfferViewHolder>() {

    private val offers = mutableListOf<SpecialOffer>()
    private var onOfferClick: ((SpecialOffer) -> Unit)? = null

    fun setOnOfferClick(listener: (SpecialOffer) -> Unit) {
        onOfferClick = listener
    }

    /**
     * A null list empties the carousel. The items are copied in, so later changes to the caller's
     * list stay unseen until this is called again.
     */
    fun setInformingOffers(offers: ArrayList<SpecialOffer>?) {
        this.offers.clear()
        offers?.let { this.offers.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = offers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder =
        OfferViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_menu_offer, parent, false))

    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) = holder.bind(offers[position])

    inner class OfferViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val imageView: WebImageView = view.findViewById(R.id.menu_offer_image)
        private val nameView: TextView = view.findViewById(R.id.menu_offer_name)

        fun bind(offer: SpecialOffer) {
            imageView.loadImage(offer.image)
            nameView.text = offer.name
            itemView.setOnClickListener { onOfferClick?.invoke(offer) }
        }
    }
}
