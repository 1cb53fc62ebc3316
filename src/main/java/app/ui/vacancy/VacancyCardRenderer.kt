/*
 * Rebuilds a container's rows from a Vacancy. It clears the container, formats a numeric salary
 * into the vacancy_salary_from text, then inflates one vacancy_card_row for each non-empty field,
 * in a fixed order. Each row gets its icon from FieldValidator and its title from the field's
 * hintResId.
 */
package app.ui.vacancy

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.android.ext.formatPrice
import app.order.FieldValidator
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.data.dto.vacancies.Vacancy
import ru.foodsoul.c7802.R

/** Fills the details card of a vacancy: one row (icon, title, text) for each field the vacancy has. */
class VacancyCardRenderer {

    private val fieldValidator = FieldValidator()

    fun render(vacancy: Vacancy, container: ViewGroup) {
        // Clearing first keeps repeated render calls from stacking rows.
        container.removeAllViews()
        // A salary that is not a number, such as "abc", becomes null, so its row is skipped.
        // "25000" is formatted with formatPrice.
        val salary = vacancy.salary?.toDoubleOrNull()?.let {
            container.context.getString(R.string.vacancy_salary_from, it.formatPrice())
        }
        // The list order is the on-screen order. The filter drops null and empty values.
        listOf(
            TextDataModelName.VACANCY_NAME to vacancy.name,
            TextDataModelName.VACANCY_SALARY to salary,
            TextDataModelName.VACANCY_DESCRIPTION to vacancy.description,
            TextDataModelName.VACANCY_CAUSE to vacancy.cause,
            TextDataModelName.VACANCY_CONDITIONS to vacancy.conditions,
            TextDataModelName.VACANCY_REQUIREMENTS to vacancy.requirements,
            TextDataModelName.VACANCY_DUTIES to vacancy.duties,
            TextDataModelName.VACANCY_COUNT to vacancy.count,
        ).filter { !it.second.isNullOrEmpty() }.forEach { (field, value) ->
            val row = LayoutInflater.from(container.context).inflate(R.layout.vacancy_card_row, container, false)
            // The icon depends only on the field, not on its value.
            row.findViewById<ImageView>(R.id.vacancy_row_icon).setImageResource(fieldValidator.iconFor(field))
            row.findViewById<TextView>(R.id.vacancy_row_title).setText(field.hintResId)
            row.findViewById<TextView>(R.id.vacancy_row_value).text = value
            container.addView(row)
        }
    }
}
