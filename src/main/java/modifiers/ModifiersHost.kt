/*
 * Builds a working Food from the fragment arguments, lets the user pick modifiers and a quantity,
 * and writes the result to the basket when the button is pressed. onCreate fixes which Food is
 * used: a clone of the passed food when adding, or one rebuilt from the basket line when editing.
 * Whether cartItem is null tells the two modes apart in every later step. The adapter and the
 * counter both change that Food and then call bindPrice, which redraws the count and the button's
 * price label. The add step first checks each modifier group's minimum and stops with a dialog
 * when one falls short.
 */
package modifiers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.formatPriceWithCurrency
import app.android.ext.router
import app.android.ext.showMessageDialog
import app.modifiers.ModifiersAdapter
import app.pricing.PriceCalculator
import base.BaseFragment
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.presentation.base.view.CounterView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import ru.foodsoul.c7802.R

/**
 * The modifiers screen: the modifier groups of a food (or of a basket line being changed), the quantity
 * and the price; its button puts the food with the chosen modifiers into the basket, or the changes into
 * the line.
 */
class ModifiersHost : BaseFragment() {

    private lateinit var food: Food
    private var cartItem: CartItem? = null
    private lateinit var adapter: ModifiersAdapter
    private lateinit var addButton: Button
    private lateinit var countView: CounterView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // as? yields null when the basket-line key is absent, which selects the new-food path.
        val item = args.getSerializable(KEY_CART_ITEM) as? CartItem
        cartItem = item
        // When editing, the line's chosen parameter becomes the food's only parameter, and the
        // quantity starts at the line's count.
        food = if (item != null) {
            Food(
                id = item.foodId,
                categoryId = item.categoryId,
                name = item.name,
                image = item.image,
                cartSettings = item.cartSettings,
                bonuses = item.bonuses,
                parameters = listOf(item.chosenParameter.cloneDeep())
            ).also { it.modifierCount = item.count }
        } else {
            (args.getSerializable(KEY_FOOD) as Food).clone().also {
                // A new food always starts at quantity 1, whatever value the passed food carried.
                it.modifierCount = 1
                it.clearParameterCount()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_modifiers, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<FSToolbar>(R.id.modifiers_toolbar)
        setToolbar(toolbar)
        toolbar.setTitle(food.name)

        // bindPrice reads countView and addButton, so the adapter's callback must not fire before
        // both are set below. The first refresh and price therefore wait until the end of this
        // method.
        adapter = ModifiersAdapter(food) { bindPrice() }
        view.findViewById<RecyclerView>(R.id.modifiers_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ModifiersHost.adapter
        }
        countView = view.findViewById(R.id.modifiers_count)
        countView.setListener(object : CounterView.Listener {
            override fun onIncrement() = setCount(food.modifierCount + 1)

            override fun onDecrement() = setCount(food.modifierCount - 1)
        })
        addButton = view.findViewById(R.id.modifiers_add)
        addButton.setOnClickListener { onAddClick() }

        adapter.refresh()
        bindPrice()
    }

    private fun setCount(count: Int) {
        // The quantity is clamped to 1..MAX_COUNT. Decrementing at 1 keeps 1, and incrementing at
        // 99 keeps 99.
        food.modifierCount = count.coerceIn(1, MAX_COUNT)
        adapter.refresh()
        bindPrice()
    }

    private fun bindPrice() {
        countView.setCount(food.modifierCount)
        // The price is recomputed on each call from the food and its chosen parameter's modifier
        // groups, then formatted with the currency.
        val price = PriceCalculator.calculatePrice(food, food.chosenParameter.categoryModifiers).formatPriceWithCurrency()
        // Both label strings take the price; the wording depends on whether a basket line is being
        // edited.
        addButton.text = getString(if (cartItem == null) R.string.modifiers_add else R.string.modifiers_save, price)
    }

    private fun onAddClick() {
        // A group needs max(minimumCount, 1 if required else 0) picks, counted as the sum of its
        // modifiers' counts. For example, a required group with minimumCount 0 needs 1, so an
        // empty group is reported. A group with minimumCount 2 and picks 1 + 0 is reported too.
        val missing = food.chosenParameter.categoryModifiers.orEmpty().firstOrNull { group ->
            val needed = maxOf(group.minimumCount, if (group.isRequired) 1 else 0)
            group.modifiers.orEmpty().sumOf { it.count } < needed
        }
        if (missing != null) {
            // Only the first short group is named. Nothing is saved and the screen stays open.
            context.showMessageDialog(getString(R.string.modifiers_choose, missing.name.orEmpty()))
            return
        }

        val item = cartItem
        if (item == null) {
            // For a new food, the parameter count is set to the chosen quantity before the food is
            // handed to the basket.
            food.parameterCount = food.modifierCount
            basket.setFood(food, withSummation = true)
        } else {
            // Editing builds a new CartItem that keeps the line's ids, name, image, bonuses,
            // settings, free flag, offer, creation time and diffId. Only the chosen parameter and
            // the quantity are replaced.
            basket.replaceItem(
                CartItem(
                    item.foodId, item.categoryId, item.name, item.image, item.bonuses, item.cartSettings,
                    food.chosenParameter.cloneDeep(), food.modifierCount, item.isFreeItem, item.offerId,
                    item.timestampCreate, item.diffId
                )
            )
        }
        // Leaves the screen after either kind of save.
        router().exit()
    }

    companion object {
        private const val KEY_FOOD = "food"
        private const val KEY_CART_ITEM = "cart_item"
        private const val MAX_COUNT = 99

        /** The screen for adding [food] with modifiers to the basket. */
        fun newFoodInstance(food: Food): ModifiersHost = ModifiersHost().apply {
            arguments = Bundle().apply { putSerializable(KEY_FOOD, food) }
        }

        /** The screen for changing the modifiers and count of the basket line [cartItem]. */
        fun newCartItemInstance(cartItem: CartItem): ModifiersHost = ModifiersHost().apply {
            // Each factory sets only one of the two keys, and onCreate picks the mode by which key
            // is present.
            arguments = Bundle().apply { putSerializable(KEY_CART_ITEM, cartItem) }
        }
    }
}
