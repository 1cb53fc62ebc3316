/*
 * Shows the chat with the restaurant. onViewCreated shows the messages saved in ChatPrefs at once.
 * onStart and pull-to-refresh then ask the server for the chat with an empty body, while send asks
 * with a body carrying the text. Each successful answer is saved to ChatPrefs, shown and scrolled
 * to its end, and the restaurant's unread messages in it are reported as read. The fragment is its
 * own InputCallbacks: it disables send while a request runs and re-enables it and stops the
 * refresh spinner when the request ends.
 */
package chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.request.GetChatCommand
import api.request.MessageStatusesRequest
import app.android.ext.getAccentColor
import app.android.ext.showDialog
import app.prefs.ChatPrefs
import app.ui.widget.InputCallbacks
import base.BaseFragment
import com.foodsoul.data.dto.chat.Message
import com.foodsoul.data.dto.chat.MessageStatusBody
import com.foodsoul.data.ws.response.GetChatResponse
import com.foodsoul.data.ws.response.MessageStatusesResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import dialog.addOkButton
import json.JsonParams
import network.RequestBuilderImpl
import ru.foodsoul.c7802.R

/**
 * The chat with the restaurant: the messages kept from the last visit at once, then the server's; a message
 * typed is sent and the chat shown again with its status. The restaurant's messages shown are marked read.
 */
class ChatHost : BaseFragment(), InputCallbacks {

    private val adapter = ChatAdapter()
    private var listView: RecyclerView? = null
    private var inputView: EditText? = null
    private var sendButton: Button? = null
    private var refreshLayout: SwipeRefreshLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view.findViewById<FSToolbar>(R.id.chat_toolbar).apply { setTitle(R.string.chat_title) })
        listView = view.findViewById<RecyclerView>(R.id.chat_list).also {
            // stackFromEnd keeps a short list at the bottom, next to the input.
            it.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
            it.adapter = adapter
        }
        inputView = view.findViewById(R.id.chat_input)
        sendButton = view.findViewById<Button>(R.id.chat_send).also { it.setOnClickListener { send() } }
        refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.chat_refresh).also {
            it.setColorSchemeColors(context.getAccentColor())
            // A refresh fetches the chat again without sending anything.
            it.setOnRefreshListener { loadChat(JsonParams()) }
        }
        showMessages(ChatPrefs.getMessages())
    }

    override fun onStart() {
        super.onStart()
        // The chat is fetched on every start, so coming back to the screen picks up new messages.
        loadChat(JsonParams())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The views are dropped here, so any callback that arrives later finds null through its
        // safe calls and does nothing.
        listView = null
        inputView = null
        sendButton = null
        refreshLayout = null
    }

    override fun onConfirm() {
        // Disabling send while a request runs stops the same text from being sent twice.
        sendButton?.isEnabled = false
    }

    override fun onCancel() {
        sendButton?.isEnabled = true
        // The spinner is stopped at the end of any request, including those from onStart and send.
        refreshLayout?.isRefreshing = false
    }

    private fun send() {
        val text = inputView?.text?.toString()?.trim().orEmpty()
        // Empty or whitespace-only input sends nothing.
        if (text.isEmpty()) return
        // The input is cleared only on success, so a failed send keeps the text for another try.
        loadChat(JsonParams().apply { put("text", text) }) { inputView?.text = null }
    }

    /** Asks the server for the chat; [body] with a "text" sends a message first. */
    private fun loadChat(body: JsonParams, onSent: () -> Unit = {}) {
        val builder = RequestBuilderImpl<GetChatResponse>()
        builder.bindLifecycle(this)
        builder.attachView(this)
        builder.onSuccess { response ->
            val messages = response.data.orEmpty()
            // The list is saved before it is shown, so the next visit starts from it.
            ChatPrefs.setMessages(ArrayList(messages))
            onSent()
            showMessages(messages)
            markRead(messages)
        }
        // Only a no-internet error shows a dialog; other errors show nothing.
        builder.onError { error ->
            if (error is NoInternetException) showDialog(R.string.error_no_internet) { addOkButton {} }
        }
        controller.execute(GetChatCommand(body), builder, false)
    }

    private fun showMessages(messages: List<Message>) {
        adapter.setMessages(messages)
        // Scrolling is skipped on an empty list, where lastIndex would be -1.
        if (messages.isNotEmpty()) listView?.scrollToPosition(messages.lastIndex)
    }

    /** Tells the server the restaurant's messages shown here were read. */
    private fun markRead(messages: List<Message>) {
        // Keeps messages that are not the client's, are not yet "read" and have an id. For
        // example, restaurant messages 4 and 9 with status "sent" give [4, 9].
        val ids = messages.filter { it.isFromClient != true && it.status != STATUS_READ }.mapNotNull { it.id }
        // No request is made when there is nothing to mark.
        if (ids.isEmpty()) return
        // The builder is new, with no callbacks and no view, so the answer is ignored and no
        // loading state is shown.
        controller.execute(MessageStatusesRequest(MessageStatusBody(ids)), RequestBuilderImpl<MessageStatusesResponse>(), false)
    }

    companion object {
        private const val STATUS_READ = "read"

        fun newInstance(): ChatHost = ChatHost()
    }
}
