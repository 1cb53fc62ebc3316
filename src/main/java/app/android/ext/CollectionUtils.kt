package app.android.ext

fun <T> MutableCollection<T>.addAllIfMissing(
    items: List<T>,
    checkContains: Boolean
) {
    when {
        checkContains && !containsAll(items) -> addAll(items)
        !checkContains -> addAll(items)
    }
}

fun <V> MutableMap<String, V>.removeKeysWithPrefix(keyStart: String) {
    keys.filter { it.startsWith(keyStart) }.forEach { remove(it) }
}

val Collection<*>?.isNullOrEmpty get() = this == null || isEmpty()

val Collection<*>?.isNotEmpty get() = this.isNullOrEmpty.not()
