/*
 * Shows the four nutrition values of a Macros as four text rows created in code, each filled
 * through its own format string; bind can be called again and only rewrites the texts.
 */
package com.foodsoul.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import app.android.ext.dpToPxInt
import app.android.ext.formatDecimal
import com.foodsoul.data.dto.foods.Macros
import com.foodsoul.presentation.base.view.base.BaseTextView
import ru.foodsoul.c7802.R

/** Nutrition of a food with its chosen modifiers: proteins, fats, carbohydrates and calories. */
class HeaderMacrosView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Rows are added in declaration order, so proteins come first and calories last.
     */
    private val proteinsView = addRow()
    private val fatsView = addRow()
    private val carbohydratesView = addRow()
    private val caloriesView = addRow()

    init {
        orientation = VERTICAL
        val padding = context.dpToPxInt(PADDING_DP)
        setPadding(padding, padding, padding, padding)
    }

    fun bind(macros: Macros) {
        show(proteinsView, R.string.menu_macros_proteins, macros.proteins)
        show(fatsView, R.string.menu_macros_fats, macros.fats)
        show(carbohydratesView, R.string.menu_macros_carbohydrates, macros.carbohydrates)
        show(caloriesView, R.string.menu_macros_calories, macros.calories)
    }

    private fun show(view: TextView, @StringRes format: Int, value: String?) {
        // Values arrive as text: "12.34" is parsed and formatted with one decimal, while null or
        // non-numeric text such as "n/a" shows as "0".
        val number = value?.toDoubleOrNull()?.formatDecimal(1) ?: "0"
        view.text = context.getString(format, number)
    }

    private fun addRow(): TextView = BaseTextView(context).also { addView(it) }

    private companion object {
        const val PADDING_DP = 16
    }
}
