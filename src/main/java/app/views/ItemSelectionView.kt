/*
 * Lets the user spread at most maxItems picks over a list of cart items. setItems replaces the
 * items, resets all counts and builds one row with a counter per item. Each counter tap goes
 * through change, which keeps the counts keyed by parameterId. At the cap, change refuses an
 * increase and calls clickListener; otherwise it stores the new count and calls changeListener.
 * chosenItems reads the counts back as copies of the items that carry their counts.
 */
package app.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.android.ext.formatPriceWithCurrency
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.presentation.base.view.CounterView
import com.foodsoul.presentation.base.view.WebImageView
import ru.foodsoul.c7802.R

/**
 * The choice of free items of a special offer: one row per item with its count; at most [maxItems] in
 * all. [changeListener] hears each change; [clickListener] hears a tap on an item when no more can be chosen.
 */
class ItemSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The cap applies to the sum of all counts, not to each item.
     */
    var maxItems: Int = 1
    var changeListener: (() -> Unit)? = null
    var clickListener: (() -> Unit)? = null

    private val items = mutableListOf<CartItem>()
    /**
     * Keyed by parameterId, so two items with the same parameterId share one count.
     */
    private val counts = mutableMapOf<Int, Int>()

    /** The chosen items, each with its chosen count. */
    val chosenItems: List<CartItem>
        get() = items.filter { (counts[it.parameterId] ?: 0) > 0 }
            .map { item -> item.clone().also { it.count = counts[item.parameterId] ?: 0 } }

    init {
        orientation = VERTICAL
    }

    fun setItems(items: List<CartItem>) {
        this.items.clear()
        this.items.addAll(items)
        // Counts are reset so that a new list starts with nothing chosen.
        counts.clear()
        removeAllViews()
        items.forEach { addView(createRow(it)) }
    }

    private fun createRow(item: CartItem) =
        LayoutInflater.from(context).inflate(R.layout.list_item_free_item, this, false).apply {
            findViewById<WebImageView>(R.id.free_item_image).loadImage(item.image)
            findViewById<TextView>(R.id.free_item_name).text = item.name
            findViewById<TextView>(R.id.free_item_price).text =
                item.chosenParameter.getCalculatedPrice().formatPriceWithCurrency()
            val counter = findViewById<CounterView>(R.id.free_item_count)
            counter.setCount(0)
            counter.setListener(object : CounterView.Listener {
                override fun onIncrement() {
                    change(item, 1)
                    // The counter is set from the stored count, not from its own, so a refused
                    // increase leaves the shown number unchanged.
                    counter.setCount(counts[item.parameterId] ?: 0)
                }

                override fun onDecrement() {
                    change(item, -1)
                    counter.setCount(counts[item.parameterId] ?: 0)
                }
            })
            // A tap on the row is passed on as a click on the counter's child at index 2, if that
            // child exists.
            setOnClickListener { counter.getChildAt(2)?.performClick() }
        }

    private fun change(item: CartItem, delta: Int) {
        val count = counts[item.parameterId] ?: 0
        // Only increases are checked, against the total. With maxItems 2 and counts {5: 1, 7: 1},
        // the sum 2 is at least 2, so a third pick is refused and clickListener runs. Decreases
        // always pass.
        if (delta > 0 && counts.values.sum() >= maxItems) {
            clickListener?.invoke()
            return
        }
        // The count never drops below zero. Decrementing an unchosen item stores 0 and still calls
        // changeListener.
        counts[item.parameterId] = (count + delta).coerceAtLeast(0)
        changeListener?.invoke()
    }
}
