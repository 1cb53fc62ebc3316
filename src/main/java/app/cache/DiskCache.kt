/*
 * Persists response bodies as Gson JSON strings, serialized as Java objects into value slot 0 of a
 * 10 MB disk LRU cache under the app cache directory. Every operation opens the cache through
 * openCache and closes it in a finally block, so no handle is kept between calls. Get, put and
 * remove log and swallow exceptions, and a cache that fails to open turns each operation into a
 * no-op.
 */
package app.cache

import android.content.Context
import app.network.ApiFactory
import com.crashlytics.CrashlyticsManager
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Locale
import com.jakewharton.disklrucache.DiskLruCache

/**
 * Stores response bodies as JSON strings in a disk cache under the app's cache directory.
 */
class DiskCache(private val context: Context) : CacheStore {

    private val gson by lazy { ApiFactory.createGson() }

    @Throws(IOException::class)
    override fun remove(cacheKey: String, checkContainsKey: Boolean) {
        val cache = openCache()
        // Without the check, only the exact key is removed, lower-cased the way get and put store
        // it.
        if (!checkContainsKey) {
            try {
                cache?.remove(cacheKey.lowercase(locale = Locale.ENGLISH))
            } catch (e: Exception) {
                CrashlyticsManager.logThrowable(IllegalStateException(e))
            } finally {
                cache?.close()
            }
        } else {
            try {
                val keysTobeRemoved = arrayListOf<String>()
                // Matching uses the part before the first underscore, e.g. "User_42" gives prefix
                // "User", which matches file "user_42.0" case-insensitively.
                val keyPrefix = cacheKey.split("_")[0]
                cache?.directory?.listFiles()?.forEach {
                    if (it.name.startsWith(
                            keyPrefix,
                            ignoreCase = true
                        )
                    ) {
                        // Entry files are named key plus ".0" for value index 0, so stripping it
                        // yields the key, e.g. "user_42.0" becomes "user_42".
                        keysTobeRemoved.add(it.name.replace(".0", ""))
                    }
                }
                for (key in keysTobeRemoved) {
                    cache?.remove(key)
                }
            } catch (e: Exception) {
                CrashlyticsManager.logThrowable(IllegalStateException(e))
            } finally {
                cache?.close()
            }
        }
    }

    @Throws(IOException::class)
    override fun <T> get(clazz: Class<T>, cacheKey: String): T? {
        // Entries are stored under lower-case keys
        val normalizedKey = cacheKey.lowercase(locale = Locale.ENGLISH)
        val cache = openCache()
        try {
            val snapshot = cache?.get(normalizedKey)
            if (snapshot != null) {
                val objectInputStream = ObjectInputStream(snapshot.getInputStream(0))
                val json = objectInputStream.readObject() as? String
                objectInputStream.close()
                if (json != null) {
                    return gson.fromJson(json, clazz)
                }
            }
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(
                IllegalStateException(
                    "Couldn't loadFromCache $clazz with error " +
                            e.message
                )
            )
        } finally {
            cache?.close()
        }
        // Reached on a miss, a non-String stored object, a failed open or any caught exception.
        return null
    }

    @Throws(IOException::class)
    override fun <T> put(body: T, cacheKey: String) {
        // Entries are stored under lower-case keys
        val normalizedKey = cacheKey.lowercase(locale = Locale.ENGLISH)
        val cache = openCache()
        try {
            // edit returns null while the key is already being edited; returning here still runs
            // the finally block that closes the cache.
            val editor = cache?.edit(normalizedKey) ?: return
            val objectOutputStream = ObjectOutputStream(editor.newOutputStream(0))
            objectOutputStream.writeObject(gson.toJson(body))
            objectOutputStream.close()
            editor.commit()
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(
                IllegalStateException(
                    "Couldn't saveToCache $body with error " +
                            e.message
                )
            )
        } finally {
            cache?.close()
        }
    }

    @Throws(IOException::class)
    override fun clear() {
        // delete closes the cache and removes everything in its directory; if opening fails,
        // nothing is cleared.
        openCache()?.delete()
    }

    private fun openCache(): DiskLruCache? {

        val directory = File(context.cacheDir, "apiCache")

        return try {
            // App version 1 and one value per entry; that single value is the index 0 read and
            // written by get and put.
            DiskLruCache.open(
                directory,
                1,
                1,
                10485760L // 10 MB
            )
        } catch (e: IOException) {
            CrashlyticsManager.logThrowable(
                IllegalStateException("Couldn't open disk cache.")
            )
            null
        }
    }

}
