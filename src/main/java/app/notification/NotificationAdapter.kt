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

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_notification, parent, false)
        return NotificationViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val notificationView: NotificationItemView = itemView as NotificationItemView

        fun bind(item: Notification) {
            notificationView.bindNotification(item)
        }
    }
}
