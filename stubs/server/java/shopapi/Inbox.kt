// Stand-in for the FoodSoul shop API: part of the in-memory server that the tests and the README example start.
package shopapi

import com.google.gson.JsonObject

/** What goes between the client and the chain besides orders: notifications, reviews, complaints, job applications, chat. */
class Inbox(seed: Seed, private val accounts: Accounts) {

    /** Notifications, newest first, and their version. */
    val notifications = seed.notifications.toMutableList()
    var notificationsVersion = seed.version
        private set

    /** Reviews, newest first (FeedBack shape plus "order_id" and "client_phone"), and their version. */
    val feedbacks = seed.feedbacks.toMutableList()
    var feedbacksVersion = seed.version
        private set

    val complaints = mutableListOf<JsonObject>()
    val candidates = mutableListOf<JsonObject>()

    /** Chat messages (Message shape) by client phone or device. */
    private val chats = mutableMapOf<String, MutableList<JsonObject>>()
    private var lastChat: String? = null
    private var nextId = 1000

    /** Files sent with reviews and applications, by the image path they are served at. */
    val uploads = mutableMapOf<String, ByteArray>()

    fun addNotification(title: String, text: String) {
        notifications.add(0, JsonObject().apply {
            addProperty("id", (nextId++).toString())
            addProperty("title", title)
            addProperty("text", text)
            addProperty("date", Stamps.date())
        })
        notificationsVersion = Stamps.next()
    }

    /** GET feedbacks?for=client|all: the client's reviews (session required) or everybody's. */
    fun feedbacks(request: Incoming): Pair<List<JsonObject>, Long> {
        if (request.query["for"] != "client") return feedbacks to feedbacksVersion
        val client = accounts.client(request)
        return feedbacks.filter { it.text("client_phone") == client.phone } to maxOf(feedbacksVersion, client.version)
    }

    /** POST feedbacks (multipart text, status, order_id, optional photo). */
    fun addFeedback(request: Incoming, baseUrl: String): JsonObject {
        val body = request.json
        val client = accounts.clientOrNull(request)
        val id = (nextId++).toString()
        val feedback = JsonObject().apply {
            addProperty("id", id)
            addProperty("date", Stamps.date())
            addProperty("client_name", client?.name ?: "Guest")
            addProperty("message", body.text("text"))
            addProperty("type", body.text("status"))
            request.files["photo"]?.let { bytes ->
                val path = "images/feedback-$id-" + request.fileNames["photo"].orEmpty()
                uploads[path] = bytes
                addProperty("photo", baseUrl + path)
            }
            addProperty("order_id", body.text("order_id"))
            addProperty("client_phone", client?.phone)
        }
        feedbacks.add(0, feedback)
        feedbacksVersion = Stamps.next()
        return feedback
    }

    /** POST feedbacks/complaint {"feedback_id", "message"}. */
    fun addComplaint(request: Incoming) {
        complaints.add(request.json.deepCopy())
    }

    /** POST vacancies/candidate (multipart): a missing name is CLIENT_FIELDS. */
    fun addCandidate(request: Incoming) {
        val candidate = request.json.deepCopy()
        if (candidate.text("name").isNullOrBlank()) throw ApiError(ErrorCode.CLIENT_FIELDS, "Enter the name", listOf("name"))
        request.files["photo"]?.let { uploads["images/candidate-${candidates.size + 1}-" + request.fileNames["photo"]] = it }
        candidates.add(candidate)
    }

    /** POST chat: a non-empty "text" (or "message") is the client's new message; answers the whole chat. */
    fun chat(request: Incoming): List<JsonObject> {
        val key = accounts.clientOrNull(request)?.phone ?: "device:" + request.header("UUID")
        val messages = chats.getOrPut(key) { mutableListOf() }
        lastChat = key
        val text = request.json.text("text") ?: request.json.text("message")
        if (!text.isNullOrBlank()) messages.add(message(text, fromClient = true))
        return messages
    }

    /** The support answers in the chat last used (or the chat of [phone]). */
    fun reply(text: String, phone: String?) {
        val key = phone?.let { digits(it) } ?: lastChat ?: return
        chats.getOrPut(key) { mutableListOf() }.add(message(text, fromClient = false))
    }

    /** POST chat/statuses {"messages_ids"}: the support's messages become "read"; answers their statuses. */
    fun markRead(request: Incoming): List<JsonObject> {
        val ids = request.json.array("messages_ids")?.map { it.asString }.orEmpty()
        return chats.values.flatten().filter { it.text("id") in ids }.map { message ->
            if (message.get("from_client").asBoolean.not()) message.addProperty("status", "read")
            JsonObject().apply {
                addProperty("id", message.text("id"))
                addProperty("status", message.text("status"))
            }
        }
    }

    private fun message(text: String, fromClient: Boolean) = JsonObject().apply {
        addProperty("id", (nextId++).toString())
        addProperty("text", text)
        addProperty("date", Stamps.date())
        addProperty("from_client", fromClient)
        addProperty("status", "sent")
    }
}
