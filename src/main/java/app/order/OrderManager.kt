package app.order

import android.content.Context

/** Decides whether the basket may go to checkout and whether an order may be sent: a valid address or pickup point and an open shop. */
class OrderManager {

    fun isCheckoutAvailable(context: Context): Boolean =
        PickupValidator.validate(context) && OrderAvailability.checkOrderAvailability(context)

    fun isOrderReady(context: Context): Boolean =
        PickupValidator.validate(context, inProcessOrder = true) && OrderAvailability.checkOrderAvailability(context)
}
