// Stand-in for the FoodSoul shop API, which cannot be had here: an in-memory server on 127.0.0.1 that the tests
// and the README example start. It answers every call of app.network.Api from its seed data (shopapi/seed.json, with
// its images in shopapi/images) and from what the app sent; nothing is canned.
package shopapi

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.util.logging.Level
import java.util.logging.Logger

/**
 * The shop API server. Every path is "/<tenant>/api/shop/v28/<endpoint>" (the tenant may be empty and is
 * ignored); its own pages (geocoder, payment return, images) live at the root. Every API call except the device
 * authorization and the payment page needs a `Token-Access` header the server issued; client calls need the
 * `session` header of a sign-in. Point the app at it with
 * `System.setProperty(ApiFactory.API_URL_PROPERTY, server.start())` and `ApiFactory.reset()`.
 */
class ShopApiServer {
    private val server = MockWebServer()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val lock = Any()
    private val received = mutableListOf<Incoming>()
    private lateinit var seed: Seed
    private lateinit var accounts: Accounts
    private lateinit var desk: OrderDesk
    private lateinit var inbox: Inbox
    private lateinit var geocoder: Geocoder
    private val translations = mutableMapOf<String, String>()
    private var translationsVersion = 0L
    private var branchVersion = 0L
    private var minimumAppVersion: String? = null
    private val failures = mutableMapOf<String, String>()

    /** "http://127.0.0.1:<port>/" once started. */
    lateinit var baseUrl: String
        private set

    /** Binds 127.0.0.1 on a free port; returns the base URL. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        baseUrl = "http://127.0.0.1:${server.port}/"
        seed = Seed.load(baseUrl)
        accounts = Accounts(seed)
        desk = OrderDesk(seed, accounts, baseUrl)
        inbox = Inbox(seed, accounts)
        geocoder = Geocoder(seed)
        return baseUrl
    }

    fun close() {
        server.shutdown()
    }

    /* What the outside world sees or does (for tests). */

    /** The SMS code last "sent" to [phone] (any formatting). */
    fun lastCode(phone: String): String? = synchronized(lock) { accounts.lastCode(phone) }

    /** The orders as the history shows them (Order shape plus delivery_method, client_phone...), newest first. */
    val orders: List<JsonObject>
        get() = synchronized(lock) { desk.orders.map { it.history.deepCopy() } }

    /** The requests the app sent to [endpoint] (e.g. "order", "auth", "feedbacks"), oldest first. */
    fun received(endpoint: String): List<Incoming> = synchronized(lock) { received.filter { it.endpoint == endpoint } }

    /** The restaurant moves an order on ("confirmed", "in_transit", "done", ...). */
    fun setOrderStatus(orderId: String, status: String) = synchronized(lock) { desk.setStatus(orderId, status) }

    /** The courier of an order is at this point (answered by order/location). */
    fun setCourierLocation(orderId: String, latitude: Double, longitude: Double) =
        synchronized(lock) { desk.find(orderId).courier = latitude to longitude }

    /** The support writes in the chat last used, or in the chat of the client with [phone]. */
    fun replyInChat(text: String, phone: String? = null) = synchronized(lock) { inbox.reply(text, phone) }

    /** The chain sends a notification. */
    fun addNotification(title: String, text: String) = synchronized(lock) { inbox.addNotification(title, text) }

    /** The chain translates the app's string resource [name] (answered by translate). */
    fun translate(name: String, text: String) = synchronized(lock) {
        translations[name] = text
        translationsVersion = Stamps.next()
    }

    /** The chain sets the price of the food parameter [parameterId] (answered by branch with a new version, and in orders). */
    fun setPrice(parameterId: Int, cost: Double) = synchronized(lock) {
        seed.parameters.getValue(parameterId).second.addProperty("cost", cost)
        branchVersion = Stamps.next()
    }

    /** The chain stops supporting app versions older than [version] (answered by version with DEPRECATED_API). */
    fun setMinimumAppVersion(version: String) = synchronized(lock) { minimumAppVersion = version }

    /** The server is in trouble: the next call to [endpoint] answers SERVER_ERROR with [message]. */
    fun failNext(endpoint: String, message: String) = synchronized(lock) { failures[endpoint] = message }

    private fun handle(request: RecordedRequest): MockResponse = synchronized(lock) {
        val incoming = Incoming.from(request)
        received.add(incoming)
        try {
            if (!incoming.isApi) return root(incoming)
            if (incoming.endpoint.startsWith("payment")) return paymentPage(incoming)
            if (incoming.endpoint != "authorization" && !accounts.isAccessToken(incoming.header("Token-Access"))) {
                throw ApiError(ErrorCode.WRONG_ACCESS_KEY, "Wrong access key")
            }
            failures.remove(incoming.endpoint)?.let { throw ApiError(ErrorCode.SERVER_ERROR, it) }
            json(api(incoming))
        } catch (error: ApiError) {
            json(Envelope.error(error))
        }
    }

    private fun api(request: Incoming): JsonObject {
        val body = request.json
        val q = request.query
        return when ("${request.method} ${request.endpoint}") {
            "POST authorization" -> Envelope.data(accounts.authorizeDevice())

            // Seed data with the cache protocol
            "GET locations" -> Envelope.cached(request, seed.version) { seed.locations }
            "GET settings" -> Envelope.cached(request, seed.version) { seed.settings }
            "GET branch" -> {
                checkBranch(request)
                Envelope.cached(request, maxOf(seed.version, branchVersion)) { seed.branch }
            }
            "GET about" -> Envelope.cached(request, seed.version) { seed.about }
            "GET vacancies" -> Envelope.cached(request, seed.version) { seed.vacancies }
            "GET translate" -> Envelope.cached(request, maxOf(seed.version, translationsVersion)) {
                seed.translations.apply { translations.forEach { (name, text) -> addProperty(name, text) } }
            }
            "GET notifications" -> Envelope.cached(request, inbox.notificationsVersion) {
                Envelope.page(inbox.notifications, q["last_id"], q["limit"]?.toIntOrNull())
            }
            "GET documents" -> Envelope.data(seed.documents)
            "GET geocoding/protocol" -> Envelope.data(seed.geocodingProtocol)
            "GET version" -> version(q["app_version"])
            "GET time" -> Envelope.data(JsonObject().apply {
                addProperty("difference_in_time", Stamps.now() - (q["timestamp"]?.toLongOrNull() ?: Stamps.now()))
            })

            // Sign-in and the client
            "POST auth" -> Envelope.data(accounts.signIn(body))
            "POST logout" -> success { accounts.logout(request) }
            "POST account/delete" -> success { accounts.delete(request) }
            "DELETE client" -> Envelope.data(accounts.delete(request).toJson())
            "GET client" -> accounts.client(request).let { client ->
                Envelope.cached(request, client.version) { client.toJson() }
            }
            "POST client/update" -> accounts.update(request).let { Envelope.data(it.toJson(), it.version) }
            "GET bonuses" -> accounts.client(request).let { client ->
                Envelope.cached(request, client.bonusesVersion) {
                    val from = q["last_id"]?.toIntOrNull() ?: 0
                    val limit = q["limit"]?.toIntOrNull()?.takeIf { it > 0 } ?: Int.MAX_VALUE
                    jsonArrayOf(client.bonuses.drop(from).take(limit))
                }
            }
            "GET addresses" -> accounts.client(request).let { client ->
                Envelope.cached(request, client.addressesVersion) { jsonArrayOf(client.addresses) }
            }
            "POST address" -> Envelope.data(accounts.saveAddress(request))
            "POST address/select" -> Envelope.data(accounts.selectAddress(request))
            "GET favorites" -> Envelope.data(jsonArrayOf(accounts.favorites(request).map { JsonPrimitive(it) }))
            "POST favorites" -> Envelope.data(jsonArrayOf(accounts.updateFavorite(request).map { JsonPrimitive(it) }))
            "POST push/token" -> success { accounts.setPushToken(request, q["push_token"]) }
            "POST push/unregister" -> success { accounts.setPushToken(request, null) }
            "POST password/recover", "POST cart/reset", "POST json" -> success { }
            "POST image" -> success {
                request.files["image"]?.let { inbox.uploads["images/" + (body.text("file_name") ?: "upload")] = it }
            }

            // Online checks of special offers
            "GET check/successful" -> Envelope.data(null, success = firstPurchase(request))
            "GET check/simple" -> Envelope.data(null, success = birthdayToday(request))
            "POST offers/reuse" -> Envelope.data(desk.checkReuse(request))
            "POST promo" -> Envelope.data(
                desk.promoOffer(body.text("promo_code").orEmpty())
                    ?: throw ApiError(ErrorCode.PROMOCODE_NOT_FOUND, "Promo code not found")
            )

            // Orders
            "POST order" -> Envelope.data(desk.place(request, web = false))
            "POST order/web" -> Envelope.data(desk.place(request, web = true))
            "POST order/web/check" -> desk.checkWebOrder(body.text("order_id"))
            "POST order/cancel" -> desk.cancel(q["order_id"])
            "GET orders" -> Envelope.data(
                Envelope.page(desk.clientOrders(request).map { it.history }, q["last_id"], q["limit"]?.toIntOrNull())
            )
            "GET order" -> Envelope.data(jsonArrayOf(listOf(desk.clientOrder(request).history)))
            "GET order/feedback" -> Envelope.data(jsonArrayOf(
                desk.clientOrders(request).filter { !it.feedbackSent && it.status != "canceled" }.map { order ->
                    JsonObject().apply {
                        addProperty("order_id", order.id)
                        addProperty("order_number", order.history.text("number"))
                        addProperty("date", order.history.text("date"))
                    }
                }
            ))
            "GET order/location" -> Envelope.data(desk.find(q["order_id"]).courier?.let { (lat, lon) ->
                JsonObject().apply {
                    addProperty("latitude", lat.toString())
                    addProperty("longitude", lon.toString())
                }
            })

            // Reviews, vacancies, chat
            "GET feedbacks" -> inbox.feedbacks(request).let { (list, version) ->
                Envelope.cached(request, version) { Envelope.page(list, q["last_id"], q["limit"]?.toIntOrNull()) }
            }
            "POST feedbacks" -> {
                val feedback = inbox.addFeedback(request, baseUrl)
                desk.orders.firstOrNull { it.id == feedback.text("order_id") }?.feedbackSent = true
                Envelope.data(feedback)
            }
            "POST feedbacks/complaint" -> success { inbox.addComplaint(request) }
            "POST vacancies/candidate" -> success { inbox.addCandidate(request) }
            "POST chat" -> Envelope.data(jsonArrayOf(inbox.chat(request)))
            "POST chat/statuses" -> Envelope.data(jsonArrayOf(inbox.markRead(request)))

            else -> throw ApiError(ErrorCode.SERVER_ERROR, "Unknown endpoint ${request.method} ${request.endpoint}")
        }
    }

    private fun success(action: () -> Unit): JsonObject {
        action()
        return Envelope.data(null)
    }

    /** GET branch with a District or Pickup header of a place the chain does not have: FIND_LOCATION. */
    private fun checkBranch(request: Incoming) {
        request.header("District")?.toIntOrNull()?.let {
            seed.district(it) ?: throw ApiError(ErrorCode.FIND_LOCATION, "District $it not found")
        }
        request.header("Pickup")?.toIntOrNull()?.let {
            seed.pickup(it) ?: throw ApiError(ErrorCode.FIND_LOCATION, "Pickup point $it not found")
        }
    }

    /** GET version: an app older than the seed's minimum version gets DEPRECATED_API. */
    private fun version(appVersion: String?): JsonObject {
        val info = seed.appVersion
        minimumAppVersion?.let { info.addProperty("minimum", it) }
        if (compareVersions(appVersion.orEmpty(), info.text("minimum").orEmpty()) < 0) {
            throw ApiError(ErrorCode.DEPRECATED_API, "This version of the app is no longer supported")
        }
        info.addProperty("update_available", compareVersions(appVersion.orEmpty(), info.text("latest").orEmpty()) < 0)
        return Envelope.data(info)
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    /** First-purchase offers: allowed unless the signed-in client already has an order that is not cancelled. */
    private fun firstPurchase(request: Incoming): Boolean {
        val client = accounts.clientOrNull(request) ?: return true
        return desk.orders.none { it.owner == client.phone && it.status != "canceled" }
    }

    /** Birthday offers: the signed-in client's date of birth ("yyyy-MM-dd") falls on today. */
    private fun birthdayToday(request: Incoming): Boolean {
        val birthday = accounts.clientOrNull(request)?.dateOfBirth ?: return false
        return birthday.length >= 10 && birthday.substring(5, 10) == Stamps.date().substring(5, 10)
    }

    /**
     * The web payment page of an order: GET "payments?order_id=<id>" (the address WebPaymentFragment opens) or
     * "payment/<id>"; its "Pay" button (".../payment/<id>/pay") marks the order paid and redirects to the
     * payment method's url_back.success, "Cancel" (".../payment/<id>/fail") to url_back.fail.
     */
    private fun paymentPage(request: Incoming): MockResponse {
        val parts = request.endpoint.split("/")
        val orderId = request.query["order_id"] ?: parts.getOrNull(1)
        val order = desk.find(orderId)
        val urlBack = order.history.obj("payment")?.obj("url_back")
        val action = baseUrl + request.apiPrefix.removePrefix("/") + "payment/${order.id}"
        return when (parts.getOrNull(2)) {
            "pay" -> {
                desk.pay(order.id)
                redirect(urlBack?.text("success") ?: (baseUrl + "payment/done"))
            }
            "fail" -> redirect(urlBack?.text("fail") ?: (baseUrl + "payment/failed"))
            else -> html(
                "Payment of order ${order.id}",
                "<p>Order ${order.id}: ${order.history.text("total")}</p>" +
                    "<form method=\"post\" action=\"$action/pay\"><button id=\"pay\" type=\"submit\">Pay</button></form>" +
                    "<p><a id=\"cancel\" href=\"$action/fail\">Cancel</a></p>",
            )
        }
    }

    /** The server's own pages: geocoder, payment return pages, images, documents. */
    private fun root(request: Incoming): MockResponse {
        val params = request.query + request.json.entrySet().associate { (key, value) -> key to value.asStringOrJson() }
        val path = request.endpoint
        return when {
            path == "geocoder/search" -> json(geocoder.search(params))
            path == "geocoder/reverse" -> json(geocoder.reverse(params))
            path == "payment/done" -> html("Payment complete", "<p>The order is paid.</p>")
            path == "payment/failed" -> html("Payment failed", "<p>The order is not paid.</p>")
            path.startsWith("documents/") -> html(path.substringAfter("/"), "<p>Document ${path.substringAfter("/")}</p>")
            path.startsWith("images/") -> (inbox.uploads[path] ?: ShopApiServer::class.java.getResourceAsStream("/shopapi/$path")?.use { it.readBytes() })
                ?.let { MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(it)) }
                ?: MockResponse().setResponseCode(404)
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun JsonElement.asStringOrJson(): String = if (isJsonPrimitive) asString else toString()

    private fun json(body: JsonObject): MockResponse = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(gson.toJson(body))

    private fun html(title: String, content: String): MockResponse = MockResponse()
        .setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!DOCTYPE html><html><head><title>$title</title></head><body><h1>$title</h1>$content</body></html>")

    private fun redirect(url: String): MockResponse = MockResponse().setResponseCode(302).setHeader("Location", url)
}
