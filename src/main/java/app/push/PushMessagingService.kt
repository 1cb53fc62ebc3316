/*
 * Handles Firebase push tokens and messages. onNewToken stores the token with PushTokenProvider,
 * then sends it to the shop through SendPushTokenCommand without the cache. onMessageReceived
 * reads the type, title, message and id keys from the data payload. It makes sure the channel
 * exists, builds the notification with the section that sectionOf picks, posts it, and then
 * broadcasts an EventReceiver event for the order-status, special-offer and bonus types.
 */
package app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import api.request.SendPushTokenCommand
import broadcast.EventReceiver
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.push.PushType
import com.foodsoul.data.ws.response.SendStaticResponse
import com.foodsoul.domain.App
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import network.RequestBuilderImpl
import ru.foodsoul.c7802.R

/**
 * Receives the shop's push messages: posts a notification that opens the section the message's type names,
 * tells the open screens through [EventReceiver], and sends each new token to the shop.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        PushTokenProvider().save(token)
        App.instance.appComponent.foodSoulController
            .execute(SendPushTokenCommand(token), RequestBuilderImpl<SendStaticResponse>(), false)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // The name is matched case-insensitively, so "order_status" gives ORDER_STATUS. A missing
        // or unknown type falls back to NOTIFICATION.
        val type = PushType.values().firstOrNull { it.name.equals(data[KEY_TYPE], true) } ?: PushType.NOTIFICATION
        val text = data[KEY_MESSAGE]
        val manager = getSystemService(NotificationManager::class.java)
        // Notification channels exist only from Android O. Creating a channel with an id that
        // already exists does not add a second channel, so doing it on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val notification = PushNotificationFactory(this)
            .buildNotification(data[KEY_TITLE], text, data[KEY_ID], CHANNEL_ID, sectionOf(type), type)
        // The id comes from the message id's hash, so a repeated message id replaces its earlier
        // notification. Without a message id, the current time cut to Int is used.
        manager.notify(message.messageId?.hashCode() ?: System.currentTimeMillis().toInt(), notification)
        when (type) {
            PushType.ORDER_STATUS -> EventReceiver.sendChangeStatusOrder(this)
            PushType.SPECIAL_OFFER -> EventReceiver.sendNewSpecialOffer(this)
            // Only the bonus event carries the message text.
            PushType.BONUSES -> EventReceiver.sendBonusesExpiration(this, text)
            else -> Unit
        }
    }

    /**
     * The when must cover every PushType, so a new type needs a branch here. NOTIFICATION and CHAT
     * both open ABOUT.
     */
    private fun sectionOf(type: PushType): MenuTypeItem = when (type) {
        PushType.ORDER_STATUS -> MenuTypeItem.ORDER_HISTORY
        PushType.SPECIAL_OFFER -> MenuTypeItem.SALE
        PushType.BONUSES -> MenuTypeItem.PROFILE
        PushType.FEEDBACK -> MenuTypeItem.REVIEWS
        PushType.NOTIFICATION, PushType.CHAT -> MenuTypeItem.ABOUT
    }

    private companion object {
        const val CHANNEL_ID = "shop_push"
        const val KEY_TYPE = "type"
        const val KEY_TITLE = "title"
        const val KEY_MESSAGE = "message"
        const val KEY_ID = "id"
    }
}
