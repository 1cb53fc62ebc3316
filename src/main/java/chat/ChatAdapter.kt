/*
 * Holds the chat's messages and binds each one to the same row layout. Whether a message came from
 * the client decides its alignment and what its info line shows. setMessages replaces the whole
 * list and redraws every row.
 */
package chat

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.chat.Message
import ru.foodsoul.c7802.R
import java.text.SimpleDateFormat
import java.util.Locale

/** Messages of the chat: the client's on the right with their status, the restaurant's on the left. */
class ChatAdapter : RecyclerView.Adapter<ChatAdapter.MessageViewHolder>() {

    private val messages = ArrayList<Message>()

    fun setMessages(list: List<Message>) {
        messages.clear()
        messages.addAll(list)
        // The whole list is redrawn, with no per-item change tracking.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
        MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_chat_message, parent, false))

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) = holder.bind(messages[position])

    override fun getItemCount(): Int = messages.size

    /** One message: text, time and, for the client's own, its status. */
    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val container: LinearLayout = itemView.findViewById(R.id.chat_message_container)
        private val text: TextView = itemView.findViewById(R.id.chat_message_text)
        private val info: TextView = itemView.findViewById(R.id.chat_message_info)

        fun bind(message: Message) {
            // A null isFromClient counts as a restaurant message.
            val own = message.isFromClient == true
            container.gravity = if (own) Gravity.END else Gravity.START
            text.text = message.text
            val time = TIME_FORMAT.format(message.date)
            // The client's own messages show the time and status, for example "05.03 14:20 · "
            // followed by the read text. The restaurant's messages show only the time.
            info.text = if (own) "$time · ${statusText(message.status)}" else time
        }

        /**
         * Only "read" and "sent" are translated. Any other status is shown as it is, and null as
         * an empty string.
         */
        private fun statusText(status: String?): String = when (status) {
            "read" -> itemView.context.getString(R.string.chat_status_read)
            "sent" -> itemView.context.getString(R.string.chat_status_sent)
            else -> status.orEmpty()
        }
    }

    private companion object {
        /**
         * One formatter is shared by all holders. It gives day.month and 24-hour time, without a
         * year.
         */
        val TIME_FORMAT = SimpleDateFormat("dd.MM HH:mm", Locale.US)
    }
}
