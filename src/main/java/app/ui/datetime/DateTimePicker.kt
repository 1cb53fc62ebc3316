/*
 * Shows day, month and year wheels and converts their positions to and from date strings. The
 * layout is inflated in init first, because the wheels are looked up lazily from it. The day list
 * is rebuilt whenever the month or year changes, so its length matches the chosen month. Month
 * positions are zero-based like Calendar.MONTH, and day positions equal the day minus one.
 */
package app.ui.datetime

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.prefs.LocationPrefs
import app.time.CalendarProvider
import app.time.CalendarUtils
import com.crashlytics.CrashlyticsManager
import com.foodsoul.presentation.base.view.wheelPicker.WheelPicker
import ru.foodsoul.c7802.R
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateTimePicker @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val dayPicker: WheelPicker by lazy { findViewById<WheelPicker>(R.id.customDateTimeDay) }
    private val monthPicker: WheelPicker by lazy { findViewById<WheelPicker>(R.id.customDateTimeMonth) }
    private val yearPicker: WheelPicker by lazy { findViewById<WheelPicker>(R.id.customDateTimeYear) }
    private val datePattern: String by lazy { LocationPrefs.timeFormat }
    private val localeDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat(
            datePattern,
            Locale.getDefault()
        )
    }
    private val dayItems: MutableList<Int> = ArrayList()
    private val monthItems: MutableList<String> = ArrayList()
    private val yearItems: MutableList<Int> = ArrayList()
    /**
     * Starts empty, so the first month selection always rebuilds the days.
     */
    private var selectedMonth: String = ""
    /**
     * Read once on first use, so the default month and year come from that moment.
     */
    private val calendar: Calendar by lazy(CalendarProvider::now)

    /**
     * Zero means the newest year offered is the current year; setting it rebuilds the list and
     * selects its last entry.
     */
    var maxYear: Int = 0
        set(maxYear) {
            field = maxYear
            populateYears()
        }

    init {
        inflate(context, R.layout.custom_date_time_wheel_picker, this)

        populateYears()
        populateMonths()
        populateDays()

        monthPicker.setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
                if (selectedMonth == data) return
                populateDays()
                selectedMonth = data as? String ?: ""
            }
        })
        // February has 29 days in a leap year only
        yearPicker.setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) = populateDays()
        })
    }

    /**
     * Builds days 1..N for the selected year and month: N is 29 for February in a leap year, 28
     * otherwise, and 30 for April.
     */
    private fun populateDays() {
        dayItems.clear()
        val c = CalendarProvider.now()
        val year = getCurrentYear()
        val month = getCurrentMonth()
        // Day 1 keeps the month from rolling over, as the 31st of a shorter month would.
        c.set(year, month, 1)
        val maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH)
        for (i in 1..maxDay) {
            dayItems.add(i)
        }
        dayPicker.setData(dayItems)
    }

    private fun populateMonths() {
        monthItems.clear()
        monthItems.addAll(DateFormatSymbols().months.toList())
        monthPicker.setData(monthItems)
        val month = calendar[Calendar.MONTH]
        monthPicker.setCurrentItemPosition(month, false)

    }

    /**
     * Offers 101 years, oldest first, so year 2000 gives 1900..2000.
     */
    private fun populateYears() {
        yearItems.clear()

        val year = if (maxYear == 0) calendar[Calendar.YEAR] else maxYear
        for (i in year - 100..year) {
            yearItems.add(i)
        }

        yearPicker.setData(yearItems)
        yearPicker.setCurrentItemPosition(yearItems.size - 1, false)
    }

    private fun selectDay(day: Int) {
        val position = dayItems.indexOf(day)

        if (position >= 0) {
            dayPicker.setCurrentItemPosition(position, false)
        }
    }

    private fun selectYear(year: Int) {
        val position = yearItems.indexOf(year)

        if (position >= 0) {
            yearPicker.setCurrentItemPosition(position, false)
        }
    }

    /**
     * Unparseable input is logged and gives an empty string, as null does.
     */
    fun formatDateString(dateString: String?): String {
        // Переформатировать строку даты в формат локации
        if (dateString == null) return ""
        return try {
            val c = CalendarUtils.parseDate(dateString)
            localeDateFormat.format(c.time)
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
            ""
        }
    }

    val formattedDate: String
        get() {
            val calendar = CalendarProvider.now()
            calendar[getCurrentYear(), getCurrentMonth()] = getCurrentDay()
            return try {
                localeDateFormat.format(calendar.time)
            } catch (e: ParseException) {
                CrashlyticsManager.logThrowable(e)
                ""
            }
        }

    /**
     * @param date строка формата "yyyy-MM-dd"
     */
    fun setDate(date: String) {
        // Year and month are selected before populateDays so the day list fits the new month
        // before a day is picked. For 2020-02-29 the list has 29 entries and day 29 sits at
        // position 28.
        val calendar = CalendarUtils.parseDate(date)
        val year = calendar[Calendar.YEAR]
        selectYear(year)
        val month = calendar[Calendar.MONTH]
        selectMonth(month)
        populateDays()
        val day = calendar[Calendar.DATE]
        selectDay(day)
    }

    private fun getCurrentDay(): Int {
        // Days are listed from 1 in order, so position 0 is day 1.
        return dayPicker.currentItemPosition + 1
    }

    private fun getCurrentMonth(): Int {
        return monthPicker.currentItemPosition
    }

    private fun getCurrentYear(): Int {
        // Looked up in yearItems because the list starts 100 years back, not at zero.
        return yearItems[yearPicker.currentItemPosition]
    }

    private fun selectMonth(month: Int) {
        if (month in 0..(monthItems.size - 1)) {
            monthPicker.setCurrentItemPosition(month, false)
        }
    }

    val date: String
        get() {
            val year = getCurrentYear()
            // The month is zero-based, so position 0 becomes 01; Locale.US keeps ASCII digits
            // whatever the device locale.
            val month = String.format(Locale.US, "%02d", getCurrentMonth() + 1)
            val day = String.format(Locale.US, "%02d", getCurrentDay())
            return "$year-$month-$day" // yyyy-MM-dd
        }
}
