/*
 * Reports the checkout funnel's steps to Analytics, each as an event of the one category "order"
 * with its own fixed action name.
 */
package app.tracking

import app.analytics.Analytics

/** Order-funnel analytics of the checkout: start, retry, success. */
object OrderAnalytics {

    fun trackOrderStart() = Analytics.event(CATEGORY, "start")

    fun trackWebOrderStart() = Analytics.event(CATEGORY, "web_start")

    fun trackNoInternet() = Analytics.event(CATEGORY, "no_internet")

    fun trackRetry() = Analytics.event(CATEGORY, "retry")

    /**
     * The label joins the sum and the currency code with a space, so 250.0 and "EUR" give "250.0
     * EUR".
     */
    fun trackOrderSuccess(sum: Double, currencyCode: String) = Analytics.event(CATEGORY, "success", "$sum $currencyCode")

    private const val CATEGORY = "order"
}
