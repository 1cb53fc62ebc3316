// Stand-in for the FoodSoul shop API: part of the in-memory server that the tests and the README example start.
package shopapi

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.floor
import kotlin.math.round

/**
 * Orders: placing them (paid on delivery or on the web payment page), history, cancellation, promo codes,
 * the online offer checks and the restaurant's side (status, courier position).
 *
 * The order body (SendOrderCommand / SendWebOrderCommand) is read as:
 * "client_phone" (or "phone"), "client_name", "delivery_method" ("courier"|"pickup"), "district_id" /
 * "pickup_id" (or the District / Pickup header), "address_id" or "street", "home", "apartment"...,
 * "payment" {"type", "name"} or "payment_type" + "payment_name", "cart" {"items": [...]} (or "items"),
 * each item {"id": parameter id, "count", "modifiers": [{"id", "count"}], "offer_id" of a free-item offer},
 * "promo_code", "bonuses" (to pay with), "pre_order_time", "comment" and any other form field, kept as sent.
 */
class OrderDesk(private val seed: Seed, private val accounts: Accounts, private val baseUrl: String) {

    /** An order: its history entry (Order shape) and who it belongs to. */
    class Order(val history: JsonObject, val owner: String, val offers: Set<String>, val accrual: Double) {
        val id: String get() = history.text("id")!!
        var status: String
            get() = history.text("status")!!
            set(value) = history.addProperty("status", value)
        var feedbackSent = false
        var courier: Pair<Double, Double>? = null
    }

    /** Orders, newest first. */
    val orders = mutableListOf<Order>()
    private var nextNumber = 1001

    /** POST order / order/web: validates, prices and stores the order; status not_processed. */
    fun place(request: Incoming, web: Boolean): JsonObject {
        val body = request.json
        val client = accounts.clientOrNull(request)
        val phoneText = body.text("client_phone") ?: body.text("phone") ?: body.obj("client")?.text("phone")
        if (digits(phoneText).isEmpty()) {
            throw ApiError(ErrorCode.CLIENT_FIELDS, "Enter the phone number", listOf("client_phone"))
        }
        val lines = lines(body)
        if (lines.isEmpty()) throw ApiError(ErrorCode.CART_NOT_ARRAY, "The cart is empty")

        val pickup = body.text("delivery_method") == "pickup" ||
            (body.text("delivery_method") == null && (body.has("pickup_id") || request.header("Pickup") != null))
        val place: JsonObject
        val addressText: String
        val minutes: Int
        if (pickup) {
            val id = body.number("pickup_id")?.toInt() ?: request.header("Pickup")?.toIntOrNull()
            place = id?.let { seed.pickup(it) } ?: throw ApiError(ErrorCode.FIND_LOCATION, "Pickup point not found")
            addressText = place.text("address").orEmpty()
            minutes = place.number("preparation_time")?.toInt() ?: 0
        } else {
            val id = body.number("district_id")?.toInt() ?: request.header("District")?.toIntOrNull()
            place = id?.let { seed.district(it) } ?: throw ApiError(ErrorCode.FIND_LOCATION, "District not found")
            val address = body.number("address_id")?.toInt()
                ?.let { addressId -> client?.addresses?.firstOrNull { it.get("id").asInt == addressId } }
                ?: body.obj("address") ?: body
            val street = address.text("street")
            val home = address.text("home")
            if (street.isNullOrBlank() || home.isNullOrBlank()) {
                throw ApiError(ErrorCode.CLIENT_FIELDS, "Enter the address", listOf("street", "home"))
            }
            addressText = listOf(street, home, address.text("housing"), address.text("apartment"))
                .filter { !it.isNullOrBlank() }.joinToString(", ")
            minutes = place.obj("delivery_info")?.number("delivery_time")?.toInt() ?: 0
        }

        val promoCode = body.text("promo_code")?.takeIf { it.isNotBlank() }
        val promo = promoCode?.let { promoOffer(it) ?: throw ApiError(ErrorCode.PROMOCODE_NOT_FOUND, "Promo code not found") }
        val used = mutableSetOf<String>()
        promo?.text("id")?.let { used.add(it) }

        // Items, with automatic item discounts and free items of offers
        val items = JsonArray()
        var itemsSum = 0.0
        var discount = 0.0
        for (line in lines) {
            val (food, parameter) = seed.parameters[line.id]
                ?: throw ApiError(ErrorCode.FIND_ITEM, "item ${line.id}")
            val modifiers = JsonArray()
            var modifiersCost = 0.0
            for ((modifierId, count) in line.modifiers) {
                val modifier = seed.modifiers[modifierId] ?: throw ApiError(ErrorCode.FIND_ITEM, "modifier $modifierId")
                modifiersCost += (modifier.number("cost") ?: 0.0) * count
                modifiers.add(modifier.deepCopy().apply { addProperty("count", count) })
            }
            val multiplier = food.obj("cart_settings")?.get("modifiers_multiplier")?.asBoolean == true
            var cost = (parameter.number("cost") ?: 0.0) * line.count + modifiersCost * (if (multiplier) line.count else 1)
            val offers = JsonArray()
            val freeOffer = line.offerId?.let { offerId ->
                seed.specialOffers.firstOrNull { it.text("id") == offerId && it.text("type").orEmpty().startsWith("free_item") }
            }
            if (freeOffer != null && line.id in actionItems(freeOffer)) {
                cost = 0.0
                used.add(freeOffer.text("id")!!)
                offers.add(historyOffer(freeOffer, 100.0, line.count, "percent"))
            } else {
                itemsSum += cost
                for (offer in seed.specialOffers) {
                    if (offer.text("operating_mode") != "automatic" || offer.text("type") != "percent_discount_on_items") continue
                    if (line.id !in actionItems(offer)) continue
                    val percent = offer.number("discount") ?: 0.0
                    discount += cost * percent / 100
                    used.add(offer.text("id")!!)
                    offers.add(historyOffer(offer, percent, line.count, "percent"))
                }
            }
            items.add(JsonObject().apply {
                addProperty("id", line.id)
                addProperty("name", food.text("name") + " " + parameter.text("name"))
                addProperty("description", parameter.text("full_description"))
                addProperty("image_url", food.text("image"))
                addProperty("count", line.count)
                addProperty("cost", money(cost))
                add("modifiers", modifiers)
                add("offers", offers)
            })
        }
        // Order-wide discount of the promo code
        when (promo?.text("type")) {
            "percent_discount_on_all_order" -> discount += (itemsSum - discount) * (promo.number("discount") ?: 0.0) / 100
            "fixed_discount_on_all_order" -> discount += promo.number("discount") ?: 0.0
        }
        discount = money(minOf(discount, itemsSum))

        val info = place.obj("delivery_info")
        val deliveryCost = if (!pickup && info?.get("not_free_delivery")?.asBoolean == true &&
            itemsSum - discount < (info.number("min_sum_free_delivery") ?: Double.MAX_VALUE)
        ) info.number("delivery_cost") ?: 0.0 else 0.0

        val bonuses = body.number("bonuses") ?: body.number("bonuses_withdraw") ?: 0.0
        if (bonuses > 0 && (client == null || bonuses > client.balance)) {
            throw ApiError(ErrorCode.USER_BONUSES, "Not enough bonuses")
        }
        val total = money(maxOf(0.0, itemsSum - discount + deliveryCost - bonuses))
        val accrual = floor((itemsSum - discount) * seed.accrualPercent / 100)

        val payment = payment(body, web)
        val number = nextNumber++
        val history = JsonObject().apply {
            addProperty("id", number.toString())
            addProperty("number", number.toString())
            addProperty("status", "not_processed")
            addProperty("date", Stamps.date())
            add("payment", payment)
            add("cart", JsonObject().apply { add("items", items) })
            addProperty("address", addressText)
            addProperty("total", total)
            addProperty("delivery_cost", deliveryCost)
            addProperty("discount", discount)
            addProperty("bonuses_accrual", accrual)
            addProperty("bonuses_withdraw", bonuses)
            addProperty("minutes_to_done", minutes.toString())
            addProperty("timestamp_countdown", Stamps.now().toString())
            // Beyond the Order shape, for whoever reads the history
            addProperty("delivery_method", if (pickup) "pickup" else "courier")
            addProperty("client_phone", phoneText)
            addProperty("client_name", body.text("client_name") ?: body.text("name") ?: client?.name)
            addProperty("comment", body.text("comment"))
            addProperty("pre_order_time", body.text("pre_order_time"))
            promoCode?.let { addProperty("promo_code", it) }
        }
        if (bonuses > 0) client!!.addBonus("order", -bonuses, "Order $number")
        orders.add(0, Order(history, client?.phone ?: digits(phoneText), used, accrual))

        return JsonObject().apply {
            addProperty("order_id", number.toString())
            addProperty("sum_to_pay", total)
            if (web) {
                addProperty("payment_url", baseUrl + request.apiPrefix.removePrefix("/") + "payment/$number")
            } else {
                val message = seed.orderMessage
                add("message_settings", JsonObject().apply {
                    addProperty("title", message.text("title"))
                    addProperty("message", message.text("message").orEmpty().format(number.toString()))
                })
            }
        }
    }

    /** The orders of the session's client, newest first. */
    fun clientOrders(request: Incoming): List<Order> {
        val client = accounts.client(request)
        return orders.filter { it.owner == client.phone }
    }

    /** GET order?order_id= : the client's order; ORDER_NOT_IN_LAST_DAYS for another id. */
    fun clientOrder(request: Incoming): Order =
        clientOrders(request).firstOrNull { it.id == request.query["order_id"] }
            ?: throw ApiError(ErrorCode.ORDER_NOT_IN_LAST_DAYS, "Order not found")

    fun find(orderId: String?): Order =
        orders.firstOrNull { it.id == orderId } ?: throw ApiError(ErrorCode.ORDER_NOT_IN_LAST_DAYS, "Order not found")

    /** POST order/cancel: an order not yet in the kitchen is cancelled; success false otherwise. */
    fun cancel(orderId: String?): JsonObject {
        val order = find(orderId)
        val cancellable = order.status in listOf("creation", "not_processed", "confirmed")
        if (cancellable) order.status = "canceled"
        return Envelope.data(statusOf(order), success = cancellable)
    }

    /** POST order/web/check: success when the web order is paid. */
    fun checkWebOrder(orderId: String?): JsonObject {
        val order = find(orderId)
        val paid = order.history.obj("payment")?.get("paid")?.asBoolean == true
        return Envelope.data(statusOf(order).apply { addProperty("sum_to_pay", order.history.number("total")) }, success = paid)
    }

    /** The web payment page marks the order paid. */
    fun pay(orderId: String?) {
        find(orderId).history.obj("payment")?.addProperty("paid", true)
    }

    /** The restaurant moves an order on; a done order accrues its bonuses to the client. */
    fun setStatus(orderId: String, status: String) {
        val order = find(orderId)
        if (order.status != "done" && status == "done" && order.accrual > 0) {
            accounts.clientByPhone(order.owner)?.addBonus("order", order.accrual, "Order ${order.id}")
        }
        order.status = status
    }

    /** POST promo: the special offer of the promo code. */
    fun promoOffer(code: String): JsonObject? =
        seed.specialOffers.firstOrNull { it.text("promo_code").equals(code.trim(), ignoreCase = true) }?.deepCopy()

    /** POST offers/reuse {"offers_ids"}: offer id to "true" when the client has not used it in an order yet. */
    fun checkReuse(request: Incoming): JsonObject {
        val client = accounts.clientOrNull(request)
        val used = client?.let { c -> orders.filter { it.owner == c.phone && it.status != "canceled" }.flatMap { it.offers } }.orEmpty()
        return JsonObject().apply {
            request.json.array("offers_ids")?.forEach { id ->
                addProperty(id.asString, (id.asString !in used).toString())
            }
        }
    }

    private class Line(val id: Int, val count: Int, val modifiers: List<Pair<Int, Int>>, val offerId: String?)

    private fun lines(body: JsonObject): List<Line> {
        val cart = body.get("cart")
        val items = when {
            cart != null && cart.isJsonObject -> cart.asJsonObject.array("items")
            cart != null && cart.isJsonArray -> cart.asJsonArray
            else -> body.array("items")
        } ?: return emptyList()
        return items.objects().map { item ->
            val id = (item.number("id") ?: item.number("parameter_id"))?.toInt()
                ?: throw ApiError(ErrorCode.FIND_ITEM, "item without id")
            val modifiers = item.array("modifiers")?.objects().orEmpty().map {
                it.get("id").asInt to (it.number("count")?.toInt() ?: 1)
            }.filter { it.second > 0 }
            Line(id, item.number("count")?.toInt() ?: 1, modifiers, item.text("offer_id"))
        }
    }

    private fun actionItems(offer: JsonObject): List<Int> =
        offer.obj("ids")?.obj("action")?.array("items")?.map { it.asInt }.orEmpty()

    private fun historyOffer(offer: JsonObject, amount: Double, count: Int, type: String) = JsonObject().apply {
        addProperty("name", offer.text("name"))
        addProperty("type", offer.text("type"))
        add("discount", JsonObject().apply {
            addProperty("amount", amount)
            addProperty("count", count.toString())
            addProperty("type", type)
        })
    }

    /** The chosen payment method of the region, with "paid" for orders paid online. */
    private fun payment(body: JsonObject, web: Boolean): JsonObject {
        val sent = body.obj("payment")
        var type = sent?.text("type") ?: body.text("payment_type") ?: if (web) "online" else "offline"
        if (web && type == "offline") type = "online"
        val name = sent?.text("name") ?: body.text("payment_name")
        val methods = seed.payments.filter { it.text("type") == type }
        val method = methods.firstOrNull { it.text("name") == name } ?: methods.firstOrNull()
        return (method?.deepCopy() ?: JsonObject().apply { addProperty("type", type) }).apply {
            if (type != "offline") addProperty("paid", false)
        }
    }

    private fun statusOf(order: Order) = JsonObject().apply {
        addProperty("order_id", order.id)
        addProperty("status", order.status)
        add("paid", order.history.obj("payment")?.get("paid"))
    }

    private fun money(value: Double): Double = round(value * 100) / 100
}
