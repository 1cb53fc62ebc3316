/*
 * Shows the reviews list for the presenter behind FeedbackView. The presenter installs callbacks;
 * installing the first-page callback loads a page at once, and later loads come from the filter
 * buttons, pull-to-refresh and scrolling near the end, which asks for the next page after the last
 * shown id. Replies arrive through showFeedBackResult and showMoreFeedBacks, which drop banned
 * ids, and the second also drops ids already listed. hasMore and loadingMore together keep at most
 * one next-page request in flight and stop when a short page arrives. clear drops the callbacks
 * and adapter so later scrolling or refreshing requests nothing.
 */
package com.foodsoul.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.android.ext.bindChildView
import app.android.ext.getAccentColor
import app.android.ext.setVisibleOrGone
import app.feedback.FeedBackAdapter
import app.feedback2.FeedbackFilter
import app.feedback2.FeedbackView
import app.prefs.FeedbackBanPrefs
import app.prefs.UserPreferences
import com.foodsoul.data.dto.feedback.FeedBack
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.ws.response.FeedBackResponse
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import ru.foodsoul.c7802.R
import java.io.File

/**
 * The reviews screen (root of fragment_feedback): everybody's or the client's own reviews under the send form,
 * loaded a page at a time, refreshed by pull-to-refresh; reviews the client complained about are left out.
 */
class FeedbackListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), FeedbackView {

    private val allButton by bindChildView<RadioButton>(R.id.feedback_filter_all)
    private val userButton by bindChildView<RadioButton>(R.id.feedback_filter_user)
    private val refreshLayout by bindChildView<SwipeRefreshLayout>(R.id.feedback_refresh)
    private val recyclerView by bindChildView<RecyclerView>(R.id.feedback_list)
    private val progressView by bindChildView<View>(R.id.feedback_progress)

    private var adapter: FeedBackAdapter? = null
    private var filter = FeedbackFilter.FEEDBACK_ALL
    private var hasMore = false
    /**
     * Set when a next-page request is sent; cleared by its reply or by any first-page load.
     */
    private var loadingMore = false

    /**
     * The arguments are the filter, the page size, whether to show progress, whether to load from
     * cache and whether to clear it, as updateItems passes them.
     */
    private var requestFirstItems: ((FeedbackFilter, Int, Boolean, Boolean, Boolean) -> Unit)? = null
    private var requestMoreItems: ((FeedbackFilter, Int, String) -> Unit)? = null
    private var imageClick: ((Boolean) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = loadMoreIfAtEnd()
        })
        refreshLayout.setColorSchemeColors(context.getAccentColor())
        // Pull-to-refresh uses its own spinner, skips the cache and clears it.
        refreshLayout.setOnRefreshListener { updateItems(false, loadCache = false, clearCache = true) }
        // Visibility is decided once here; logging in or out later does not change it.
        userButton.setVisibleOrGone(UserPreferences.isLoggedIn)
        allButton.setOnClickListener { selectFilter(FeedbackFilter.FEEDBACK_ALL) }
        userButton.setOnClickListener { selectFilter(FeedbackFilter.FEEDBACK_USER) }
    }

    /**
     * False while no adapter is set.
     */
    override fun hasFeedbackItems(): Boolean = adapter?.items?.isNotEmpty() == true

    override fun clear() {
        recyclerView.adapter = null
        requestFirstItems = null
        requestMoreItems = null
        imageClick = null
    }

    override fun showFeedBackResult(result: FeedBackResponse) {
        val page = visible(result.feedBacks)
        // Uses the raw count before bans are removed: 20 returned with 3 banned shows 17 but still
        // allows another page.
        hasMore = result.feedBacks.orEmpty().size >= LIMIT
        // The filter is passed before the items so the adapter lays them out for the right list.
        adapter?.setFeedbackFilter(filter)
        adapter?.setItems(page)
    }

    override fun showMoreFeedBacks(result: FeedBackResponse) {
        loadingMore = false
        hasMore = result.feedBacks.orEmpty().size >= LIMIT
        val known = adapter?.items?.map { it.id }.orEmpty().toSet()
        // Drops ids already in the list, so overlapping pages add no duplicates.
        val page = visible(result.feedBacks).filter { it.id !in known }
        // The adapter's own list is extended in place, then redrawn in full.
        adapter?.items?.addAll(page)
        adapter?.notifyDataSetChanged()
    }

    override fun showSelectedImage(imageFile: File?) {
        adapter?.setImageFile(imageFile)
    }

    override fun showOrderFeedbackResult(result: OrderFeedBackResponse) {
        adapter?.setOrderResult(result)
    }

    override fun setSendFeedBackListener(sendFeedBackListener: (message: String, type: FeedBackType, image: File?, orderId: String?) -> Unit) {
        adapter?.setOnSendFeedback(sendFeedBackListener)
    }

    override fun setRequestMoreItemsListener(requestMoreItems: (filter: FeedbackFilter, limit: Int, lastId: String) -> Unit) {
        this.requestMoreItems = requestMoreItems
    }

    override fun setRequestFirstItemsListener(requestFirstItems: (FeedbackFilter, Int, Boolean, Boolean, Boolean) -> Unit) {
        this.requestFirstItems = requestFirstItems
        // Installing the callback loads the first page immediately with progress shown.
        updateItems(true)
    }

    override fun setImageSendClickListener(imageSendFeedBackClickListener: (shouldPick: Boolean) -> Unit) {
        imageClick = imageSendFeedBackClickListener
    }

    override fun setAdapter(adapter: FeedBackAdapter?) {
        this.adapter = adapter
        recyclerView.adapter = adapter
    }

    override fun scrollToPosition(position: Int) {
        recyclerView.scrollToPosition(position)
    }

    override fun updateItems(showProgress: Boolean, loadCache: Boolean, clearCache: Boolean) {
        // A first-page load stops waiting for an older next-page reply, so scrolling can request
        // again.
        loadingMore = false
        requestFirstItems?.invoke(filter, LIMIT, showProgress, loadCache, clearCache)
    }

    override fun hideLoading() {
        adapter?.clearSendView()
        onCancel()
    }

    override fun onConfirm() {
        // Skipped while the pull-to-refresh spinner is on, so only one indicator shows.
        if (!refreshLayout.isRefreshing) progressView.visibility = VISIBLE
    }

    override fun onCancel() {
        // Turns off both indicators, whichever one onConfirm or a pull started.
        refreshLayout.isRefreshing = false
        progressView.visibility = GONE
    }

    /** The photo button of the send form: [hasImage] offers to delete the chosen photo. */
    fun onImageClick(hasImage: Boolean) {
        // Reached from the send form, which finds this view by walking up from its list's parents.
        imageClick?.invoke(hasImage)
    }

    private fun selectFilter(newFilter: FeedbackFilter) {
        // Tapping the filter already selected does nothing.
        if (newFilter == filter) return
        filter = newFilter
        // The old list is emptied at once so reviews of the other filter never show under the new
        // one.
        adapter?.setItems(emptyList())
        updateItems(true)
    }

    private fun loadMoreIfAtEnd() {
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // An empty list has no id to continue from, so nothing is requested.
        val last = adapter?.items?.lastOrNull() ?: return
        if (!hasMore || loadingMore) return
        // Requests once one of the last two positions is visible: with itemCount 21, at position
        // 19 or later.
        if (manager.findLastVisibleItemPosition() < (adapter?.itemCount ?: 0) - 2) return
        loadingMore = true
        // The last listed review's id marks where the next page starts.
        requestMoreItems?.invoke(filter, LIMIT, last.id)
    }

    private fun visible(feedBacks: List<FeedBack>?): List<FeedBack> {
        // Bans are read again each time, so a complaint made since the last load is honoured on
        // the next page.
        val bans = FeedbackBanPrefs.getBans()
        return feedBacks.orEmpty().filter { it.id !in bans }
    }

    private companion object {
        /**
         * The page size, and the count a page must reach for another one to be requested.
         */
        const val LIMIT = 20
    }
}
