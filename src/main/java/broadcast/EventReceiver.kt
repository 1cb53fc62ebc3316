/*
 * Sends and receives three app-wide broadcasts: order status change, bonus expiration with a
 * message, and new special offer. The companion's senders put the action, plus the message where
 * needed, on an Intent. A subclass registers itself with the filter from createFilter, and
 * onReceive dispatches each action to its abstract handler.
 */
package broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

abstract class EventReceiver : BroadcastReceiver() {

    fun createFilter(): IntentFilter {
        val filter = IntentFilter()
        actions.forEach(filter::addAction)
        return filter
    }

    /**
     * Declared below createFilter but set during construction, so any filter built afterwards
     * holds all three actions.
     */
    private val actions = listOf(CHANGE_STATUS_ORDER, BONUSES_EXPIRATION, NEW_SPECIAL_OFFER)

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            CHANGE_STATUS_ORDER -> onChangeStatusOrder()
            BONUSES_EXPIRATION -> {
                // A bonus broadcast without the message extra is dropped, and no handler runs.
                val message = intent?.getStringExtra(KEY_MESSAGE) ?: return
                onBonusesExpiration(message)
            }
            NEW_SPECIAL_OFFER -> onNewSpecialOffer()
        }
    }

    abstract fun onChangeStatusOrder()
    abstract fun onNewSpecialOffer()
    abstract fun onBonusesExpiration(message:String)

    companion object Broadcasts {

        private const val CHANGE_STATUS_ORDER = "com.foodsoul.CHANGE_STATUS_ORDER"
        private const val BONUSES_EXPIRATION = "com.foodsoul.BONUSES_EXPIRATION"
        private const val NEW_SPECIAL_OFFER = "com.foodsoul.NEW_SPECIAL_OFFER"
        private const val KEY_MESSAGE = "KEY_MESSAGE"

        fun sendChangeStatusOrder(context: Context) {
            context.sendBroadcast(Intent().apply { action = CHANGE_STATUS_ORDER })
        }

        fun sendNewSpecialOffer(context: Context) {
            context.sendBroadcast(Intent().apply { action = NEW_SPECIAL_OFFER })
        }

        fun sendBonusesExpiration(context: Context, message: String?) {
            // A null message sends nothing, so receivers never see a bonus broadcast without a
            // message.
            message ?: return

            context.sendBroadcast(Intent().apply {
                action = BONUSES_EXPIRATION
                putExtra(KEY_MESSAGE, message)
            })
        }
    }
}
