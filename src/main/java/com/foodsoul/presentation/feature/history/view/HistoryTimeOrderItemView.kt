package com.foodsoul.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import com.foodsoul.data.dto.history.Order
import order.countdown.OrderCountdownTimer
import ru.foodsoul.c7802.R

/** A history row of an order being prepared: also counts down the time until it is ready. */
class HistoryTimeOrderItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : HistoryOrderItemView(context, attrs) {

    private var timer: OrderCountdownTimer? = null

    /** When the countdown ends, [updateItem] redraws the row at [position] (then an ordinary row). */
    fun bind(order: Order, onClick: () -> Unit, updateItem: (Int) -> Unit, position: Int) {
        bind(order, onClick)
        timer?.cancel()
        timer = OrderCountdownTimer(order).apply {
            setOnTickListener { time, _ -> text(R.id.history_order_countdown).text = time }
            setOnFinishListener { updateItem(position) }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }
}
