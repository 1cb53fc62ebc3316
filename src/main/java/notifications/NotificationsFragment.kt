/*
 * Displays a paged list of notifications with pull-to-refresh and an empty state that leads to the
 * menu. onViewCreated binds the views and wires the adapter's load-more and the refresh listener;
 * onStart then either requests the first page or refills the adapter from the page kept in
 * `notifications`. The first page is fetched with no lastId, and each later page uses the id of
 * the notification the adapter passes to its load-more callback. As InputCallbacks, the fragment
 * forwards cancel and confirm to the progress view.
 */
package notifications

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.request.NotificationsCommand
import app.android.ext.getAccentColor
import app.android.ext.isEmpty
import app.android.ext.isNotEmpty
import app.android.ext.isNullOrEmpty
import app.android.ext.resString
import app.android.ext.setGone
import app.android.ext.setVisible
import app.android.ext.setVisibleIf
import app.android.ext.showDialog
import app.notification.NotificationAdapter
import di.AppComponent
import com.foodsoul.data.dto.Notification
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.ws.response.NotificationResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.ShadowNotifyButton
import com.foodsoul.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import dialog.addOkButton
import settings.AppSettings
import ru.foodsoul.c7802.R
import base.BaseFragment
import app.ui.widget.InputCallbacks
import network.RequestBuilderImpl

class NotificationsFragment : BaseFragment(), InputCallbacks {

    private lateinit var refreshLayout: SwipeRefreshLayout

    private lateinit var recyclerView: RecyclerView

    /**
     * Set in bindViews by casting a View, so the layout's progress view must implement
     * InputCallbacks or the cast throws.
     */
    private lateinit var progressView: InputCallbacks

    private lateinit var emptyNotify: ShadowNotifyButton

    /**
     * Nullable so that onConfigurationChanged arriving before onViewCreated does nothing.
     */
    private var layoutManager: FSStaggeredGridLayoutManager? = null

    /**
     * Last non-empty first page; it outlives the view, so onStart can refill the adapter without a
     * new request.
     */
    private var notifications: List<Notification>? = null

    private val adapter by lazy { NotificationAdapter() }

    /**
     * Set by every loadNotifications call; a pull-to-refresh sets it false so onConfirm leaves the
     * progress view alone.
     */
    private var progressShown = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onStart() {
        super.onStart()

        // With nothing kept a full load runs; with a kept list but an empty adapter, that list is
        // shown again and the empty state hidden.
        if (isNullOrEmpty(notifications)) {
            loadNotifications(progress = true)
        } else if (isEmpty(adapter)) {
            adapter.setNotifications(notifications)

            setGone(emptyNotify)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)

        emptyNotify.setMessage(resString(R.string.notification_empty), null)
        emptyNotify.setButtonVisibility(false)

        setupToolbar(view.findViewById(R.id.notifications_toolbar))

        refreshLayout.setColorSchemeColors(getAccentColor(context))
        layoutManager = FSStaggeredGridLayoutManager(context, 1)
        recyclerView = view.findViewById(R.id.list_notification)
        recyclerView.setLayoutManager(layoutManager)
        refreshLayout.setOnRefreshListener { this.refreshNotifications() }

        // The callback may pass null, which is ignored; otherwise that notification's id becomes
        // the cursor for the next page.
        adapter.setOnLoadMoreListener {
            it?.let {
                loadMoreNotifications(it)
            }
        }

        recyclerView.adapter = adapter

        // Returns from the click lambda when currentItemSetter is null; otherwise switches to the
        // MENU item.
        emptyNotify.setOnClickListener { (currentItemSetter ?: return@setOnClickListener).setCurrentItem(MenuTypeItem.MENU) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        layoutManager?.invalidateSpans()
    }

    override fun onCancel() {
        // Ends the swipe spinner, which stays running after a pull-to-refresh, before cancelling
        // the progress view.
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }

        progressView.onCancel()
    }

    override fun onConfirm() {
        if (progressShown) {
            progressView.onConfirm()
        }
    }

    private fun bindViews(view: View) {
        refreshLayout = view.findViewById(R.id.swipe_refresh_notification)
        emptyNotify = view.findViewById(R.id.empty_image_notification)
        progressView = view.findViewById<View>(R.id.progress_view_notification) as InputCallbacks
    }

    /**
     * The defaults give a first load with progress and cache allowed; refreshNotifications passes
     * false, false and true instead.
     */
    private fun loadNotifications(progress: Boolean = true, loadCache: Boolean = true, clearCache: Boolean = false) {
        progressShown = progress

        val limit = adapter.getLimit()

        // Paging stays off during the request and is turned back on only in onSuccess, so after an
        // error it remains off.
        adapter.setLoadMoreEnabled(false)

        val command = NotificationsCommand(lastId = null, limit = limit)

        val builder = RequestBuilderImpl<NotificationResponse>().apply {
            setClearCache(clearCache)
            attachView(this@NotificationsFragment)
            onStart {
                setVisible(recyclerView)
                setGone(emptyNotify)
            }
            // Only NoInternetException changes the views: the refresh layout is hidden and the
            // empty state shown.
            onError { throwable ->
                if (throwable is NoInternetException) {
                    setGone(refreshLayout)

                    showEmptyState()
                }
            }
            onSuccess { result ->
                adapter.setLoadMoreEnabled(true)

                result.notifications.let { notifications ->
                    refreshLayout.setVisibleIf(isNotEmpty(notifications))

                    if (isNotEmpty(notifications)) {
                        this@NotificationsFragment.notifications = notifications
                        adapter.setNotifications(notifications)
                    } else {
                        showEmptyState()
                    }
                }
            }
        }

        foodSoulController.execute(command, builder, loadCache)
    }

    /**
     * Appends the page after the given notification without showing progress; a lost connection
     * only opens an error dialog whose OK button does nothing more.
     */
    private fun loadMoreNotifications(notification: Notification) {
        val limit = adapter.getLimit()

        val command = NotificationsCommand(lastId = notification.id, limit = limit)

        val builder = RequestBuilderImpl<NotificationResponse>().apply {
            onError { throwable ->
                if (throwable is NoInternetException) {
                    context.showDialog(getString(R.string.error_loading)) {
                        addOkButton {}
                    }
                }
            }
            onSuccess { result ->
                adapter.addNotifications(result.notifications)
            }
        }

        foodSoulController.execute(command, builder)
    }

    /**
     * Resets AppSettings, then reloads bypassing and clearing the cache, without the progress
     * overlay because the swipe spinner is already showing.
     */
    private fun refreshNotifications() {
        AppSettings.reset()

        loadNotifications(progress = false, loadCache = false, clearCache = true)
    }

    private fun showEmptyState() {
        setGone(recyclerView)
        setVisible(emptyNotify)
    }

    companion object {

        fun newInstance(): NotificationsFragment = NotificationsFragment()
    }
}
