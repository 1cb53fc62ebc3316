/*
 * Stores the chat history as a JSON holder object and keeps the last saved list in memory.
 * mergeMessages reads the current list, adds new messages, sorts them and saves through
 * setMessages, which also refreshes the in-memory copy.
 */
package app.prefs

import com.foodsoul.data.dto.chat.Message

object ChatPrefs : BasePrefs() {

    private val KEY_MESSAGES = "KEY_1"

    override val prefsName: String = "chat_pref"

    private class ChatMessagesHolder {
        var messages: ArrayList<Message> = ArrayList()
    }

    private var messages = ArrayList<Message>()

    fun getMessages(): ArrayList<Message> {
        // An empty memory list means nothing has been set yet, so the stored holder is decoded and
        // returned without being cached.
        if (messages.isEmpty()) {
            val holder = getObject(KEY_MESSAGES, ChatMessagesHolder::class.java)
            if (holder != null) {
                return holder.messages
            }
            return ArrayList()
        }
        return messages
    }

    fun setMessages(value: ArrayList<Message>) {
        messages = value
        val holder = ChatMessagesHolder()
        holder.messages = messages
        setString(KEY_MESSAGES, toJson(holder))
    }

    fun mergeMessages(list: List<Message>) {
        val messages = getMessages()
        // Incoming messages whose id already exists are dropped, so repeated merges do not
        // duplicate them.
        val messageHolder = messages.map { it.id }
        list.forEach {
            if (it.id !in messageHolder) {
                messages.add(it)
            }
        }

        if (messages.size > 1) {
            messages.sortWith(ChatMessageComparator())
        }
        setMessages(messages)
    }


    /**
     * Orders messages by timestamp from oldest to newest.
     */
    class ChatMessageComparator : Comparator<Message> {
        override fun compare(o1: Message, o2: Message): Int = compareValues(
            o1.date.time,
            o2.date.time)
    }

}
