/*
 * Binds one Food to its views. bind stores the food, the listener and the basket, fills the fixed
 * texts, then calls bindParameters and bindParameter; bindParameter ends in bindCount, so the
 * price, the links and the basket count follow the chosen parameter. Tapping a parameter chip
 * writes the choice into the Food object itself. Every basket action goes to the listener and is
 * followed by bindCount, which reads the count for the chosen parameter back from the basket.
 * setMode has to be called before bind, since the description's visibility is decided only in
 * bind.
 */
package com.foodsoul.presentation.feature.menu.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.android.ext.dpToPxInt
import app.android.ext.formatPriceWithCurrency
import app.android.ext.isEqual
import app.android.ext.setVisibleOrGone
import app.basket.CartManager
import app.pricing.PriceCalculator
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Macros
import com.foodsoul.presentation.base.view.CounterView
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import ru.foodsoul.c7802.R

/**
 * A food of the menu (root of res/layout/list_item_child): image, name, description, labels, the choice of
 * parameter, the price (with the old one under an automatic offer), the favourite star, nutrition and
 * options links, and "Add" or the "− count +" of its basket line.
 */
class FoodItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** What the user does with the food. */
    interface Listener {
        /** Returns true when the food is now a favourite. */
        fun toggleFavorite(id: Int): Boolean
        /**
         * The one toggle the star uses; its return value decides whether the filled star shows.
         */
        fun toggleFavoriteFood(food: Food?): Boolean
        fun showMacros(macros: Macros)
        fun onModifiersRequested(food: Food?)
        fun onFoodRemoved(food: Food?)
        fun onFoodAdded(food: Food?)
    }

    /** Where the view is shown: in a menu section, or in the search results (without description). */
    enum class Mode {
        MENU,
        SEARCH
    }

    private lateinit var imageView: WebImageView
    private lateinit var nameView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var labelsView: TextView
    private lateinit var parametersView: LinearLayout
    private lateinit var priceView: TextView
    private lateinit var oldPriceView: TextView
    private lateinit var favoriteView: TextView
    private lateinit var macrosView: View
    private lateinit var optionsView: View
    private lateinit var addView: View
    private lateinit var counterView: CounterView

    /**
     * SEARCH until setMode is called, and in that mode the description is hidden.
     */
    private var mode = Mode.SEARCH
    private var food: Food? = null
    private var listener: Listener? = null
    /**
     * Read by bindCount; while null the count is taken as 0.
     */
    private var basket: CartManager? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        imageView = findViewById(R.id.food_image)
        nameView = findViewById(R.id.food_name)
        descriptionView = findViewById(R.id.food_description)
        labelsView = findViewById(R.id.food_labels)
        parametersView = findViewById(R.id.food_parameters)
        priceView = findViewById(R.id.food_price)
        oldPriceView = findViewById(R.id.food_old_price)
        favoriteView = findViewById(R.id.food_favorite)
        macrosView = findViewById(R.id.food_macros)
        optionsView = findViewById(R.id.food_options)
        addView = findViewById(R.id.food_add)
        counterView = findViewById(R.id.food_counter)

        // The old price is always drawn struck through.
        oldPriceView.paintFlags = oldPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        favoriteView.setOnClickListener {
            // With no listener nothing changes; the star shows the state the listener returns
            // rather than toggling locally.
            val favorite = listener?.toggleFavoriteFood(food) ?: return@setOnClickListener
            showFavorite(favorite)
        }
        macrosView.setOnClickListener {
            val food = food ?: return@setOnClickListener
            // Macros are computed for the chosen parameter with its modifier categories, so they
            // reflect the chosen modifiers.
            listener?.showMacros(PriceCalculator.calculateMacros(food, food.chosenParameter.categoryModifiers))
        }
        optionsView.setOnClickListener { listener?.onModifiersRequested(food) }
        // A tap on the whole item opens the options only when the chosen parameter has modifier
        // categories; otherwise it does nothing.
        setOnClickListener { if (hasModifiers()) listener?.onModifiersRequested(food) }
        addView.setOnClickListener {
            listener?.onFoodAdded(food)
            // bindCount runs right after the listener, so the Add button and counter change at
            // once only when the listener updated the basket before returning.
            bindCount()
        }
        counterView.setListener(object : CounterView.Listener {
            override fun onIncrement() {
                listener?.onFoodAdded(food)
                bindCount()
            }

            override fun onDecrement() {
                listener?.onFoodRemoved(food)
                bindCount()
            }
        })
    }

    fun setMode(mode: Mode) {
        this.mode = mode
    }

    fun bind(item: Food, listener: Listener, isFavorite: Boolean, basket: CartManager) {
        this.food = item
        this.listener = listener
        this.basket = basket

        imageView.loadImage(item.image)
        nameView.text = item.name
        descriptionView.text = item.description
        // The description shows only in MENU mode and only when it has text.
        descriptionView.setVisibleOrGone(mode == Mode.MENU && !item.description.isNullOrEmpty())
        // Labels without a name are dropped: names "Spicy", null and "Vegan" show as "Spicy ·
        // Vegan". The row's visibility depends only on the label list being non-empty.
        labelsView.text = item.labels.mapNotNull { it.name }.joinToString(" · ")
        labelsView.setVisibleOrGone(item.labels.isNotEmpty())
        showFavorite(isFavorite)
        // Chips first, then price, links and count, all for the same chosen parameter.
        bindParameters()
        bindParameter()
    }

    private fun bindParameters() {
        val food = food ?: return
        val parameters = food.parameters.orEmpty()
        parametersView.removeAllViews()
        // One parameter or none needs no choice, so the row is emptied and hidden.
        parametersView.setVisibleOrGone(parameters.size > 1)
        if (parameters.size < 2) return
        val padding = context.dpToPxInt(PARAMETER_PADDING_DP)
        // One chip per parameter: the chip at chosenParameterPosition is selected at full opacity,
        // and the others are drawn at half opacity.
        parameters.forEachIndexed { index, parameter ->
            val chip = BaseTextView(context)
            chip.text = parameter.name
            chip.setPadding(padding, padding, padding, padding)
            chip.isSelected = index == food.chosenParameterPosition
            chip.alpha = if (chip.isSelected) 1f else UNSELECTED_ALPHA
            chip.setOnClickListener {
                // The choice is kept in the Food itself, so it stays when the view is bound again;
                // then all chips, the price and the count are redrawn.
                food.chosenParameterPosition = index
                bindParameters()
                bindParameter()
            }
            parametersView.addView(chip)
        }
    }

    private fun bindParameter() {
        val parameter = food?.chosenParameter ?: return
        val price = parameter.getCalculatedPrice()
        val oldPrice = parameter.getCalculatedPriceFull(useOriginalPrice = true)
        priceView.text = price.formatPriceWithCurrency()
        oldPriceView.text = oldPrice.formatPriceWithCurrency()
        // The old price is the full price computed from the original price, and it shows only when
        // it differs from the current one: 450 now and 500 before shows both, while 500 and 500
        // shows one.
        oldPriceView.setVisibleOrGone(!price.isEqual(oldPrice))
        // The nutrition link needs calories on the chosen parameter.
        macrosView.setVisibleOrGone(parameter.calories != null)
        optionsView.setVisibleOrGone(hasModifiers())
        bindCount()
    }

    private fun bindCount() {
        val food = food ?: return
        // The count is per parameter, so a food in the basket under another parameter still shows
        // Add for this one.
        val count = basket?.countByParameter(food.chosenParameterId) ?: 0
        counterView.setCount(count)
        // Exactly one of the two controls shows: the counter for a count of 1 or more, Add at 0.
        counterView.setVisibleOrGone(count > 0)
        addView.setVisibleOrGone(count == 0)
    }

    /**
     * False when there is no food or the chosen parameter has no modifier categories.
     */
    private fun hasModifiers(): Boolean = !food?.chosenParameter?.categoryModifiers.isNullOrEmpty()

    private fun showFavorite(favorite: Boolean) {
        favoriteView.text = if (favorite) STAR_FILLED else STAR_EMPTY
        favoriteView.isSelected = favorite
    }

    private companion object {
        const val PARAMETER_PADDING_DP = 6
        const val UNSELECTED_ALPHA = 0.5f
        const val STAR_FILLED = "\u2605"
        const val STAR_EMPTY = "\u2606"
    }
}
