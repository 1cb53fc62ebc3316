// Stand-in for the FoodSoul shop API: part of the in-memory server that the tests and the README example start.
package shopapi

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The seed data of the chain (resource shopapi/seed.json) in the JSON shapes of the app's data classes.
 * "{base}" in its texts stands for the server's base URL. Every getter returns a copy.
 */
class Seed(text: String) {
    private val root: JsonObject = JsonParser.parseString(text).asJsonObject

    /** Version (epoch seconds) of every seed data set. */
    val version: Long = root.get("version").asLong

    val locations: JsonArray get() = root.getAsJsonArray("locations").deepCopy()
    val settings: JsonObject get() = root.getAsJsonObject("settings").deepCopy()
    val branch: JsonObject get() = root.getAsJsonObject("branch").deepCopy()
    val about: JsonObject get() = root.getAsJsonObject("about").deepCopy()
    val documents: JsonArray get() = root.getAsJsonArray("documents").deepCopy()
    val vacancies: JsonArray get() = root.getAsJsonArray("vacancies").deepCopy()
    val translations: JsonObject get() = root.getAsJsonObject("translations").deepCopy()
    val notifications: List<JsonObject> get() = root.getAsJsonArray("notifications").deepCopy().objects()
    val feedbacks: List<JsonObject> get() = root.getAsJsonArray("feedbacks").deepCopy().objects()

    /** Bonus operations every new client starts with (their date is set when the client is created). */
    val clientBonuses: List<JsonObject> get() = root.getAsJsonArray("client_bonuses").deepCopy().objects()
    val appVersion: JsonObject get() = root.getAsJsonObject("app_version").deepCopy()
    val geocodingProtocol: JsonObject get() = root.getAsJsonObject("geocoding_protocol").deepCopy()

    /** Streets of the geocoder: {"street", "city", "houses": [{"house", "latitude", "longitude"}]}. */
    val streets: List<JsonObject> get() = root.getAsJsonArray("streets").deepCopy().objects()

    /** Title and text (with %s for the order number) of the order confirmation. */
    val orderMessage: JsonObject get() = root.getAsJsonObject("order_message").deepCopy()

    val captchaEnabled: Boolean
        get() = root.getAsJsonObject("settings").obj("options")?.get("captcha_enabled")?.asBoolean == true

    private val branchData: JsonObject get() = root.getAsJsonObject("branch")

    /** Foods by id. */
    val foods: Map<Int, JsonObject> =
        branchData.getAsJsonArray("items").objects().associateBy { it.get("id").asInt }

    /** Food parameters by parameter id, with their food. */
    val parameters: Map<Int, Pair<JsonObject, JsonObject>> =
        foods.values.flatMap { food -> food.array("parameters")!!.objects().map { it.get("id").asInt to (food to it) } }.toMap()

    /** Modifiers by id. */
    val modifiers: Map<Int, JsonObject> = branchData.getAsJsonArray("modifiers").objects()
        .flatMap { it.array("modifiers")!!.objects() }.associateBy { it.get("id").asInt }

    val specialOffers: List<JsonObject> get() = branchData.getAsJsonArray("special_offers").objects()

    /** Payment methods of the region. */
    val payments: List<JsonObject> get() = branchData.obj("regional_settings")!!.array("payments")!!.objects()

    /** Bonus accrual percent of the item sum; 0 when bonuses are off. */
    val accrualPercent: Double
        get() {
            val bonuses = branchData.obj("regional_settings")?.obj("bonuses_settings") ?: return 0.0
            if (bonuses.get("enable")?.asBoolean != true) return 0.0
            return bonuses.obj("rule_settings")?.obj("accrual")?.number("items_percent") ?: 0.0
        }

    private val cities: List<JsonObject>
        get() = root.getAsJsonArray("locations").objects().flatMap { it.array("cities")!!.objects() }

    fun district(id: Int): JsonObject? =
        cities.flatMap { it.array("districts")!!.objects() }.firstOrNull { it.get("id").asInt == id }

    fun pickup(id: Int): JsonObject? =
        cities.flatMap { it.array("pickup_addresses")!!.objects() }.firstOrNull { it.get("id").asInt == id }

    companion object {
        fun load(baseUrl: String): Seed {
            val stream = Seed::class.java.getResourceAsStream("/shopapi/seed.json")
                ?: error("shopapi/seed.json is not on the classpath")
            return Seed(stream.bufferedReader().use { it.readText() }.replace("{base}", baseUrl))
        }
    }
}
