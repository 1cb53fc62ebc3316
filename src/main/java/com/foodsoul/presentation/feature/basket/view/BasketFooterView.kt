/*
 * Fills the basket's summary rows from a CartManager. onFinishInflate looks up the children of the
 * inflated layout, bind stores the basket and wires the promo button, the promo text watcher and
 * the pay-bonuses box, and refresh recomputes every row from the basket's current state. Calls
 * must come in that order: the lateinit fields throw before inflation finishes, and refresh does
 * nothing until bind has stored a basket. The pay-bonuses box and refresh write to the same basket
 * value, and the listener in bind only writes when the amount really changes, so refresh can tick
 * or untick the box without feeding back into the basket.
 */
package com.foodsoul.presentation.feature.basket.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.android.ext.formatPriceWithCurrency
import app.android.ext.hideKeyboard
import app.android.ext.setVisibleOrGone
import app.basket.CartManager
import app.cart.ui.CartItemViewHolder
import app.order.BonusCalculator
import app.order.CartDiscount
import app.order.SpecialOfferManager
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import app.ui.widget.InputCallbacks
import presentation.cost.CostAnimator
import presentation.cost.CostView
import ru.foodsoul.c7802.R

/**
 * The foot of the basket list (root of res/layout/list_item_basket_price): the promo code field, the sum
 * of the items, the discount, the delivery, the bonuses to accrue or to pay and the total.
 */
class BasketFooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Hears whether the promo code field holds a code not yet applied. */
    interface BasketFooterListener {
        /**
         * Called after every edit of the promo field, with false once it is empty or only
         * whitespace.
         */
        fun onNotEmptyChanged(isNotEmpty: Boolean)
    }

    private lateinit var promoField: EditText
    private lateinit var promoButton: View
    private lateinit var promoProgress: View
    private lateinit var itemsView: TextView
    private lateinit var discountRow: View
    private lateinit var discountView: TextView
    private lateinit var deliveryRow: View
    private lateinit var deliveryView: TextView
    private lateinit var accrualRow: View
    private lateinit var accrualView: TextView
    private lateinit var payBonusesView: CheckBox
    private lateinit var totalView: CostView

    private var basket: CartManager? = null

    /**
     * One shared object is handed with every apply request; whoever receives onPromoProgress calls
     * onConfirm to show the progress and lock the button and onCancel to undo both.
     */
    private val promoCallbacks = object : InputCallbacks {
        override fun onConfirm() {
            promoProgress.setVisibleOrGone(true)
            promoButton.isEnabled = false
        }

        override fun onCancel() {
            promoProgress.setVisibleOrGone(false)
            promoButton.isEnabled = true
        }
    }

    /**
     * All lateinit fields are assigned here; bind or refresh before this point throws
     * UninitializedPropertyAccessException.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        promoField = findViewById(R.id.basket_promo_field)
        promoButton = findViewById(R.id.basket_promo_apply)
        promoProgress = findViewById(R.id.basket_promo_progress)
        itemsView = findViewById(R.id.basket_footer_items)
        discountRow = findViewById(R.id.basket_footer_discount_row)
        discountView = findViewById(R.id.basket_footer_discount)
        deliveryRow = findViewById(R.id.basket_footer_delivery_row)
        deliveryView = findViewById(R.id.basket_footer_delivery)
        accrualRow = findViewById(R.id.basket_footer_accrual_row)
        accrualView = findViewById(R.id.basket_footer_accrual)
        payBonusesView = findViewById(R.id.basket_footer_pay_bonuses)
        totalView = findViewById(R.id.basket_footer_total)
    }

    fun bind(
        basket: CartManager,
        listener: CartItemViewHolder.CartItemListener,
        specialOfferManager: SpecialOfferManager,
        basketListener: BasketFooterListener
    ) {
        this.basket = basket
        promoButton.setOnClickListener {
            // A code of only spaces trims to empty and sends no request; the keyboard is hidden
            // only when a request is made.
            val code = promoField.text?.toString()?.trim().orEmpty()
            if (code.isEmpty()) return@setOnClickListener
            promoField.hideKeyboard()
            listener.onPromoProgress(code, promoCallbacks)
        }
        promoField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // Also fires when refresh clears the field after a code is applied, which reports
            // false.
            override fun afterTextChanged(s: Editable?) = basketListener.onNotEmptyChanged(!s.isNullOrBlank())
        })
        payBonusesView.setOnCheckedChangeListener { _, checked ->
            val bonuses = if (checked) BonusCalculator.getUsableBonuses(basket) else 0.0
            // The equality check keeps refresh's programmatic isChecked update from writing back:
            // after refresh, a ticked box already pays usable and an unticked one pays 0, so both
            // come out equal and nothing is set.
            if (bonuses != basket.bonusesToPay) basket.setBonusesToPay(bonuses, true)
        }
    }

    /** Shows the sums of the basket as it is now. */
    fun refresh() {
        // Before bind there is no basket and every row keeps its previous text.
        val basket = basket ?: return

        val code = promoField.text?.toString()?.trim().orEmpty()
        // The typed code is cleared once the basket holds it, so the field only ever shows a code
        // not yet applied.
        if (code.isNotEmpty() && basket.hasPromoCode(code)) promoField.setText("")

        val usable = BonusCalculator.getUsableBonuses(basket)
        // ticked, the box pays what the rules allow now, up or down
        if (basket.bonusesToPay > 0) basket.setBonusesToPay(usable, false)
        // Read after the adjustment above, so delivery, accrual, the box and the total below all
        // use the same amount.
        val bonusesToPay = basket.bonusesToPay
        itemsView.text = BonusCalculator.sumItems(basket).formatPriceWithCurrency()

        val discount = CartDiscount.calculateBasketDiscount(basket)
        // The amount is shown with a leading minus sign; the row shows only for a discount above
        // zero.
        discountView.text = "\u2212" + discount.formatPriceWithCurrency()
        discountRow.setVisibleOrGone(discount > 0)

        deliveryView.text = BonusCalculator.getDeliveryFee(basket, bonusesToPay).formatPriceWithCurrency()
        // The fee is still computed during pickup; the row is just hidden.
        deliveryRow.setVisibleOrGone(!LocationPrefs.isPickupSelected)

        val bonusesEnabled = SettingsPreferences.isBonusesEnabled
        accrualView.text = BonusCalculator.getAccrualBonuses(basket, bonusesToPay).formatPriceWithCurrency()
        accrualRow.setVisibleOrGone(bonusesEnabled)

        payBonusesView.text = context.getString(R.string.basket_footer_pay_bonuses, usable.formatPriceWithCurrency())
        // Shown only when bonuses are enabled, the client is logged in and there is something to
        // pay or already being paid.
        payBonusesView.setVisibleOrGone(bonusesEnabled && UserPreferences.isLoggedIn && (usable > 0 || bonusesToPay > 0))
        // Fires the checked listener from bind; see its equality check.
        payBonusesView.isChecked = bonusesToPay > 0

        // The total goes through CostAnimator with the view rather than being set as text here.
        CostAnimator.updateCost(totalView, BonusCalculator.getTotalPrice(basket, bonusesToPay))
    }
}
