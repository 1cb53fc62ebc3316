package app.analytics

/** Events of the order details screen: repeat, review, cancel and payment of an order. */
object OrderDetailsAnalytics {

    fun trackRepeat() = Analytics.event(CATEGORY, "repeat")

    fun trackFeedback() = Analytics.event(CATEGORY, "feedback")

    fun trackCancel() = Analytics.event(CATEGORY, "cancel")

    fun trackPay() = Analytics.event(CATEGORY, "pay")

    fun trackPayExisting() = Analytics.event(CATEGORY, "pay_existing")

    private const val CATEGORY = "order_details"
}
