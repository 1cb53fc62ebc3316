/*
 * Builds notifications for push messages that open MainActivity in a fresh task when tapped,
 * carrying the push type, menu item and optional id as extras. buildNotification sets the text,
 * icons and alert options, and createContentIntent wraps the launch intent in a PendingIntent
 * keyed by push type and id.
 */
package app.push

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import app.android.ext.ActivityFieldIcons
import app.android.ext.ResourceUtils
import app.android.ext.getAccentColor
import app.prefs.SettingsPreferences as AppSettings
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.push.PushType
import com.foodsoul.presentation.feature.main.activity.MainActivity
import ru.foodsoul.c7802.R

class PushNotificationFactory constructor(private val context: Context) {

    private fun createActionIntent(context: Context, actionValue: String, pushType: PushType): Intent {
        return Intent(
            context,
            MainActivity::class.java
        ).apply {
            // The action marks the launch as coming from a push, and CLEAR_TASK starts
            // MainActivity over an empty back stack.
            action = actionValue
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            putExtra("PUSH_TYPE", pushType)
        }
    }

    private fun createFeedbackIntent(
        context: Context,
        menuTypeItem: MenuTypeItem,
        pushType: PushType,
        id: String?
    ): Intent {
        return createActionIntent(context, "PUSH_ACTION_OPEN", pushType).apply {
            putExtra("EXTRA_TYPE_ITEM", menuTypeItem)
            // A null id adds no EXTRA_FEEDBACK_ID, so the receiver must treat that extra as
            // optional.
            if (id != null) {
                putExtra("EXTRA_FEEDBACK_ID", id)
            }
        }
    }

    private fun createContentIntent(
        menuTypeItem: MenuTypeItem,
        pushType: PushType,
        id: String?
    ): PendingIntent {
        val openIntent = createFeedbackIntent(context, menuTypeItem, pushType, id)
        // one PendingIntent per push kind and id, so each notification keeps its own extras
        val requestCode = (pushType.name + id).hashCode()
        // Android S and later require a mutability flag, so the intent is immutable there.
        // FLAG_UPDATE_CURRENT swaps in new extras for an existing PendingIntent with the same
        // code; for example, type ORDER with a null id hashes "ORDERnull".
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                context,
                requestCode,
                openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                context,
                requestCode,
                openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

    }

    fun buildNotification(
        title: String?,
        message: String?,
        id: String?,
        channelId: String,
        menuTypeItem: MenuTypeItem,
        pushType: PushType
    ): Notification {
        val icon = BitmapFactory.decodeResource(
            context.resources,
            R.mipmap.ic_launcher_foreground
        )
        // A null title falls back to the app name, and a null message to empty text, in both the
        // short and big-text views.
        val builder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title ?: ResourceUtils.getString(R.string.app_name))
            .setContentText(message ?: "")
            .setStyle(NotificationCompat.BigTextStyle().bigText(message ?: ""))
            .setContentIntent(
                createContentIntent(
                    menuTypeItem = menuTypeItem,
                    pushType = pushType,
                    id = id
                )
            )
            // icon
            .setColor(context.getAccentColor())
            .setSmallIcon(getSmallIcon())
            .setLargeIcon(icon)
            // alert params
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            // actions
            .setAutoCancel(true)
        // Auto-cancel dismisses the notification on tap.
        return builder.build()
    }

    /**
     * The icon is chosen from the configured field-of-activity setting.
     */
    private fun getSmallIcon(): Int {
        return ActivityFieldIcons.getNotificationIcon(
            AppSettings.fieldOfActivity
        )
    }


}
