/*
 * Lets the user pick a pre-order date and time in a bottom-sheet calendar and checks the choice
 * against regional pre-order settings and the work schedule. refreshSettings turns the settings
 * into absolute minimum and maximum instants from the current time. It runs on every showPicker
 * and every validation, so the bounds follow the clock. A calendar pick goes through
 * dispatchSelection to onEmpty, onDateSelected or onErrorText. checkAndShowError runs the same
 * checks on a given date and shows the message in a dialog.
 */
package preorder.picker

import android.content.Context
import android.text.format.DateUtils
import app.android.ext.ResourceUtils
import app.android.ext.createBottomDialog
import app.android.ext.showDialog
import app.order.DeliverySchedule
import app.order.TimeSlotCalculator
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.time.CalendarComparator
import app.time.CalendarProvider
import app.time.DateFormatter
import app.ui.base.BaseActivity
import com.foodsoul.data.dto.settings.getMaximumTimeDays
import com.foodsoul.data.dto.settings.getMinimumTimeMinutes
import dialog.addOkButton
import preorder.calendar.PreOrderCalendarView
import ru.foodsoul.c7802.R
import java.util.Calendar
import java.util.Locale

class PreOrderDatePicker {
    /**
     * Absolute epoch-millisecond bounds, valid only after refreshSettings has run.
     */
    private var minAllowedMillis: Long = 0
    private var maxAllowedMillis: Long = 0
    private var maxIntervalDays: Int = 0


    /**
     * Время минимально допустимого интервала в минутах
     */
    private var minIntervalMinutes: Int = 0

    /**
     * User selected new date
     */
    var onDateSelected: ((Calendar) -> Unit)? = null
    var onErrorText: ((String) -> Unit)? = null
    var onEmpty: (() -> Unit)? = null


    /**
     * Read once when the picker is created, so later changes to the pickup choice do not reach
     * this instance.
     */
    private var isPickup = LocationPrefs.isPickupSelected

    private val dateFormatter = DateFormatter("HH:mm dd/MM/yyyy", Locale.getDefault())

    /**
     * Bounds are refreshed before the calendar receives them. A context that is not a BaseActivity
     * shows nothing, and the dialog closes after the pick has been dispatched.
     */
    fun showPicker(context: Context, selectedCalendar: Calendar?) {
        refreshSettings()
        val activity = context as? BaseActivity ?: return

        val view = PreOrderCalendarView(context)
        val dialog = activity.createBottomDialog(view, false, true)

        view.setup(minAllowedMillis, maxAllowedMillis, selectedCalendar?.timeInMillis) {
            dispatchSelection(it)
            dialog.dismiss()
        }

        dialog.show(activity.supportFragmentManager, "BottomDialog")
    }

     /**
      * Returns false for a null date or for any error, and true only when every check passes; the
      * dialog appears only for non-empty error text.
      */
     fun checkAndShowError(calendar: Calendar?,context: Context):Boolean{
         if (calendar==null) return false

        val errorText = getValidationError(calendar)

        if(!errorText.isNullOrEmpty()) {
             context.showDialog(errorText) { addOkButton {} }
         }
         return (errorText==null)
    }

    private fun dispatchSelection(calendar: Calendar?) {
        if (calendar == null) {
            onEmpty?.invoke()
        } else {
            dispatchResult(calendar = calendar)
        }
    }

    private fun dispatchResult(calendar: Calendar) {
        val errorText = getValidationError(calendar)
        if (errorText == null)
            onDateSelected?.invoke(calendar)
        else
            onErrorText?.invoke(errorText)
    }

    private fun refreshSettings() {
        val now = CalendarProvider.now()

        val preOrderSettings = SettingsPreferences.regionalSettings?.preOrderSettings
	    minIntervalMinutes = getMinimumTimeMinutes(preOrderSettings, isPickup)

        // The lower bound uses TimeSlotCalculator's limit, not minIntervalMinutes: a limit of 60
        // gives now plus 3,600,000 ms.
        minAllowedMillis = now.timeInMillis + TimeSlotCalculator.getLimitMinutes() * DateUtils.MINUTE_IN_MILLIS

        //add max interval to now
        val daysFromSettings = SettingsPreferences.regionalSettings?.preOrderSettings?.let {
        	it.getMaximumTimeDays(isPickup)
		}?: 0L

        // A zero or missing setting falls back to one week. Three configured days give 259,200,000
        // ms, and either length is then offset by now.
        if (daysFromSettings == 0L) {
            // When the max value is not configured, 7 days are used.
            maxAllowedMillis = DateUtils.WEEK_IN_MILLIS
            maxIntervalDays = 7
        } else {
            maxAllowedMillis = DateUtils.DAY_IN_MILLIS * daysFromSettings
            maxIntervalDays = daysFromSettings.toInt()
        }

        maxAllowedMillis += now.timeInMillis

    }

    /**
     * Checks run in order and the first failure wins: past time, before the lower bound, past the
     * upper bound, then the pickup or delivery schedule. A null result means the time is
     * acceptable.
     */
    private fun getValidationError(workCalendar: Calendar): String? {
        val now = CalendarProvider.now()
        refreshSettings()

        //Дата меньше текущей
        if (workCalendar.timeInMillis < now.timeInMillis)
            return ResourceUtils.getString(R.string.pre_order_error_time_before)
        //Меньше минимально допустимого временного интервала
        if (minAllowedMillis > workCalendar.timeInMillis)
            return String.format(
                ResourceUtils.getString(R.string.pre_order_error_min_interval),
                getMinimumTimeMinutes(SettingsPreferences.regionalSettings?.preOrderSettings, isPickup)
            )
        //Больше максимально допустимого временного интервала
        if (maxAllowedMillis < workCalendar.timeInMillis) {
            val calendarMax = Calendar.getInstance()
            calendarMax.timeInMillis = maxAllowedMillis

            // A time past the bound but on the bound's own calendar day reports that day's work
            // periods when there are any, instead of the day-count message.
            if (!CalendarComparator.isSameDay(workCalendar, calendarMax))
                return String.format(ResourceUtils.getString(R.string.pre_order_error_max_interval), maxIntervalDays)
            else {
                val periodsText = getPeriodsText(workCalendar)

                if (periodsText.isEmpty())
                    return String.format(ResourceUtils.getString(R.string.pre_order_error_max_interval), maxIntervalDays)
                else
                    return String.format(
                        ResourceUtils.getString(
                            if (isPickup) R.string.pre_order_error_pickup_time
                            else R.string.pre_order_error_delivery_time
                        ), periodsText
                    )
            }
        }
        if(isPickup){
            if ( !DeliverySchedule.isPickupAvailable(workCalendar,true)) {
                return describeDayError(isPickup, workCalendar)
            }
        }else{
            if ( !DeliverySchedule.isDeliveryAvailable(workCalendar,true)) {
                return describeDayError(isPickup, workCalendar)
            }
        }

        return null

    }

    /**
     * With no work periods the day counts as off and gets the pickup or delivery day-off message;
     * otherwise the periods are listed.
     */
    private fun describeDayError(isPickup: Boolean, workCalendar: Calendar): String {
        val periodsText = getPeriodsText(workCalendar)

        return if (periodsText.isEmpty())
            ResourceUtils.getString(if (isPickup) R.string.pre_order_error_pickup_day_off else R.string.pre_order_error_day_off)
        else
            String.format(
                ResourceUtils.getString(
                    if (isPickup) R.string.pre_order_error_pickup_time
                    else R.string.pre_order_error_delivery_time
                ), periodsText
            )
    }

    /**
     * Periods are joined with the default ", " separator. No periods gives an empty string, which
     * callers treat as a day off or as the plain max-interval case.
     */
    private fun getPeriodsText(calendar: Calendar): String {
        val workTimeIntervals = TimeSlotCalculator.getWorkTimeSlots(calendar)

        return workTimeIntervals.periods.joinToString()
    }

    /**
     * Formats as hours:minutes followed by day/month/year, using the default locale.
     */
    fun formatDate(calendar: Calendar) = dateFormatter.format(calendar.time)

}
