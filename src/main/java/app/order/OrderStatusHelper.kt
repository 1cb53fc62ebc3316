/*
 * Maps an order's raw status string to an OrderStatus value, a display colour, a localized text,
 * countdown flags and an in-progress flag. Most methods switch on the string directly, while
 * isInProgress goes through toOrderStatus, so both must agree on what unknown values mean. Only
 * toOrderStatus and getStatusText consult PaymentStatusManager, and only for not_processed,
 * turning it into the unpaid variant. Unknown strings fall back to the not-processed value or text
 * in every mapping except the colour, where they show green.
 */
package app.order

import android.content.Context
import app.android.ext.ResourceUtils
import app.android.ext.resolveColor
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.history.OrderStatus
import com.foodsoul.data.dto.payment.PaymentStatusManager
import order.countdown.OrderCountdownTimer
import ru.foodsoul.c7802.R

/**
 * Правила статусов заказа: тип, цвет, текст и признаки таймера обратного отсчёта.
 */
object OrderStatusHelper {

    /**
     * [Заказ] Соответствие строкового status → [OrderStatus].
     */
    fun toOrderStatus(order: Order): OrderStatus {
        // A null or unrecognised status reaches the else branch and is treated as not processed.
        return when (order.status) {
            "not_processed" ->
                if (PaymentStatusManager.isWaitingForPaymentOrder(order)) OrderStatus.STATUS_NOT_PAID
                else OrderStatus.STATUS_NOT_PROCESSED
            "confirmed" -> OrderStatus.STATUS_CONFIRMED
            "cooked" -> OrderStatus.STATUS_IN_COOKED
            "ready_to_transit" -> OrderStatus.STATUS_IN_READY_TO_TRANSIT
            "canceled" -> OrderStatus.STATUS_CANCELED
            "assembly" -> OrderStatus.STATUS_IN_ASSEMBLY
            "done" -> OrderStatus.STATUS_IN_DONE
            "wait_remade" -> OrderStatus.STATUS_IN_WAIT_REMADE
            "in_transit" -> OrderStatus.STATUS_IN_TRANSIT
            "part_refund" -> OrderStatus.STATUS_PART_REFUND
            "wait_to_kitchen" -> OrderStatus.STATUS_WAIT_TO_KITCHEN
            "in_kitchen" -> OrderStatus.STATUS_IN_KITCHEN
            "creation" -> OrderStatus.STATUS_CREATION
            else -> OrderStatus.STATUS_NOT_PROCESSED
        }
    }

    /**
     * 🎨 [UI] Цвет строки статуса.
     * • Пустой и необработанный статус — [R.color.grey], отменён — [R.color.pinkish_red], остальные — [R.color.pea_green].
     */
    fun getStatusColor(context: Context, order: Order): Int {
        val colorRes: Int = when {
            // The colour uses the raw string, so an unpaid not_processed order is grey as well.
            order.status.isNullOrEmpty() -> R.color.grey
            order.status == "not_processed" -> R.color.grey
            order.status == "canceled" -> R.color.pinkish_red
            else -> R.color.pea_green
        }
        return context.resolveColor(colorRes)
    }

    /**
     * 🚦 [Откуда: Order] Нужно ли показывать таймер обратного отсчёта.
     *
     * • Источник правила: `minutes_to_done` + `timestamp_countdown` + `status` (скрываем в финальных статусах).
     */
    fun isCountdownActive(order: Order): Boolean {
        // Both countdown fields must be present; after that a null status reaches the else branch
        // and counts as active.
        if (order.minutesToDone == null || order.timestampCountdown == null) return false
        return when (order.status) {
            "not_processed", "done", "canceled" -> false
            else -> true
        }
    }

    /**
     * Истина, если отсчёт включён в настройках, статус не финальный
     * и [OrderCountdownTimer.remainingMillis] не меньше секунды.
     */
    fun isCountingDown(order: Order): Boolean {
        // Unlike isCountdownActive, this also needs the global setting and rejects a null or empty
        // status before the switch.
        if (!SettingsPreferences.isOrderCountdown) return false
        if (order.status.isNullOrEmpty()) return false
        when (order.status) {
            "not_processed", "done", "canceled" -> return false
            else -> {
                val remaining = OrderCountdownTimer.remainingMillis(order)
                // 999 ms remaining already stops the countdown; 1000 ms or more keeps it running.
                return remaining >= 1000L
            }
        }
    }

    /**
     * 📝 Текст статуса заказа; для пустого статуса — пустая строка.
     * Неоплаченный необработанный заказ получает текст «не оплачен».
     */
    fun getStatusText(order: Order): String {
        val orderStatus = order.status
        if (orderStatus.isNullOrEmpty()) return ""

        // Unknown codes get the not-processed text, matching the fallback in toOrderStatus.
        val resId: Int = when (order.status) {
            "not_processed" ->
                if (PaymentStatusManager.isWaitingForPaymentOrder(order)) R.string.history_details_not_paid
                else R.string.order_status_not_processed
            "confirmed" -> R.string.order_status_confirmed
            "in_kitchen" -> R.string.order_status_in_kitchen
            "cooked" -> R.string.order_status_cooked
            "assembly" -> R.string.order_status_assembly
            "ready_to_transit" -> R.string.order_status_ready_to_transit
            "in_transit" -> R.string.order_status_in_transit
            "part_refund" -> R.string.order_status_part_refund
            "wait_remade" -> R.string.order_status_wait_remade
            "canceled" -> R.string.order_status_canceled
            "creation" -> R.string.order_status_creation
            "wait_to_kitchen" -> R.string.order_status_wait_to_kitchen
            "done" -> R.string.order_status_done
            else -> R.string.order_status_not_processed
        }
        // The string is resolved through ResourceUtils, not through a passed Context.
        return ResourceUtils.getString(resId)
    }

    /**
     * 📝 Текст по [statusCode] без учёта состояния оплаты.
     */
    fun getStatusTextForCode(statusCode: String): String {
        // An empty code returns an empty string; unknown codes fall back to the not-processed
        // text.
        if (statusCode.isEmpty()) return ""
        val resId = when (statusCode) {
            "creation" -> R.string.order_status_creation
            "not_processed" -> R.string.order_status_not_processed
            "confirmed" -> R.string.order_status_confirmed
            "in_kitchen" -> R.string.order_status_in_kitchen
            "cooked" -> R.string.order_status_cooked
            "assembly" -> R.string.order_status_assembly
            "ready_to_transit" -> R.string.order_status_ready_to_transit
            "in_transit" -> R.string.order_status_in_transit
            "part_refund" -> R.string.order_status_part_refund
            "wait_remade" -> R.string.order_status_wait_remade
            "canceled" -> R.string.order_status_canceled
            "wait_to_kitchen" -> R.string.order_status_wait_to_kitchen
            "done" -> R.string.order_status_done
            else -> R.string.order_status_not_processed
        }
        return ResourceUtils.getString(resId)
    }

    /** ▶️ [Критерий «в процессе»] Все статусы, кроме необработанного, отменён, завершён. */
    fun isInProgress(order: Order): Boolean {
        // Because this goes through toOrderStatus, an unpaid not_processed order maps to
        // STATUS_NOT_PAID and counts as in progress, while null or unknown statuses count as not
        // in progress.
        return when (toOrderStatus(order)) {
            OrderStatus.STATUS_NOT_PROCESSED,
            OrderStatus.STATUS_CANCELED,
            OrderStatus.STATUS_IN_DONE -> false
            else -> true
        }
    }
}
