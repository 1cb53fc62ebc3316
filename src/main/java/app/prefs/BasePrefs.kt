/*
 * Base class for typed access to one private SharedPreferences file per subclass; the file name is
 * the package name plus the subclass's prefsName. It offers getters and setters for plain values,
 * objects stored as Gson JSON, and string maps packed into a string set. The file and converter
 * are created lazily on first use, so prefsName must be ready by then. Every write goes through
 * edit()...apply(), which commits to disk asynchronously.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.CallSuper
import app.network.ApiFactory
import app.time.PrefsDelegates
import com.crashlytics.CrashlyticsManager
import com.foodsoul.domain.App
import com.google.gson.Gson

abstract class BasePrefs {

    /**
     * Created on first JSON read or write; shared by toJson and getObject.
     */
    private val jsonConverter: Gson by lazy { ApiFactory.jsonConverter() }

    /**
     * The file name is the package name with prefsName appended, so each subclass gets its own
     * file.
     */
    protected val sharedPreferences: SharedPreferences by PrefsDelegates.lazyDelegate {
        val application = App.instance()
        application.getSharedPreferences(application.packageName + prefsName, Context.MODE_PRIVATE)
    }

    abstract val prefsName: String

    /**
     * Returns null and logs the message instead of throwing when Gson cannot serialise the
     * receiver.
     */
    protected fun Any?.toJson(): String? {
        return try {
            jsonConverter.toJson(this)
        } catch (e: Exception) {
            CrashlyticsManager.logMessage("createJsonString error " + e.message + ")")
            null
        }
    }

    /**
     * The extension and this overload would both compile to toJson(Object) on the JVM, so this one
     * is renamed there to avoid the clash.
     */
    @JvmName("toJsonValue")
    protected fun toJson(value: Any?): String? = value.toJson()

    /**
     * Returns null when the key is absent or when the stored text fails to parse as classOfT;
     * parse errors are logged, not thrown.
     */
    protected fun <T> getObject(key: String, classOfT: Class<T>): T? {
        val string = sharedPreferences.getString(key, null)
        var result: T? = null
        if (string != null) {
            try {
                result = jsonConverter.fromJson(string, classOfT)
            } catch (e: Exception) {
                CrashlyticsManager.logMessage("getJsonObject error " + e.message + ")")
            }
        }
        return result
    }

    /**
     * Each set entry is split at the first delimiter only, so "a_b_c" becomes key "a" with value
     * "b_c", and an entry with no delimiter maps to a null value.
     */
    protected fun getStringMap(key: String): Map<String, String?> {
        return sharedPreferences.getStringSet(key, setOf()).let { stringSet ->
            mutableMapOf<String, String?>()
                .apply {
                    stringSet?.forEach { entry ->
                        val entryData = entry.split(MAP_ENTRY_DELIMITER, limit = 2)
                        val entryKey = entryData.getOrNull(0)
                        val entryValue = entryData.getOrNull(1)
                        entryKey?.let { entryKey ->
                            put(entryKey, entryValue)
                        }
                    }
                }
        }
    }

    /**
     * Replaces the whole stored set; entries with null values are dropped, so they read back as
     * absent keys.
     */
    protected fun setStringMap(key: String, values: Map<String, String?>) {
        val entries = mutableSetOf<String>()
        for ((entryKey, entryValue) in values) {
            if (entryValue != null) {
                entries.add(entryKey + MAP_ENTRY_DELIMITER + entryValue)
            }
        }
        sharedPreferences.edit().putStringSet(key, entries).apply()
    }

    /**
     * Overrides must call this so the file is actually wiped.
     */
    @CallSuper
    open fun clear() {
        sharedPreferences.edit().clear().apply()
    }

    protected fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    protected fun getInt(key: String, defaultValue: Int): Int {
        return sharedPreferences.getInt(key, defaultValue)
    }

    protected fun getLong(key: String, defaultValue: Long): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }

    protected fun getString(key: String, defaultValue: String?): String? {
        return sharedPreferences.getString(key, defaultValue)
    }

    /**
     * A null value is stored as false, and setInt and setLong below store 0, so null cannot be
     * told apart from those values on reading.
     */
    protected fun setBoolean(key: String, value: Boolean?) {
        sharedPreferences.edit().putBoolean(key, value ?: false).apply()
    }

    protected fun setInt(key: String, value: Int?) {
        sharedPreferences.edit().putInt(key, value ?: 0).apply()
    }

    protected fun setLong(key: String, value: Long?) {
        sharedPreferences.edit().putLong(key, value ?: 0L).apply()
    }

    protected fun setString(key: String, value: String?) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    companion object {
        private const val MAP_ENTRY_DELIMITER = "_"
    }
}
