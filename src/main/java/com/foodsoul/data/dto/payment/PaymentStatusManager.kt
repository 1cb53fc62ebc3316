package com.foodsoul.data.dto.payment

import com.foodsoul.data.dto.history.Order

/** Payment state of orders. */
object PaymentStatusManager {

    /** True when [order] is not processed yet because its online or Google Pay payment has not been made. */
    fun isWaitingForPaymentOrder(order: Order): Boolean {
        val payment = order.payment ?: return false
        return order.status == "not_processed" &&
            payment.type != PaymentType.OFFLINE &&
            payment.isPaid != true
    }
}
