/*
 * Fills one order-history cart item row. Lazily found child views receive the image, name, weight,
 * either the cost or a present label, the modifier list and the discount descriptions. bind sets
 * the basic fields, hides the right container and notes, then runs showOfferPrice, showModifiers
 * and showSpecialOffers. Each show helper sets its views visible or gone in both branches, so
 * their visibility always matches the current item.
 */
package order.history.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.android.ext.ResourceUtils
import app.android.ext.setGone
import app.android.ext.setInvisible
import app.android.ext.setVisible
import app.order.SpecialOfferManager
import com.foodsoul.data.dto.history.CartOrderItem
import com.foodsoul.data.dto.specialOffers.SpecialOfferTypeParser
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.costView.CostTextView
import ru.foodsoul.c7802.R

class BasketItemViewHolder(itemView: View) {

    /**
     * Each view is looked up with findViewById on its first access only, and that view is reused
     * for later binds.
     */
    private val itemImage by lazy { itemView.findViewById<WebImageView>(R.id.basket_item_image) }
    private val itemName by lazy { itemView.findViewById<TextView>(R.id.basket_item_name) }
    private val itemWeight by lazy { itemView.findViewById<TextView>(R.id.basket_item_weight) }
    private val itemModifierTitle by lazy { itemView.findViewById<TextView>(R.id.basket_item_modifier_title) }
    private val itemModifierName by lazy { itemView.findViewById<TextView>(R.id.history_details_modifier_name) }
    private val itemSales by lazy { itemView.findViewById<TextView>(R.id.history_details_sales) }
    private val itemRightContainer by lazy { itemView.findViewById<FrameLayout>(R.id.basket_item_right_container) }
    private val itemCost by lazy { itemView.findViewById<CostTextView>(R.id.basket_item_cost) }
    private val itemCostContainer by lazy { itemView.findViewById<View>(R.id.basket_item_cost_container) }
    private val itemFree by lazy { itemView.findViewById<TextView>(R.id.basket_item_free) }
    private val itemNotes by lazy { itemView.findViewById<ViewGroup>(R.id.basket_item_notes) }

    /**
     * Title and list are shown or hidden together. Modifiers are numbered from 1 and joined by
     * newlines with none after the last, so two modifiers give description(1), a newline, then
     * description(2).
     */
    private fun showModifiers(item: CartOrderItem) {
        if (!item.modifiers.isNullOrEmpty()) {
            itemModifierTitle.setVisible()
            itemModifierName.setVisible()
            item.modifiers?.let { modifiers ->
                val text = StringBuilder()
                modifiers.forEachIndexed { index, modifier ->
                    text.append(modifier.modifierDescription(index + 1))
                    if (index < modifiers.lastIndex) text.append('\n')
                }
                itemModifierName.text = text
            }
        } else {
            itemModifierTitle.setGone()
            itemModifierName.setGone()
        }
    }

    private fun showSpecialOffers(orderItem: CartOrderItem) {
        // Keep only the discount offers.
        val offers = orderItem.offers?.filter { SpecialOfferTypeParser.isDiscount(it.type) }
        // Show the special offers row only if there are discount offers.
        if (!offers.isNullOrEmpty()) {
            itemSales.setVisible()

            val text = StringBuilder()
            // An offer whose description comes back null adds nothing to the text; the item count
            // is passed into each description.
            offers.forEachIndexed { index, offer ->
                SpecialOfferManager.describe(offer, orderItem.count)?.let {
                    text.append(it)
                    if (index < offers.lastIndex) text.append('\n')
                }
            }
            itemSales.text = text
        } else {
            itemSales.setGone()
        }
    }

    /**
     * Any free-item offer replaces the cost. A count of 1 shows the plain present label, and a
     * count of 3 formats the pieces string with "3". Otherwise the cost container shows the full
     * cost.
     */
    private fun showOfferPrice(orderItem: CartOrderItem) {
        // An item given by a free-item offer shows a present label instead of its cost.
        val hasFreeItemOffers = orderItem.offers?.any { SpecialOfferTypeParser.isFreeItem(it.type) } ?: false
        if (hasFreeItemOffers) {
            var text = ResourceUtils.getString(R.string.present)
            if (orderItem.count > 1) {
                text = String.format(ResourceUtils.getString(R.string.general_present_pieces), orderItem.count.toString())
            }
            itemFree.text = text
            itemFree.setVisible()
            itemCostContainer.setGone()
        } else {
            itemFree.setGone()
            itemCostContainer.setVisible()

            itemCost.setFullCost(orderItem)
        }
    }

    /**
     * A null name leaves the text as it was. The last separator is used and the prefix is trimmed,
     * so "A - B - C" shows "A - B".
     */
    private fun bindName(name: String?) {
        name ?: return
        // Only a " - " separator parts a name from its parameter; a hyphen inside a word ("Coca-Cola") stays
        val index = name.lastIndexOf(" - ")
        if (index != -1 && index < name.length) {
            itemName.text = name.subSequence(0, index).trim()
        } else {
            itemName.text = name
        }
    }

    private fun bindWeight(weight: String?) {
        weight ?: return
        itemWeight.text = weight
    }

    fun bind(orderItem: CartOrderItem) {
        itemImage.loadImage(orderItem.imageUrl, false, useCache = true)
        bindName(orderItem.name)
        // The item description is what fills the weight field; a null description leaves it
        // unchanged.
        bindWeight(orderItem.description)

        // Both are hidden on every bind. The notes stay invisible rather than gone, so they still
        // take layout space.
        itemRightContainer.setGone()
        itemNotes.setInvisible()

        showOfferPrice(orderItem)
        showModifiers(orderItem)
        showSpecialOffers(orderItem)
    }
}
