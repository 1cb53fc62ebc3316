package analytics

/** An event reported to the analytics trackers: Google reads its category, action and label, Yandex its name. */
open class AnalyticsEvent(
    val category: String?,
    val action: String?,
    val label: String? = null,
) {

    fun eventName(): String = listOfNotNull(category, action, label).joinToString("_")
}
