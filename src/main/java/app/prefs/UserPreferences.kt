/*
 * Stores the signed-in user's data in the store named user: the user and client as JSON with
 * in-memory copies, plus a map from delivery zone to session token. Login state comes from the
 * token for the current LocationPrefs zone, so switching zone can change isLoggedIn and client
 * without any write. saveSession updates that map and resets client and user when a session is
 * cleared.
 */
package app.prefs

import com.foodsoul.data.dto.Client
import com.foodsoul.data.dto.User
import com.foodsoul.data.dto.address.Address

object UserPreferences : BasePrefs() {

    val instance get() = this

    override val prefsName: String
        get() = "user"

    /**
     * Saves the zone session map around super.clear() so sessions survive the wipe, then calls
     * clear on the user object and drops the cached client.
     */
    override fun clear() {
        val sessionMap = getStringMap("KEY_4")
        super.clear()
        setStringMap("KEY_4", sessionMap)
        user.clear()
        _client = null
    }

    var timestamp: Long
        get() = getLong("KEY_3", 0L)
        set(timestamp) = setLong("KEY_3", timestamp)

    /**
     * Loads KEY_1 once into the cache, or a new User when nothing is stored; later reads return
     * the same instance, so mutating it and reassigning persists the change, as setAddress does.
     */
    var user: User
        get() = _user ?: (getObject("KEY_1", User::class.java) ?: User()).also { _user = it }
        set(value) {
            _user = value
            setString("KEY_1", toJson(value))
        }

    var client: Client?
        get() = when (isLoggedIn) {
            // Null whenever the current zone has no session, even if KEY_5 holds a client.
            true -> _client ?: getObject("KEY_5", Client::class.java).also { _client = it }
            false -> null
        }
        set(value) {
            _client = value
            setString("KEY_5", toJson(value))
        }

    val sessionToken: String?
        get() = getSessionMap()[LocationPrefs.zone]

    fun saveSession(sessionId: String?) {
        val zone = LocationPrefs.zone
        when {
            // With no zone set, nothing is stored or reset.
            zone.isEmpty() -> return
            else -> {
                getSessionMap()[zone] = sessionId
                setStringMap("KEY_4", getSessionMap())

                when {
                    // A null or empty id counts as logout and replaces client and user with empty
                    // values, writing both to the store.
                    sessionId.isNullOrEmpty() -> {
                        client = null
                        user = User()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Loads the stored map on first use; an empty cached map counts as not loaded, so KEY_4 is
     * read again until some entry exists.
     */
    private fun getSessionMap(): MutableMap<String, String?> {
        return if (sessionMap.isEmpty()) getStringMap("KEY_4").toMutableMap().also { sessionMap = it } else sessionMap
    }


    fun setAddress(address: Address) {
        user = user.apply { this.address = address }
    }

    fun getAddress(): Address? = user.address

    val isLoggedIn: Boolean
        get() = sessionToken.isNullOrEmpty().not()

    /**
     * Gives 0.0 when logged out or when the client has no balance.
     */
    val clientBalance: Double
        get() = client?.balance ?: 0.0

    fun clearSession() = saveSession(null)

    fun clearAddress() = setAddress(Address())

    fun clearPhone() {
        user = user.apply { this.phone = null }
    }

    // region cache
    private var _user: User? = null
    private var _client: Client? = null

    private var sessionMap: MutableMap<String, String?> = mutableMapOf()
    // endregion
}
