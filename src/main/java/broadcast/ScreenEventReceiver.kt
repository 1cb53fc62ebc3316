package broadcast

import android.content.Context
import android.os.Build
import androidx.fragment.app.Fragment
import app.android.ext.showAttentionText
import app.orders.OrderHistoryHost
import app.sales.SalesFragment
import com.foodsoul.presentation.feature.main.activity.MainActivity
import dialog.addOkButton

/**
 * Brings the pushes' events to the screen the main activity shows: a changed order status reloads the order
 * history, a new special offer reloads the sales, bonuses about to expire are told in a dialog.
 */
class ScreenEventReceiver(private val activity: MainActivity) : EventReceiver() {

    override fun onChangeStatusOrder() {
        val screen = activity.currentFragment()
        if (screen is OrderHistoryHost) reload(screen)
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

    /** Builds the screen's view anew, so it loads its data again. */
    private fun reload(screen: Fragment) {
        val manager = activity.supportFragmentManager
        manager.beginTransaction().detach(screen).commitNowAllowingStateLoss()
        manager.beginTransaction().attach(screen).commitNowAllowingStateLoss()
    }
}
