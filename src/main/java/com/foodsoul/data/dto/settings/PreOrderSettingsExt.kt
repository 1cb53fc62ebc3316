package com.foodsoul.data.dto.settings

/** Pre-orders are switched on. */
val PreOrderSettings?.isEnable: Boolean
    get() = this?.enable == true

/** Pre-orders are taken only while the branch works. */
val PreOrderSettings?.isOnlyWork: Boolean
    get() = this?.mode == PreOrderMode.ONLY_WORK

/** Pre-orders are taken both while the branch works and while it is closed. */
val PreOrderSettings?.isAlways: Boolean
    get() = this?.mode == PreOrderMode.ALWAYS

private fun PreOrderSettings?.limitFor(isPickup: Boolean): PreOrderTimeLimit? =
    if (isPickup) this?.timeLimits?.pickupLimit else this?.timeLimits?.deliveryLimit

/** Minimum minutes between now and a pre-order time (0 when not set). */
fun getMinimumTimeMinutes(settings: PreOrderSettings?, isPickup: Boolean): Int =
    settings.limitFor(isPickup)?.minimumMinutes ?: 0

/** How many days ahead a pre-order may be placed (0 when not set). */
fun getMaximumTimeDays(settings: PreOrderSettings, isPickup: Boolean): Long =
    settings.limitFor(isPickup)?.maximumDays?.toLong() ?: 0L

/** Receiver form of [getMaximumTimeDays]. */
@JvmName("maximumTimeDays")
fun PreOrderSettings.getMaximumTimeDays(isPickup: Boolean): Long =
    getMaximumTimeDays(this, isPickup)
