// Stand-in for the FoodSoul shop API: part of the in-memory server that the tests and the README example start.
package shopapi

import com.google.gson.JsonObject
import java.util.UUID
import kotlin.random.Random

/** Devices, SMS codes, sessions and clients with their addresses, bonuses and favourites. */
class Accounts(private val seed: Seed) {

    /** A client known by the digits of its phone. */
    class Client(val id: Int, val phone: String, var phoneText: String) {
        var name: String? = null
        var dateOfBirth: String? = null
        var gender: String? = null

        /** Bonus history, newest first: BonusReport objects. */
        val bonuses = mutableListOf<JsonObject>()

        /** Saved addresses in the Address shape, oldest first. */
        val addresses = mutableListOf<JsonObject>()
        var selectedAddressId: Int? = null

        /** Versions of the profile, the addresses and the bonus history. */
        var version = Stamps.next()
        var addressesVersion = version
        var bonusesVersion = version

        val balance: Double get() = bonuses.sumOf { it.number("amount") ?: 0.0 }

        fun addBonus(type: String, amount: Double, comment: String) {
            bonuses.add(0, JsonObject().apply {
                addProperty("type", type)
                addProperty("amount", amount)
                addProperty("date", Stamps.date())
                addProperty("comment", comment)
            })
            bonusesVersion = Stamps.next()
            version = Stamps.next()
        }

        /** The Client shape of the API. */
        fun toJson(): JsonObject = JsonObject().apply {
            addProperty("id", id)
            addProperty("name", name)
            addProperty("phone", phoneText)
            addProperty("date_of_birth", dateOfBirth)
            addProperty("gender", gender)
            addProperty("balance", balance)
        }
    }

    private val accessTokens = mutableSetOf<String>()
    private val codes = mutableMapOf<String, String>()
    private val sessions = mutableMapOf<String, String>()
    private val clients = mutableMapOf<String, Client>()
    private val favorites = mutableMapOf<String, MutableList<Int>>()
    private val pushTokens = mutableMapOf<String, String>()
    private var nextClientId = 1
    private var nextAddressId = 1

    /** POST authorization: any device token (also "Error: ..." of a device without Play services) gets a new access token. */
    fun authorizeDevice(): JsonObject {
        val token = UUID.randomUUID().toString()
        accessTokens.add(token)
        return JsonObject().apply { addProperty("access_token", token) }
    }

    fun isAccessToken(token: String?): Boolean = token != null && token in accessTokens

    fun lastCode(phone: String): String? = codes[digits(phone)]

    /**
     * POST auth (AuthParamsBuilder): a phone not known yet must come with a "name" (else CLIENT_FIELDS asks for it);
     * without "code" a new code is "sent" by SMS; with the right code the client is found or created and a session opened.
     */
    fun signIn(body: JsonObject): JsonObject {
        val phoneText = body.text("phone").orEmpty()
        val phone = digits(phoneText)
        if (phone.length !in 10..15) throw ApiError(ErrorCode.INCORRECT_PHONE, "Incorrect phone number")
        if (seed.captchaEnabled && body.text("captcha").isNullOrEmpty()) {
            throw ApiError(ErrorCode.INIT_CAPTCHA, "Enter the captcha")
        }
        if (phone !in clients && body.text("name").isNullOrBlank()) {
            throw ApiError(ErrorCode.CLIENT_FIELDS, "Enter the name", listOf("name"))
        }
        val code = body.text("code")
        if (code.isNullOrEmpty()) {
            codes[phone] = Random.nextInt(1000, 10000).toString()
            return JsonObject().apply {
                addProperty("sms_send", true)
                addProperty("call_waiting", false)
            }
        }
        if (code != codes[phone]) throw ApiError(ErrorCode.SERVER_ERROR, "Wrong code")
        val client = clients.getOrPut(phone) {
            Client(nextClientId++, phone, phoneText).apply {
                seed.clientBonuses.forEach { addBonus(it.text("type").orEmpty(), it.number("amount") ?: 0.0, it.text("comment").orEmpty()) }
            }
        }
        if (client.name.isNullOrEmpty()) body.text("name")?.let { client.name = it }
        if (client.dateOfBirth.isNullOrEmpty()) body.text("date_of_birth")?.let { client.dateOfBirth = it }
        if (client.gender.isNullOrEmpty()) body.text("gender")?.let { client.gender = it }
        client.version = Stamps.next()
        val session = UUID.randomUUID().toString()
        sessions[session] = phone
        return JsonObject().apply {
            addProperty("session_id", session)
            addProperty("sms_send", false)
            addProperty("call_waiting", false)
        }
    }

    /** The client of the request's `session` header, or null. */
    fun clientOrNull(request: Incoming): Client? =
        request.header("session")?.let { sessions[it] }?.let { clients[it] }

    /** The client of the request's session; SESSION_NOT_FOUND without one. */
    fun client(request: Incoming): Client =
        clientOrNull(request) ?: throw ApiError(ErrorCode.SESSION_NOT_FOUND, "Session not found")

    fun clientByPhone(phone: String): Client? = clients[digits(phone)]

    fun logout(request: Incoming) {
        client(request)
        sessions.remove(request.header("session"))
    }

    /** Deletes the client of the session and ends all its sessions. */
    fun delete(request: Incoming): Client {
        val client = client(request)
        clients.remove(client.phone)
        sessions.values.removeAll { it == client.phone }
        return client
    }

    /** POST client/update: name (required), date_of_birth (can be set once), gender. */
    fun update(request: Incoming): Client {
        val client = client(request)
        val body = request.json
        val name = body.text("name")
        if (name.isNullOrBlank()) throw ApiError(ErrorCode.CLIENT_FIELDS, "Enter the name", listOf("name"))
        val birthday = body.text("date_of_birth")
        if (!birthday.isNullOrEmpty() && !client.dateOfBirth.isNullOrEmpty() && birthday != client.dateOfBirth) {
            throw ApiError(ErrorCode.UPDATE_BIRTHDAY, "The date of birth cannot be changed")
        }
        client.name = name
        if (!birthday.isNullOrEmpty()) client.dateOfBirth = birthday
        body.text("gender")?.let { client.gender = it }
        client.version = Stamps.next()
        return client
    }

    /** POST address: a new address (new id), or the changed one when its id is known. */
    fun saveAddress(request: Incoming): JsonObject {
        val client = client(request)
        val address = request.json.deepCopy()
        val id = address.number("id")?.toInt()
        val index = client.addresses.indexOfFirst { it.get("id").asInt == id }
        if (id != null && index >= 0) {
            client.addresses[index] = address
        } else {
            address.addProperty("id", nextAddressId++)
            client.addresses.add(address)
        }
        client.addressesVersion = Stamps.next()
        return address
    }

    /** POST address/select: marks the client's current address. */
    fun selectAddress(request: Incoming): JsonObject {
        val client = client(request)
        val id = request.query["address_id"]?.toIntOrNull()
        val address = client.addresses.firstOrNull { it.get("id").asInt == id }
            ?: throw ApiError(ErrorCode.SERVER_ERROR, "Address not found")
        client.selectedAddressId = id
        client.addressesVersion = Stamps.next()
        return address
    }

    /** Favourites belong to the client of the session, or to the device (UUID header). */
    fun favorites(request: Incoming): MutableList<Int> =
        favorites.getOrPut(clientOrNull(request)?.phone ?: "device:" + request.header("UUID")) { mutableListOf() }

    /** POST favorites {"item_id", "action": "add"|"remove"} (also "food_id"/"id", "favorite": false). */
    fun updateFavorite(request: Incoming): List<Int> {
        val body = request.json
        val id = (body.number("item_id") ?: body.number("food_id") ?: body.number("id"))?.toInt()
            ?: throw ApiError(ErrorCode.FIND_ITEM, "item_id")
        val list = favorites(request)
        val remove = body.text("action") == "remove" || body.text("favorite") == "false"
        list.remove(id)
        if (!remove) list.add(id)
        return list
    }

    fun setPushToken(request: Incoming, token: String?) {
        val device = request.header("UUID").orEmpty()
        if (token == null) pushTokens.remove(device) else pushTokens[device] = token
    }
}
