package preorder.calendar

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.android.ext.ResourceUtils
import app.android.ext.setVisibilityState
import app.order.TimeSlotCalculator
import app.time.CalendarComparator
import app.time.CalendarProvider
import app.time.DateFormatter
import com.foodsoul.presentation.base.view.wheelPicker.WheelPicker
import ru.foodsoul.c7802.R
import java.util.Calendar
import java.util.Locale

/**
 * The pre-order time chooser: a wheel of days and a wheel of times (every [STEP_MINUTES] minutes within
 * the branch's working periods of that day, between the allowed first and last moments), with
 * "as soon as possible" (no time) and "select" buttons.
 */
class PreOrderCalendarView(context: Context) : LinearLayout(context) {

    private val dayPicker: WheelPicker
    private val timePicker: WheelPicker
    private val emptyView: TextView
    /**
     * The locale is captured once, when the view is created.
     */
    private val dayFormatter = DateFormatter("EEE, d MMM", Locale.getDefault())
    private val timeFormatter = DateFormatter("HH:mm", Locale.getDefault())

    /**
     * Both bounds are inclusive and are set only by setup().
     */
    private var minMillis = 0L
    private var maxMillis = 0L
    private var days: List<Calendar> = emptyList()
    private var times: List<Calendar> = emptyList()

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.pre_order_calendar, this, true)
        dayPicker = findViewById(R.id.pre_order_day_picker)
        timePicker = findViewById(R.id.pre_order_time_picker)
        emptyView = findViewById(R.id.pre_order_empty)
        dayPicker.setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            // Picking another day shows that day's times with the first one selected.
            override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) = showTimes(position, null)
        })
    }

    /** Days and times from [minMillis] to [maxMillis]; [selectedMillis] is shown first; [onSelected] gets the choice (null: as soon as possible). */
    fun setup(minMillis: Long, maxMillis: Long, selectedMillis: Long?, onSelected: (Calendar?) -> Unit) {
        this.minMillis = minMillis
        this.maxMillis = maxMillis
        days = buildDays()
        dayPicker.setData(days.map { dayLabel(it) })
        val selected = selectedMillis?.let { millis -> CalendarProvider.now().apply { timeInMillis = millis } }
        // A selection on a day that is not listed (no time inside the span) falls back to the
        // first day.
        val dayPosition = selected?.let { s -> days.indexOfFirst { CalendarComparator.isSameDay(it, s) } }
            ?.takeIf { it >= 0 } ?: 0
        dayPicker.setCurrentItemPosition(dayPosition, false)
        showTimes(dayPosition, selected)

        findViewById<Button>(R.id.pre_order_asap).setOnClickListener { onSelected(null) }
        findViewById<Button>(R.id.pre_order_done).setOnClickListener {
            // The wheels may have been moved without telling: read both positions again
            times = timesOf(days.getOrNull(dayPicker.currentItemPosition))
            // A day with no times makes "select" do nothing.
            times.getOrNull(timePicker.currentItemPosition)?.let { onSelected(it) }
        }
    }

    private fun showTimes(dayPosition: Int, selected: Calendar?) {
        times = timesOf(days.getOrNull(dayPosition))
        timePicker.setData(times.map { timeFormatter.format(it.time) })
        // Selects the first slot at or after the chosen moment; for example 12:07 selects 12:15. A
        // moment past every slot selects the first slot.
        val timePosition = selected?.let { s -> times.indexOfFirst { it.timeInMillis >= s.timeInMillis } }
            ?.takeIf { it >= 0 } ?: 0
        timePicker.setCurrentItemPosition(timePosition, false)
        emptyView.setVisibilityState(times.isEmpty())
    }

    /** The days from the first allowed moment to the last one that have a time to choose. */
    private fun buildDays(): List<Calendar> {
        val result = mutableListOf<Calendar>()
        // Starts at midnight so that a first day beginning mid-day is still included.
        val day = startOfDay(minMillis)
        while (day.timeInMillis <= maxMillis) {
            // The loop moves [day] forward, so each listed day is a separate copy.
            val copy = day.clone() as Calendar
            // Days with no slot inside the span are left out, so the listed days need not be
            // consecutive.
            if (timesOf(copy).isNotEmpty()) result.add(copy)
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        return result
    }

    /** Times of [day] every [STEP_MINUTES] minutes within its working periods and the allowed span. */
    private fun timesOf(day: Calendar?): List<Calendar> {
        day ?: return emptyList()
        val result = mutableListOf<Calendar>()
        for (period in TimeSlotCalculator.getWorkTimeSlots(day).periods) {
            if (period.isDayOff()) continue
            // Period bounds are offsets from midnight in milliseconds. For a 10:00–11:00 period
            // the slots are 10:00, 10:15, 10:30, 10:45 and 11:00, because the end is inclusive.
            var millis = startOfDay(day.timeInMillis).timeInMillis + period.getBegin()
            val end = startOfDay(day.timeInMillis).timeInMillis + period.getEnd()
            while (millis <= end) {
                // Slots outside the allowed span are skipped, but stepping continues through the
                // period.
                if (millis in minMillis..maxMillis) {
                    result.add(CalendarProvider.now().apply { timeInMillis = millis })
                }
                // 15 minutes is 900 000 ms.
                millis += STEP_MINUTES * 60_000L
            }
        }
        return result
    }

    private fun startOfDay(millis: Long): Calendar = CalendarProvider.now().apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /**
     * Today's date is labelled with the "today" string, not with a date.
     */
    private fun dayLabel(day: Calendar): String =
        if (CalendarComparator.isSameDay(day, CalendarProvider.now())) ResourceUtils.getString(R.string.general_today)
        else dayFormatter.format(day.time)

    private companion object {
        const val STEP_MINUTES = 15
    }
}
