/*
 * Paged notification list: setNotifications replaces the items with a first page, and
 * addNotifications appends later pages. A page counts as possibly followed by more when it holds
 * at least LIMIT items. When the last row is bound while load-more is enabled and more may follow,
 * the listener is called once with the last notification. hasMore is cleared at that moment, so
 * repeated binds of the last row do not request the same page twice; only a newly set or added
 * page can re-arm it.
 */
package app.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListAdapter
import com.foodsoul.data.dto.Notification
import com.foodsoul.presentation.feature.notification.view.NotificationItemView
import ru.foodsoul.c7802.R

class NotificationAdapter : BaseListAdapter<Notification, NotificationAdapter.NotificationViewHolder>() {

    private var onLoadMore: ((Notification?) -> Unit)? = null
    private var loadMoreEnabled = false
    private var hasMore = false

    /** Notifications asked for per page. */
    fun getLimit(): Int = LIMIT

    /** Whether reaching the last row may ask for the next page. */
    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    /** [listener] gets the last notification when the list is scrolled to it and more may follow. */
    fun setOnLoadMoreListener(listener: (Notification?) -> Unit) {
        onLoadMore = listener
    }

    fun setNotifications(notifications: List<Notification>?) {
        // E.g. 20 items sets hasMore true, 7 sets it false, and null counts as empty, so false.
        hasMore = notifications.orEmpty().size >= LIMIT
        setItems(notifications)
    }

    fun addNotifications(notifications: List<Notification>?) {
        hasMore = notifications.orEmpty().size >= LIMIT
        // A null page appends nothing but still triggers a full refresh.
        items.addAll(notifications.orEmpty())
        notifyDataSetChanged()
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_notification, parent, false)
        return NotificationViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.bind(getItem(position))
        if (position == items.lastIndex && loadMoreEnabled && hasMore) {
            // Cleared before the post so another bind of this row before the callback runs cannot
            // request again.
            hasMore = false
            val last = getItem(position)
            // Posting defers the listener until after the bind pass, so it can change the adapter
            // without doing so during layout.
            holder.itemView.post { onLoadMore?.invoke(last) }
        }
    }

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The inflated layout root must be a NotificationItemView, or this cast throws.
         */
        private val notificationView: NotificationItemView = itemView as NotificationItemView

        fun bind(item: Notification) {
            notificationView.bindNotification(item)
        }
    }

    private companion object {
        const val LIMIT = 20
    }
}
