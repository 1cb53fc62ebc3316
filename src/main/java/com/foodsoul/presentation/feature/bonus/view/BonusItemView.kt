/*
 * Inflates custom_bonus_item into itself and keeps its three text views; each bindReport call
 * overwrites all three from one report, so a recycled view shows nothing of its previous report.
 */
package com.foodsoul.presentation.feature.bonus.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.android.ext.formatWithUnit
import app.prefs.LocationPrefs
import app.time.DateFormatter
import com.foodsoul.data.dto.bonuses.BonusReport
import com.foodsoul.data.dto.bonuses.BonusType
import ru.foodsoul.c7802.R

/** One operation of the bonus history: what it was for, its date, and the bonuses added or spent. */
class BonusItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val titleView: TextView
    private val dateView: TextView
    private val amountView: TextView

    init {
        orientation = HORIZONTAL
        // 12dp converted to pixels, for example 36px at density 3.
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        inflate(context, R.layout.custom_bonus_item, this)
        titleView = findViewById(R.id.bonusItemTitle)
        dateView = findViewById(R.id.bonusItemDate)
        amountView = findViewById(R.id.bonusItemAmount)
    }

    fun bindReport(report: BonusReport) {
        // A non-empty comment wins, else the string for the type, else the title is cleared.
        titleView.text = report.comment?.takeIf { it.isNotEmpty() } ?: report.type?.let { context.getString(titleOf(it)) }
        // The formatter is built on each bind from the current LocationPrefs.timeFormat, so a
        // changed format shows at the next bind.
        dateView.text = report.date?.let { DateFormatter(LocationPrefs.timeFormat).format(it) }
        // A missing amount is shown as 0.
        val amount = report.amount ?: 0.0
        // Only a positive amount gets a "+"; zero gets no sign and, like any non-negative amount,
        // the green colour.
        amountView.text = (if (amount > 0) "+" else "") + amount.formatWithUnit()
        amountView.setTextColor(if (amount < 0) Color.RED else Color.rgb(0, 150, 0))
    }

    private fun titleOf(type: BonusType): Int = when (type) {
        BonusType.BIRTHDAY -> R.string.bonus_type_birthday
        BonusType.ORDER -> R.string.bonus_type_order
        BonusType.FEEDBACK -> R.string.bonus_type_feedback
        BonusType.PROMO_CODE -> R.string.bonus_type_promo_code
        BonusType.REGISTRATION -> R.string.bonus_type_registration
        BonusType.GIFT -> R.string.bonus_type_gift
    }
}
