package com.foodsoul.data.dto.history

/** Stage of an order, mapped from Order.status by OrderStatusHelper. */
enum class OrderStatus {
    STATUS_CREATION,
    STATUS_NOT_PROCESSED,
    STATUS_NOT_PAID,
    STATUS_CONFIRMED,
    STATUS_WAIT_TO_KITCHEN,
    STATUS_IN_KITCHEN,
    STATUS_IN_COOKED,
    STATUS_IN_ASSEMBLY,
    STATUS_IN_READY_TO_TRANSIT,
    STATUS_IN_TRANSIT,
    STATUS_IN_WAIT_REMADE,
    STATUS_PART_REFUND,
    STATUS_IN_DONE,
    STATUS_CANCELED,
}
