/*
 * Adds null-safe emptiness checks and helpers for bulk add and prefix-based key removal to
 * collections and maps, with CollectionUtils exposing the checks as plain functions.
 */
package app.android.ext

fun <T> MutableCollection<T>.addAllIfMissing(
    items: List<T>,
    checkContains: Boolean
) {
    when {
        // All items are added as soon as any one is missing, so a list holding [a] given [a, b]
        // becomes [a, a, b].
        checkContains && !containsAll(items) -> addAll(items)
        !checkContains -> addAll(items)
    }
}

fun <V> MutableMap<String, V>.removeKeysWithPrefix(keyStart: String) {
    // filter copies the matching keys into a separate list first, so the removals do not change
    // the key set while it is being iterated.
    keys.filter { it.startsWith(keyStart) }.forEach { remove(it) }
}

val Collection<*>?.isNullOrEmpty get() = this == null || isEmpty()

val Collection<*>?.isNotEmpty get() = this.isNullOrEmpty.not()

/** Null-safe collection checks in the call form the screens use. */
object CollectionUtils {

    fun hasItems(collection: Collection<*>?): Boolean = collection != null && collection.size > 0

    fun isNotEmpty(collection: Collection<*>?): Boolean = hasItems(collection)

    fun isEmpty(collection: Collection<*>?): Boolean = !hasItems(collection)

    fun isNullOrEmpty(collection: Collection<*>?): Boolean = !hasItems(collection)

    fun <K, V> removeByKey(map: MutableMap<K, V>, key: K) {
        map.remove(key)
    }
}
