/*
 * Menu header values, with flags deciding whether time, delivery cost and free-delivery minimum
 * are shown.
 */
package menu

data class HeaderMenuModel(
    val minSum: Double,
    val isPickup: Boolean,
    val time: String,
    val isShowTime: Boolean,
    val deliveryCost: String,
    val isShowingDeliveryCost: Boolean,
    val minSumFreeDelivery: Double,
    val isShowingMinSumFreeDelivery: Boolean
)
