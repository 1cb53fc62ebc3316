package broadcast

import android.content.Context
import android.os.Build
import app.android.ext.showAttentionText
import app.navigation.Screens
import app.orders.OrderDetailsFragment
import app.orders.OrderHistoryHost
import app.sales.SalesFragment
import com.foodsoul.domain.App
import com.foodsoul.presentation.feature.main.activity.MainActivity
import dialog.addOkButton

/**
 * Brings the pushes' events to the screen the main activity shows: a changed order status reloads the order
 * history or the order shown, a new special offer reloads the sales, bonuses about to expire are told in a dialog.
 */
class ScreenEventReceiver(private val activity: MainActivity) : EventReceiver() {

    override fun onChangeStatusOrder() {
        when (val screen = activity.currentFragment()) {
            is OrderHistoryHost -> App.instance.router.replaceScreen(Screens.orderHistory())
            is OrderDetailsFragment -> screen.arguments?.getString("EXTRA_ORDER")?.let {
                App.instance.router.replaceScreen(Screens.orderHistoryDetails(it))
            }
        }
    }

    override fun onNewSpecialOffer() {
        (activity.currentFragment() as? SalesFragment)?.loadSales(false)
    }

    override fun onBonusesExpiration(message: String) {
        activity.showAttentionText(message) { addOkButton(listener = null) }
    }

    fun register() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(this, createFilter(), Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(this, createFilter())
        }
    }

    fun unregister() {
        activity.unregisterReceiver(this)
    }
}
