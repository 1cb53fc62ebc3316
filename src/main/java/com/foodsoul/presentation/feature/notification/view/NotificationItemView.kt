/*
 * Fills three child views from a Notification. The title hides when empty, and the date is split
 * into a day part and a time part that are put into one format string.
 */
package com.foodsoul.presentation.feature.notification.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.android.ext.bindChildView
import app.android.ext.setVisibleOrGone
import com.foodsoul.data.dto.Notification
import ru.foodsoul.c7802.R
import java.text.SimpleDateFormat
import java.util.Locale

/** One notification of the list: title, text and when it came. */
class NotificationItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView by bindChildView<TextView>(R.id.notification_item_title)
    private val textView by bindChildView<TextView>(R.id.notification_item_text)
    private val dateView by bindChildView<TextView>(R.id.notification_item_date)

    fun bindNotification(item: Notification) {
        titleView.text = item.title
        titleView.setVisibleOrGone(!item.title.isNullOrEmpty())
        textView.text = item.text
        // A notification without a date leaves the date text null, so the view shows nothing
        // there.
        dateView.text = item.date?.let {
            context.getString(R.string.notification_time_format, DAY_FORMAT.format(it), TIME_FORMAT.format(it))
        }
    }

    private companion object {
        /**
         * Shared by every item. Locale.US keeps Western digits whatever the device language, and
         * HH is the 24-hour clock.
         */
        val DAY_FORMAT = SimpleDateFormat("dd.MM.yyyy", Locale.US)
        val TIME_FORMAT = SimpleDateFormat("HH:mm", Locale.US)
    }
}
