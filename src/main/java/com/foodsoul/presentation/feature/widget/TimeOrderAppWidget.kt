/*
 * An AppWidgetProvider that draws each widget instance from the current order held in
 * OrderRepository and refreshes that order on demand. onUpdate and the refresh path both go
 * through createViews, which reads the repository on every call, so a widget shows whatever the
 * repository held at that moment. onReceive acts only on broadcasts that carry the
 * UPDATE_APPWIDGET flag and a widget id. It then asks the server for the order, writes the
 * matching order back into the repository and redraws just that widget.
 */
package com.foodsoul.presentation.feature.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import api.request.OrderByIdCommand
import app.android.ext.ResourceUtils
import app.format.CountdownFormatter
import app.history.OrderRepository
import app.order.OrderStatusHelper
import app.widget.AppWidgetUpdater
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.foodsoul.domain.App
import com.foodsoul.presentation.feature.main.activity.MainActivity
import network.RequestBuilderImpl
import order.countdown.OrderCountdownTimer
import ru.foodsoul.c7802.R

/**
 * Home-screen widget with the client's current order: its number and status and the time left until it
 * is ready; a tap opens the order history, the button refreshes it.
 */
class TimeOrderAppWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (widgetId in appWidgetIds) {
            appWidgetManager.updateAppWidget(widgetId, createViews(context, widgetId))
        }
    }

    /** The widget's refresh button: the current order's status is loaded from the shop API, then the widget is drawn again. */
    override fun onReceive(context: Context, intent: Intent) {
        // super runs first so the standard widget broadcasts still reach onUpdate. The refresh
        // check below then lets those broadcasts through untouched.
        super.onReceive(context, intent)
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // Both the flag and a valid widget id are required; ordinary update broadcasts lack the
        // flag and return here.
        if (!intent.getBooleanExtra("UPDATE_APPWIDGET", false) || widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return
        // With no current order there is nothing to request, and the widget is not redrawn.
        val orderId = OrderRepository.currentOrder()?.id ?: return
        // The application context is kept for the success callback, which may run after this
        // receiver call has returned.
        val appContext = context.applicationContext
        val request = RequestBuilderImpl<OrderHistoryResponse>()
        // The response is searched for the order with the same id. If none matches, the repository
        // is left as it was, but the widget is still redrawn.
        request.onSuccess { response ->
            response.orders?.firstOrNull { it.id == orderId }?.let { OrderRepository.updateOrder(it) }
            AppWidgetManager.getInstance(appContext).updateAppWidget(widgetId, createViews(appContext, widgetId))
        }
        // Errors are dropped, so the widget keeps its last drawing.
        request.onError { }
        App.instance.appComponent.foodSoulController.execute(OrderByIdCommand(orderId), request, false)
    }

    private fun createViews(context: Context, widgetId: Int): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_time_order)
        val order = OrderRepository.currentOrder()
        // With no current order the widget shows a placeholder title and an empty time line.
        if (order == null) {
            views.setTextViewText(R.id.widget_time_order_title, ResourceUtils.getString(R.string.widget_no_current_order))
            views.setTextViewText(R.id.widget_time_order_time, "")
        } else {
            views.setTextViewText(
                R.id.widget_time_order_title,
                "№${order.number.orEmpty()} ${OrderStatusHelper.getStatusText(order)}"
            )
            val left = OrderCountdownTimer.remainingMillis(order)
            // Time is shown only while the remaining millis are positive. At zero or past the
            // ready time the line is blank.
            views.setTextViewText(R.id.widget_time_order_time, if (left > 0) CountdownFormatter.format(left) else "")
        }
        val open = Intent(context, MainActivity::class.java).putExtra(EXTRA_TYPE_ITEM, MenuTypeItem.ORDER_HISTORY)
        // The widget id is the request code, so each instance gets its own PendingIntent.
        // Otherwise FLAG_UPDATE_CURRENT would overwrite the extras of one shared intent.
        views.setOnClickPendingIntent(
            R.id.widget_time_order_root,
            PendingIntent.getActivity(context, widgetId, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        )
        // AppWidgetUpdater builds the refresh intent for this widget id.
        views.setOnClickPendingIntent(
            R.id.widget_time_order_refresh,
            AppWidgetUpdater.createUpdatePendingIntent(context, widgetId)
        )
        return views
    }

    private companion object {
        /**
         * The key under which the open intent carries the order-history menu item.
         */
        const val EXTRA_TYPE_ITEM = "EXTRA_TYPE_ITEM"
    }
}
