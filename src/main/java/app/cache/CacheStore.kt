/*
 * Declares a keyed store that reads, writes, removes and clears typed entries, each operation
 * possibly throwing IOException.
 */
package app.cache

import java.io.IOException

interface CacheStore {

    @Throws(IOException::class)
    fun remove(cacheKey : String, checkContainsKey: Boolean)
    @Throws(IOException::class)
    operator fun <T> get(clazz: Class<T>, cacheKey: String): T?
    @Throws(IOException::class)
    fun <T> put(body: T, cacheKey: String)
    @Throws(IOException::class)
    fun clear()

}
