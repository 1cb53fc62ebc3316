/*
 * Renders one cart line in a RecyclerView: image, name, weight, special offers, count, cost or
 * present label, chosen modifiers and restriction notes. bind stores the CartItem and listener and
 * then runs the private bind steps, which all read that stored item. Counter, delete and row
 * clicks forward the stored item to the listener. Cost changes are animated only when the holder
 * is rebound to the same parameter or when the counter changes.
 */
package app.cart.ui

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import app.android.ext.ResourceUtils
import app.android.ext.bindChildView
import app.android.ext.setGone
import app.android.ext.setTextStyle
import app.android.ext.setVisible
import app.android.ext.setVisibleOrGone
import app.geo.ShapeFactory
import app.order.SpecialOfferManager
import app.prefs.SettingsPreferences
import app.ui.widget.InputCallbacks
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.cart.CartSpecialOffer
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.presentation.base.view.CounterView
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import com.foodsoul.presentation.base.view.costView.CostTextView
import presentation.cost.CostAnimator

import ru.foodsoul.c7802.R

class CartItemViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Replaced on every bind, and read lazily inside click callbacks so they always reach the
     * latest listener.
     */
    var listener: CartItemListener? = null
        private set
    /**
     * The init callbacks read this, so no click or counter event may arrive before the first bind,
     * or the lateinit access throws.
     */
    private lateinit var cartItem: CartItem

    private val context: Context = itemView.context
    /**
     * Kept so a later bindCost can cancel an unfinished animation before starting another on the
     * same cost view.
     */
    private var animator: ValueAnimator? = null

    private val image: WebImageView by itemView.bindChildView(R.id.basket_item_image)
    private val nameView: TextView by itemView.bindChildView(R.id.basket_item_name)
    private val weightView: TextView by itemView.bindChildView(R.id.basket_item_weight)
    private val modifierTitleView: TextView by itemView.bindChildView(R.id.basket_item_modifier_title)
    private val modifierNameView: TextView by itemView.bindChildView(R.id.history_details_modifier_name)
    private val counter: CounterView by itemView.bindChildView(R.id.basket_item_count)
    private val deleteButton: View by itemView.bindChildView(R.id.basket_item_delete)
    private val cost: CostTextView by itemView.bindChildView(R.id.basket_item_cost)
    private val costContainer: View by itemView.bindChildView(R.id.basket_item_cost_container)
    private val freeView : TextView by itemView.bindChildView(R.id.basket_item_free)
    private val notesContainer: ViewGroup by itemView.bindChildView(R.id.basket_item_notes)
    private val salesView : TextView by itemView.bindChildView(R.id.history_details_sales)

    init{

        // After notifying the listener, cost and count are re-read from cartItem, so they show any
        // change the listener made to that same object. Cost is always animated here.
        counter.setListener(object: CounterView.Listener{
            override fun onIncrement() {
                listener?.onIncrement(cartItem)
                bindCost(true)
                bindCount()
            }

            override fun onDecrement() {
                listener?.onDecrement(cartItem)
                bindCost(true)
                bindCount()
            }

        })

        deleteButton.setOnClickListener{
            onDeleteClicked(it)
        }

        // Opens modifier editing only for paid items that have at least one category modifier.
        itemView.setOnClickListener {
            if (!cartItem.isFreeItem && !cartItem.chosenParameter.categoryModifiers.isNullOrEmpty()) {
                listener?.onModifiersRequested(cartItem)
            }
        }

        val imageViewBackground = ShapeFactory.createBackground(context)
        image.apply {
            background = imageViewBackground
        }

    }


    private fun bindSpecialOffers(){

        // Offers flagged showInOldPrice are left out of this text. Offers whose description is
        // null add nothing.
        val sales: List<CartSpecialOffer> = cartItem.chosenParameter.specialOffers.filter { !it.showInOldPrice }
        if(sales.isEmpty()) salesView.setGone()
        else {
            salesView.setVisible()

            val sb = StringBuilder()
            sales.forEachIndexed { index, sale ->
                val describe = SpecialOfferManager.describeCartOffer(offer = sale, cartItemCount = cartItem.count)
                if(describe != null) {
                    sb.append(describe)
                    if (index < sales.lastIndex) {
                        sb.append("\n")
                    }
                }
            }
            salesView.text = sb
        }
    }

    private fun addSpacer(viewGroup: ViewGroup) {
        val spacer = View(context)
        // A 1 px wide spacer whose height is the padding_little dimension, separating the notes
        // from the content above.
        spacer.layoutParams = ViewGroup.LayoutParams(1, context.resources.getDimensionPixelSize(R.dimen.padding_little))
        viewGroup.addView(spacer)
    }

    private fun createNoteText(text: String): TextView = BaseTextView(context).apply {
        setTextStyle(R.style.TextView_Regular_MainColorText_10)
        this.text = text
    }

    private fun createNoteRow(@StringRes textId: Int): TextView = createNoteText(ResourceUtils.getString(textId))

    /**
     * Free items hide the counter and show the delete button instead, and paid items do the
     * reverse.
     */
    private fun bindCost(animate: Boolean) {
        counter.setVisibleOrGone(!cartItem.isFreeItem)
        deleteButton.setVisibleOrGone(cartItem.isFreeItem)

        if (cartItem.isFreeItem) {
            var presentText = ResourceUtils.getString(R.string.present)
            // A count of 3 formats the pieces string with "3", while a single present uses the
            // plain present label.
            if (cartItem.count > 1) {
                presentText = String.format(ResourceUtils.getString(R.string.general_present_pieces), cartItem.count.toString())
            }
            freeView.text = presentText
            freeView.setVisible()
            costContainer.setGone()
        } else {
            freeView.setGone()
            costContainer.setVisible()

            // Cancelling first stops an older animation from still writing values into the cost
            // view.
            animator?.cancel()
            val price = cartItem.chosenParameter.getCalculatedPrice()
            // The full price takes the quantity and the cart's modifiersMultiplier, while price is
            // computed without the count.
            val priceFull = cartItem.chosenParameter.getCalculatedPriceFull(
                quantity = cartItem.count,
                modifiersMultiplier = cartItem.cartSettings.modifiersMultiplier,
            )

            if (animate) {
                animator = CostAnimator.animateCost(cost, price, priceFull, cartItem)
            } else {
                cost.setValues(price, cartItem.count, priceFull)
            }
        }
    }

    private fun bindModifiers() {
        // Modifiers from all categories are flattened, with a null list treated as empty, and only
        // those with count above 0 are kept. Numbering passed to modifierDescription starts at 1.
        val modifiers: List<Modifier>? = cartItem.chosenParameter.categoryModifiers
            ?.flatMap { it.modifiers ?: emptyList() }
            ?.filter {it.count  > 0  }


        if (modifiers.isNullOrEmpty()) {
            modifierTitleView.setGone()
            modifierNameView.setGone()
        } else {
            modifierTitleView.setVisible()
            modifierNameView.setVisible()


            val sb = StringBuilder()
            modifiers.forEachIndexed { index, modifier ->
                sb.append(modifier.modifierDescription(index + 1))
                if(index < modifiers.lastIndex){
                    sb.append("\n")
                }
            }

            modifierNameView.text = sb
        }
    }


    private fun bindNotes() {
        val cartSettings = cartItem.cartSettings
        // Clearing comes first because the holder is reused, so rows from a previous item must not
        // remain. Free items end with an empty container.
        notesContainer.removeAllViews()

        if (cartItem.isFreeItem) {

            return
        }

        val bonuses = cartItem.bonuses
        // True only when all three cart flags allow the item. For example, minimumSum true and
        // discount false gives a header row plus the discount row.
        val hasAnyAvailable = cartSettings.minimumSum && cartSettings.discount && cartSettings.freeDelivery
        // Null bonuses raise no issue, since null == false is false. Bonus issues also count only
        // while bonuses are enabled in settings.
        val hasBonusesIssues = (bonuses?.accrual == false && SettingsPreferences.instance.isBonusesEnabled) || (bonuses?.withdraw == false && SettingsPreferences.instance.isBonusesEnabled)
        if (hasAnyAvailable && !hasBonusesIssues)
            return

        addSpacer(notesContainer)

        notesContainer.addView(createNoteRow(R.string.basket_item_node))
        if (!cartSettings.minimumSum) notesContainer.addView(createNoteRow(R.string.basket_item_minimum_sum))
        if (!cartSettings.discount) notesContainer.addView(createNoteRow(R.string.basket_item_discount))
        if (!cartSettings.freeDelivery) notesContainer.addView(createNoteRow(R.string.basket_item_free_delivery))



        if (bonuses?.accrual == false && SettingsPreferences.instance.isBonusesEnabled) notesContainer.addView(createNoteRow(R.string.basket_item_no_bonus_accrual))
        if (bonuses?.withdraw == false && SettingsPreferences.instance.isBonusesEnabled) notesContainer.addView(createNoteRow(R.string.basket_item_no_bonus_withdraw))



    }

    fun bind(cartItem : CartItem, listener : CartItemListener){
        // Animation is used only when this holder already showed an item with the same
        // parameterId. A first bind, or recycling to another parameter, draws the cost without
        // animation.
        val animated = this::cartItem.isInitialized && this.cartItem.parameterId == cartItem.parameterId

        // Stored before the bind steps below, because each of them reads this.cartItem rather than
        // the argument.
        this.cartItem = cartItem
        this.listener = listener


        image.load(cartItem.image, false, roundToOval = true)
        nameView.text = cartItem.name
        weightView.text = cartItem.chosenParameter.fullDescription
        bindSpecialOffers()
        bindCount()
        bindCost(animated)
        bindModifiers()
        bindNotes()
    }

    private fun onDeleteClicked(v: View){
        this.listener?.onDeleteClick(cartItem)
    }

    private fun bindCount(){
        counter.setCount(cartItem.count)
    }

    /**
     * Each callback receives the CartItem currently bound to this holder.
     */
    interface CartItemListener{
        fun onDeleteClick(cartItem: CartItem)
        fun onDecrement(cartItem: CartItem)
        fun onIncrement(cartItem: CartItem)
        fun onPromoProgress(promoName : String, progress: InputCallbacks)
        fun onModifiersRequested(cartItem: CartItem)
    }
}
