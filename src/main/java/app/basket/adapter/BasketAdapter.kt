/*
 * Builds and binds the ordered row list of a basket screen in a RecyclerView from the state held
 * by CartManager. scheduleUpdate is the entry point: it cancels pending work, then either rebuilds
 * at once or posts the rebuild to the main looper. updateItems first refreshes offer state on the
 * basket. It then reads paid items, free items and offers and lays them out as cart rows, a
 * free-offer banner, promo rows and a price footer, and applies the result by diff or full
 * refresh. The view holders call back into the basket and specialOfferManager for removing offers
 * and picking free items.
 */
package app.basket.adapter

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.ResourceUtils
import app.android.ext.getAccentColor
import app.android.ext.resolveThemeColor
import app.android.ext.setVisible
import app.android.ext.showDialog
import app.basket.CartManager
import app.cart.ui.CartItemViewHolder
import dialog.addCancelButton
import dialog.addOkButton
import app.order.SpecialOfferManager
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.presentation.base.view.base.BaseImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import com.foodsoul.presentation.feature.basket.view.BasketFooterView
import app.ui.base.BaseActivity
import app.diff.DiffCallback
import diff.DiffItem
import ru.foodsoul.c7802.R

class BasketAdapter(
    private val basket: CartManager,
    private val specialOfferManager: SpecialOfferManager,
    private val listener: CartItemViewHolder.CartItemListener,
    private val basketListener: BasketFooterView.BasketFooterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Orders cart items by creation timestamp, oldest first; compareValues ranks a null item or
     * null timestamp before any non-null one.
     */
    private class ComparatorByTimestamp : Comparator<CartItem> {
        override fun compare(a: CartItem?, b: CartItem?) = compareValues(a?.timestampCreate, b?.timestampCreate)
    }

    /**
     * The rows currently shown; the class of each entry selects its view type, and only
     * updateItems replaces the contents.
     */
    private val items = arrayListOf<DiffItem>()
    /**
     * Main-thread handler; scheduleUpdate and detachment clear it before use, so it holds at most
     * one queued rebuild.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun updateItems(animated: Boolean) {
        // Offer state on the basket is refreshed before anything is read. Only offers with no
        // error from specialOfferManager are passed as working, then free-item offers are
        // recalculated against all offers.
        basket.updateOfferPromoWork(basket.getOffers(false).filter { specialOfferManager.getOfferError(it) == null })
        basket.updateFreeItemOffers(specialOfferManager, basket.allOffers)
        val baseItems = basket.items
        val items = arrayListOf<CartItem>()
        val freeItems = arrayListOf<CartItem>()

        // Sorted oldest first and split by isFreeItem; mergeFreeItems later overwrites count on
        // entries of the free list, not on the basket's own list.
        baseItems.sortedWith(ComparatorByTimestamp()).forEach {
            if (it.isFreeItem) {
                freeItems.add(it.clone())
            } else {
                items.add(it.clone())
            }
        }

        val uniqueFreeItems = mergeFreeItems(freeItems)
        val offers = basket.getOffers(false)
        // Every filtered offer is wrapped with diffId 2, but only the first one becomes a banner
        // row.
        val specialOffers = basket.filteredOffers.map { SpecialOfferItem(2, it) }
        // With hashing enabled the footer reports a fresh hash each time, so it is rebound on
        // every rebuild.
        val priceItem = PriceItem(0).apply { setHashEnabled(true) }

        val newItems = arrayListOf<DiffItem>()
        newItems.addAll(items)
        // With no paid items the list stays empty, so free items, offers and the footer are all
        // hidden too.
        if (items.isNotEmpty()) {
            newItems.addAll(uniqueFreeItems)
            if (specialOffers.isNotEmpty()) {
                newItems.add(specialOffers[0])
            }
            // Final order: paid items, merged free items, one free-offer banner, working promo
            // offers, price footer.
            newItems.addAll(offers.filter { it.offerPromoWork })
            if (newItems.isNotEmpty()) {
                newItems.add(priceItem)
            }
        }
        // An empty result, like any non-animated update, falls back to notifyDataSetChanged.
        // calculateDiff runs before this.items is cleared because the callback compares against
        // the current list.
        if (animated && newItems.isNotEmpty()) {
            val diff = DiffUtil.calculateDiff(DiffCallback(this.items, newItems))
            this.items.clear()
            this.items.addAll(newItems)
            diff.dispatchUpdatesTo(this)
        } else {
            this.items.clear()
            this.items.addAll(newItems)
            notifyDataSetChanged()
        }
    }

    // Merges free items that share an offer hash into one entry holding the summed count.
    private fun mergeFreeItems(freeItems: List<CartItem>): ArrayList<CartItem> {
        // First pass sums counts per hashWithOfferId(false) key in first-seen order, e.g. two free
        // items sharing a key with counts 1 and 2 total 3.
        val counts = linkedMapOf<String, Int>()
        freeItems.forEach { item ->
            val hash = item.hashWithOfferId(false)
            counts[hash] = (counts[hash] ?: 0) + item.count
        }
        val uniqueItems = linkedMapOf<String, CartItem>()
        freeItems.forEach { item ->
            val hash = item.hashWithOfferId(false)
            // Second pass keeps the first item with each key and gives it the summed count, so the
            // example yields one row with count 3; later duplicates only reassign the same map
            // entry.
            val unique = freeItems.firstOrNull { it.hashWithOfferId(false) == hash }
                ?: item.clone()
            unique.count = counts[hash] ?: 0
            uniqueItems[hash] = unique
        }
        return arrayListOf<CartItem>().apply { addAll(uniqueItems.values) }
    }

    private var recyclerView: RecyclerView? = null

    /**
     * Any pending rebuild is cancelled first. A non-animated call rebuilds synchronously, while
     * animated calls are posted, so several calls before the looper runs end in a single rebuild.
     */
    fun scheduleUpdate(animated: Boolean = true) {
        handler.removeCallbacksAndMessages(null)
        if (!animated) {
            updateItems(false)
            return
        }
        handler.post { updateItems(animated) }
    }

    /**
     * Checked in this order; an entry of any other class is shown with the cart item layout.
     */
    override fun getItemViewType(position: Int) = when {
        items[position] is CartItem -> VIEW_TYPE_ITEM
        items[position] is SpecialOfferItem -> VIEW_TYPE_FREE_OFFER
        items[position] is SpecialOffer -> VIEW_TYPE_PROMO_OFFER
        items[position] is PriceItem -> VIEW_TYPE_PRICE
        else -> VIEW_TYPE_ITEM
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // At most one price footer is kept in the recycled pool, matching the single price row per
        // list.
        recyclerView.recycledViewPool.setMaxRecycledViews(VIEW_TYPE_PRICE, 1)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The casts depend on getItemViewType and onCreateViewHolder pairing each row class with
        // its holder class.
        if (item is CartItem) {
            (holder as CartItemViewHolder).bind(item, listener)
        } else if (item is SpecialOfferItem) {
            (holder as FreeItemViewHolder).bind(item.specialOffer)
        } else if (item is SpecialOffer) {
            (holder as PromoOfferViewHolder).bind(item)
        } else if (item is PriceItem) {
            (holder as PriceViewHolder).refresh()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_PRICE -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_basket_price, parent, false)
                PriceViewHolder(v)
            }
            VIEW_TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_basket, parent, false)
                CartItemViewHolder(view)
            }
            VIEW_TYPE_FREE_OFFER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_basket_free_item, parent, false)
                FreeItemViewHolder(view)
            }
            VIEW_TYPE_PROMO_OFFER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_basket_promo_offer, parent, false)
                PromoOfferViewHolder(view)
            }
            else -> throw IllegalArgumentException("viewType = $viewType not support!")
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
        handler.removeCallbacksAndMessages(null)
    }

    override fun getItemCount() = items.size

    inner class PriceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The root view of the price layout must be a BasketFooterView, or this cast throws.
         */
        private val footer: BasketFooterView = itemView as BasketFooterView

        init {
            // The footer is wired to the basket and listeners once per holder; each later bind
            // only calls refresh.
            footer.bind(basket, listener, specialOfferManager, basketListener)
        }

        fun refresh() {
            footer.refresh()
        }
    }

    inner class FreeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set by bind; clicks before the first bind are ignored.
         */
        private var offer: SpecialOffer? = null

        private val iconView: BaseImageView = itemView.findViewById(R.id.offer_free_icon)
        private val textView: BaseTextView = itemView.findViewById(R.id.offer_free_text)

        init {
            itemView.setBackgroundColor(itemView.context.getAccentColor())
            textView.setTextColor(itemView.context.resolveThemeColor(R.attr.colorButtonText))
            iconView.setImageColor(itemView.context.resolveThemeColor(R.attr.colorButtonText))
            itemView.setOnClickListener {
                val offer = offer ?: return@setOnClickListener
                // Choosing a free item needs a BaseActivity; with any other context the click does
                // nothing.
                val activity = itemView.context as? BaseActivity ?: return@setOnClickListener
                specialOfferManager.selectFreeItem(activity, offer, false)
            }
        }

        fun bind(offer: SpecialOffer) {
            this.offer = offer
        }
    }

    inner class PromoOfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var offer: SpecialOffer? = null
        private val iconDiscount: BaseImageView = itemView.findViewById(R.id.offer_promo_icon_discount)
        private val iconItem: BaseImageView = itemView.findViewById(R.id.offer_promo_icon_item)
        private val promoText: BaseTextView = itemView.findViewById(R.id.offer_promo_text)
        private val deleteButton: View = itemView.findViewById(R.id.basket_item_delete)
        private val infoButton: View = itemView.findViewById(R.id.offer_promo_info)

        init {
            itemView.setBackgroundColor(itemView.context.getAccentColor())

            infoButton.setOnClickListener {
                val offer = offer ?: return@setOnClickListener
                showInfo(offer)
            }
            deleteButton.setOnClickListener {
                val offer = offer ?: return@setOnClickListener
                confirmDelete(offer)
            }
        }

        private fun confirmDelete(offer: SpecialOffer) {
            itemView.context.showDialog(
                String.format(ResourceUtils.getString(R.string.special_offer_delete), offer.name ?: "")
            ) {
                addOkButton {
                    // Only the basket changes here; the row stays until the list is rebuilt
                    // through updateItems.
                    basket.removeOffer(offer)
                }
                addCancelButton {  }
            }
        }

        private fun showInfo(offer: SpecialOffer) {
            itemView.context.showDialog(specialOfferManager.describeOffer(offer)) {
                gravity = Gravity.START
                addOkButton {  }
            }
        }

        fun bind(offer: SpecialOffer) {
            this.offer = offer
            // Exactly one of the two icons is visible, and the label falls back to the promo code
            // when the name is null.
            iconItem.setVisible(offer.isFreeItemType)
            iconDiscount.setVisible(!offer.isFreeItemType)
            promoText.text = offer.name ?: offer.promoCode
        }
    }

    companion object {
        /**
         * View type ids; getItemViewType and onCreateViewHolder must agree on them, and PRICE is
         * also the id capped in the recycled pool.
         */
        private const val VIEW_TYPE_PRICE = 0
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_FREE_OFFER = 2
        private const val VIEW_TYPE_PROMO_OFFER = 3
    }
}
