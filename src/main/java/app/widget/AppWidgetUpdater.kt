/*
 * Builds broadcasts that ask TimeOrderAppWidget to refresh, either as a PendingIntent for one
 * widget or as an immediate broadcast covering every placed instance.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.foodsoul.presentation.feature.widget.TimeOrderAppWidget

object AppWidgetUpdater {

    /**
     * widgetId is the request code, so each widget gets its own PendingIntent; Android 12 (S) and
     * later require an explicit mutability flag, while older versions use FLAG_UPDATE_CURRENT to
     * replace extras.
     */
    fun createUpdatePendingIntent(context: Context, widgetId: Int): PendingIntent {
        val update = Intent(context, TimeOrderAppWidget::class.java)
        update.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        update.putExtra("UPDATE_APPWIDGET", true)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(context, widgetId, update, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getBroadcast(context, widgetId, update, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    fun sendUpdateBroadcast(context: Context) {
        val intent = Intent(context, TimeOrderAppWidget::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        // Collects ids of all instances of this provider so a single broadcast updates each one.
        val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, TimeOrderAppWidget::class.java))
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        context.sendBroadcast(intent)
    }
}
