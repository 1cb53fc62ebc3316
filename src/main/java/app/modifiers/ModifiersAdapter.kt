/*
 * The RecyclerView adapter of the modifiers screen. refresh rebuilds the row list from
 * food.chosenParameter, diffs it against the old list and dispatches the changes. Each tap or
 * counter press changes Modifier.count through choose or remove. Both then go through changed,
 * which refreshes the rows, so the header price and the macros are recalculated, and calls
 * onChanged. The holders read food directly, so every bind shows the current choices.
 */
package app.modifiers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.dpToPxInt
import app.android.ext.formatPriceWithCurrency
import app.android.ext.setVisibleOrGone
import app.diff.DiffCallback
import app.order.ModifierLimits
import app.pricing.PriceCalculator
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.presentation.base.view.CounterView
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import com.foodsoul.presentation.feature.modifiers.view.HeaderMacrosView
import diff.DiffItem
import ru.foodsoul.c7802.R

/**
 * The rows of the modifiers screen for [food]: its header with the price, its description, one row per
 * modifier group (a tap chooses a modifier within the group's limit) and its nutrition. [onChanged] runs
 * after each choice.
 */
class ModifiersAdapter(
    private val food: Food,
    private val onChanged: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The rows the adapter shows now; refresh is the only place that replaces them.
     */
    private val items = mutableListOf<DiffItem>()

    /** Builds the rows again from the food and its choices. */
    fun refresh() {
        val parameter = food.chosenParameter
        // The fixed rows use constant negative ids, so the diff treats them as the same rows on
        // every refresh.
        val rows = mutableListOf<DiffItem>(CategoryModifierHeader(HEADER_ID, true))
        if (!food.description.isNullOrEmpty()) rows.add(CategoryModifierDescription(DESCRIPTION_ID))
        parameter.categoryModifiers.orEmpty().forEach { rows.add(CategoryModifierItem(it)) }
        // The spacer, the nutrition title and the macros are added only when the chosen parameter
        // has calories.
        if (parameter.calories != null) {
            rows.add(CategoryModifierEmpty(EMPTY_ID))
            rows.add(CategoryMacrosTitle(MACROS_TITLE_ID))
            rows.add(CategoryMacros(MACROS_ID))
        }
        // items is copied before the diff because it is cleared and refilled before the updates
        // are dispatched.
        val diff = DiffUtil.calculateDiff(DiffCallback(items.toList(), rows))
        items.clear()
        items.addAll(rows)
        diff.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is CategoryModifierHeader -> TYPE_HEADER
        is CategoryModifierDescription -> TYPE_DESCRIPTION
        is CategoryModifierItem -> TYPE_GROUP
        is CategoryMacrosTitle -> TYPE_MACROS_TITLE
        is CategoryMacros -> TYPE_MACROS
        else -> TYPE_EMPTY
    }

    /**
     * The description, nutrition-title and spacer types all fall to the padded TextHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> HeaderHolder(inflater.inflate(R.layout.list_item_modifiers_header, parent, false))
            TYPE_GROUP -> GroupHolder(inflater.inflate(R.layout.list_item_modifier_group, parent, false))
            TYPE_MACROS -> MacrosHolder(HeaderMacrosView(parent.context))
            else -> TextHolder(BaseTextView(parent.context).apply {
                val padding = context.dpToPxInt(TEXT_PADDING_DP)
                setPadding(padding, padding, padding, padding)
            })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The spacer binds null text, so it shows only as an empty padded row.
        when (val item = items[position]) {
            is CategoryModifierHeader -> (holder as HeaderHolder).bind()
            is CategoryModifierDescription -> (holder as TextHolder).bind(food.description)
            is CategoryModifierItem -> (holder as GroupHolder).bind(item.categoryModifiers)
            is CategoryMacrosTitle -> (holder as TextHolder).bind(holder.itemView.context.getString(R.string.menu_food_macros))
            is CategoryMacros -> (holder as MacrosHolder).bind()
            else -> (holder as TextHolder).bind(null)
        }
    }

    /** Chooses [modifier] of [group] once more, or alone when the group allows one modifier. */
    private fun choose(group: CategoryModifiers, modifier: Modifier) {
        // Counts are changed in place on the group's Modifier objects, which the price and macros
        // calculations then read.
        val modifiers = group.modifiers.orEmpty()
        val maxCount = ModifierLimits.getMaxCount(group)
        // A one-choice group works like radio buttons. Tapping the chosen modifier again clears
        // it, unless the group is required. For example, with A at 1 in an optional group, a tap
        // on A sets all counts to 0; in a required group A goes back to 1.
        if (maxCount == 1) {
            val chosen = modifier.count == 0 || group.isRequired
            modifiers.forEach { it.count = 0 }
            if (chosen) modifier.count = 1
        } else if (modifiers.sumOf { it.count } < maxCount) {
            modifier.count++
        } else {
            return
        }
        changed()
    }

    private fun remove(modifier: Modifier) {
        // Removing from 0 does nothing and does not refresh.
        if (modifier.count == 0) return
        modifier.count--
        changed()
    }

    private fun changed() {
        // The rows are rebuilt before the listener runs, so the header price already matches when
        // onChanged fires.
        refresh()
        onChanged()
    }

    private inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val imageView: WebImageView = view.findViewById(R.id.modifiers_image)
        private val nameView: TextView = view.findViewById(R.id.modifiers_name)
        private val parameterView: TextView = view.findViewById(R.id.modifiers_parameter)
        private val priceView: TextView = view.findViewById(R.id.modifiers_price)

        fun bind() {
            val parameter = food.chosenParameter
            imageView.loadImage(food.image)
            nameView.text = food.name
            parameterView.text = listOfNotNull(parameter.name, parameter.fullDescription).joinToString(", ")
            priceView.text = PriceCalculator.calculatePrice(food, parameter.categoryModifiers).formatPriceWithCurrency()
        }
    }

    private inner class GroupHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: TextView = view.findViewById(R.id.modifier_group_title)
        private val hintView: TextView = view.findViewById(R.id.modifier_group_hint)
        private val container: LinearLayout = view.findViewById(R.id.modifier_group_items)

        fun bind(group: CategoryModifiers) {
            val context = itemView.context
            val maxCount = ModifierLimits.getMaxCount(group)
            titleView.text = group.name
            // Required takes precedence over the limit text; maxCount of Int.MAX_VALUE means no
            // limit, so no hint is shown and the hint view is hidden.
            hintView.text = when {
                group.isRequired -> context.getString(R.string.modifiers_group_required)
                maxCount != Int.MAX_VALUE -> context.getString(R.string.modifiers_group_limit, maxCount)
                else -> null
            }
            hintView.setVisibleOrGone(!hintView.text.isNullOrEmpty())
            // Holders are recycled, so the modifier rows from the previous group are removed
            // before new ones are inflated.
            container.removeAllViews()
            group.modifiers.orEmpty().forEach { modifier ->
                val row = LayoutInflater.from(context).inflate(R.layout.list_item_modifier, container, false)
                bindModifier(row, group, modifier, maxCount == 1)
                container.addView(row)
            }
        }

        private fun bindModifier(row: View, group: CategoryModifiers, modifier: Modifier, single: Boolean) {
            val cost = modifier.getCalculatedPrice(food.chosenParameter)
            row.findViewById<TextView>(R.id.modifier_name).text = modifier.name
            row.findViewById<TextView>(R.id.modifier_price).apply {
                text = context.getString(R.string.modifiers_price, cost.formatPriceWithCurrency())
                // A modifier that costs nothing shows no price.
                setVisibleOrGone(cost > 0)
            }
            row.findViewById<TextView>(R.id.modifier_check).apply {
                text = if (modifier.count > 0) CHECKED else UNCHECKED
                // One-choice groups show a check mark; groups with several choices use the counter
                // instead.
                setVisibleOrGone(single)
            }
            row.findViewById<CounterView>(R.id.modifier_counter).apply {
                // The counter appears only after the first unit is chosen, and that first unit
                // comes from the row tap below.
                setVisibleOrGone(!single && modifier.count > 0)
                setCount(modifier.count)
                setListener(object : CounterView.Listener {
                    override fun onIncrement() = choose(group, modifier)

                    override fun onDecrement() = remove(modifier)
                })
            }
            row.isSelected = modifier.count > 0
            // In groups with several choices the row tap only adds the first unit; later ones come
            // from the counter.
            row.setOnClickListener { if (single || modifier.count == 0) choose(group, modifier) }
        }
    }

    private inner class MacrosHolder(private val view: HeaderMacrosView) : RecyclerView.ViewHolder(view) {

        fun bind() = view.bind(PriceCalculator.calculateMacros(food, food.chosenParameter.categoryModifiers))
    }

    private class TextHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(text: String?) {
            (itemView as TextView).text = text
        }
    }

    private companion object {
        const val HEADER_ID = -1
        const val DESCRIPTION_ID = -2
        const val EMPTY_ID = -3
        const val MACROS_TITLE_ID = -4
        const val MACROS_ID = -5

        const val TYPE_HEADER = 0
        const val TYPE_DESCRIPTION = 1
        const val TYPE_GROUP = 2
        const val TYPE_EMPTY = 3
        const val TYPE_MACROS_TITLE = 4
        const val TYPE_MACROS = 5

        const val TEXT_PADDING_DP = 16
        /**
         * The two marks shown for chosen and not-chosen modifiers in one-choice groups.
         */
        const val CHECKED = "\u25C9"
        const val UNCHECKED = "\u25CB"
    }
}
