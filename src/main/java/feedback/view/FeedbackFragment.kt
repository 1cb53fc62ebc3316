/*
 * Shows the feedback list, lets the user send new feedback with an optional image, and lets them
 * complain about an item. FeedbackView reports user actions through listeners set in
 * onViewCreated. Each action becomes a command run by controller, whose success handler pushes the
 * response back into feedbackView or the adapter. The adapter is made in onCreate and attached to
 * each new view. PhotoPickerHelper asks the fragment to launch intents and gets results back
 * through the two launchers registered when the fragment is constructed.
 */
package feedback.view

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import app.analytics.Analytics
import app.android.ext.ResourceUtils
import app.android.ext.showDialog
import app.android.ext.showDialogText
import app.android.ext.showDialogTitled
import base.BaseFragment
import di.AppComponent
import app.feedback.FeedBackAdapter
import app.feedback2.FeedbackFilter
import app.feedback2.FeedbackView
import app.main.dialog.ErrorHandler
import app.order.PhotoPickerHelper
import app.permission.PermissionBuilder
import app.prefs.FeedbackBanPrefs
import network.RequestBuilder
import network.RequestBuilderImpl
import api.request.FeedBacksCommand
import api.request.FeedbackCommand
import api.request.SendFeedbackRequest
import api.request.SendFeedbackWithPhotoRequest
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.ws.response.FeedBackResponse
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import com.foodsoul.data.ws.response.SendFeedBackResponse
import com.foodsoul.data.ws.response.SuccessResponse
import com.foodsoul.domain.exception.LimitIntervalException
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import dialog.addDismissButton
import dialog.addComplainButton
import java.io.File
import ru.foodsoul.c7802.R

class FeedbackFragment : BaseFragment() {

    /**
     * Set in onViewCreated and nulled in onDestroyView. Every use goes through ?., so a response
     * that arrives when there is no view is dropped.
     */
    private var feedbackView: FeedbackView? = null
    /**
     * Made once in onCreate, so it outlives view recreation and is reattached in each
     * onViewCreated.
     */
    private var feedbackAdapter: FeedBackAdapter? = null
    private var imagePicker: PhotoPickerHelper? = null

    /**
     * Registered as a property because AndroidX requires registerForActivityResult before the
     * fragment is created. The routing in onViewCreated sends request code 146 here and 147 to
     * photoLauncher.
     */
    private val imageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { handleImageResult(it) }
    private val photoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { handlePhotoResult(it) }

    private fun handlePhotoResult(result: ActivityResult) {
        // Passes the result to the picker with 147, the code routed to photoLauncher. A null file
        // leaves the shown image as it is.
        imagePicker?.onActivityResult(147, result.resultCode, result.data)?.let {
            feedbackView?.showSelectedImage(it)
        }
    }

    private fun scrollToFeedBack(response: FeedBackResponse) {
        // Scrolls to the feedback whose id matches the activity's EXTRA_FEEDBACK_ID extra. The
        // position is one past the response index, so the item at index 0 goes to position 1.
        // Without the extra or a match nothing scrolls; with repeated ids the scroll ends at the
        // last match.
        findActivity()?.intent?.getStringExtra("EXTRA_FEEDBACK_ID")?.also { id ->
            response.feedBacks?.forEachIndexed { index, it ->
                if (it.id == id) {
                    feedbackView?.scrollToPosition(index + 1)
                }
            }
        }
    }

    private fun handleImageResult(result: ActivityResult) {
        // Same as handlePhotoResult, but with 146, the code routed to imageLauncher.
        imagePicker?.onActivityResult(146, result.resultCode, result.data)?.let {
            feedbackView?.showSelectedImage(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Checking an item opens an options dialog whose complain button runs a
        // ComplaintDialogAction for that item's id; the second callback argument is ignored.
        feedbackAdapter = FeedBackAdapter().also { it.setOnItemChecked { id, _ ->
            showDialogTitled(ResourceUtils.getString(R.string.feedback_options), "") {
                addComplainButton(ComplaintDialogAction(this@FeedbackFragment, id))
            }
        } }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout root must be a FeedbackView, or this cast throws.
        feedbackView = view as FeedbackView
        initToolbar(view.findViewById<FSToolbar>(R.id.feedback_toolbar))
        feedbackView?.setAdapter(feedbackAdapter)
        feedbackView?.setRequestFirstItemsListener { type, limit, showProgress, loadCache, clearCache ->
            loadFeedBacks(type, limit, showProgress, loadCache, clearCache)
            // Each first-page request also reloads the order feedbacks, so both lists refresh
            // together.
            loadOrderFeedBacks()
        }
        feedbackView?.setRequestMoreItemsListener { type, limit, last ->
            loadFeedBacksFor(type, limit, last)
        }
        feedbackView?.setSendFeedBackListener { text, type, image, orderId ->
            sendFeedBack(text, type, image, orderId)
        }
        // imagePicker is read on click, not here, so assigning it below is enough.
        feedbackView?.setImageSendClickListener { showImageDialog -> imagePicker?.showImageSourceDialog(showImageDialog) }

        imagePicker = PhotoPickerHelper(
            context,
            PermissionBuilder.create(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).build(),
            PermissionBuilder.create(this, Manifest.permission.CAMERA).build()
        )
        imagePicker?.setFileCallback {
            feedbackView?.showSelectedImage(null)
        }
        // Only request codes 146 and 147 have a launcher; the picker's intent is dropped for any
        // other code.
        imagePicker?.setIntentLauncher { intent, requestCode ->
            when(requestCode) {
                146 -> launchIntent(intent, imageLauncher)
                147 -> launchIntent(intent, photoLauncher)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the view before dropping the reference, so later async callbacks find null and
        // skip their work.
        feedbackView?.let {
            it.clear()
            feedbackView = null
        }
    }

    override fun onStart() {
        super.onStart()
        // When the list already has items, they are refreshed in place; otherwise only the order
        // feedbacks are loaded here.
        if (feedbackView?.hasFeedbackItems() == true) {
            feedbackView?.updateItems(true)
        } else loadOrderFeedBacks()
    }

    private fun loadFeedBacks(type: FeedbackFilter, limit: Int, showProgress: Boolean, useCache: Boolean, clearCache: Boolean) {
        // The null cursor asks for the first page. Progress covers the whole view only when
        // showProgress is set, and on success the list is replaced and then scrolled to any
        // requested item.
        FeedBacksCommand(type, limit, null).also { cmd ->
            RequestBuilderImpl<FeedBackResponse>().also { callback ->
                if (showProgress) callback.setProgressView(feedbackView)
                callback.setUseCache(true)
                callback.setClearCache(clearCache)
                callback.setSuccessHandler { response ->
                    feedbackView?.showFeedBackResult(response)
                    scrollToFeedBack(response)
                }
                controller.execute(cmd, callback, useCache)
            }
        }
    }

    private fun loadFeedBacksFor(type: FeedbackFilter, limit: Int, last: String) {
        // Asks for the page after the item whose id is last; progress shows on the adapter's send
        // item view and results are appended.
        FeedBacksCommand(type, limit, last).also { cmd ->
            RequestBuilderImpl<FeedBackResponse>().also { callback ->
                callback.setProgressView(feedbackAdapter?.getSendItemView())
                callback.setUseCache(true)
                callback.setSuccessHandler { response ->
                    feedbackView?.showMoreFeedBacks(response)
                }
                controller.execute(cmd, callback)
            }
        }
    }

    private fun loadOrderFeedBacks() {
        val command = api.request.OrderFeedbackCommand()
        RequestBuilderImpl<OrderFeedBackResponse>().also { callback ->
            callback.setSuccessHandler { response ->
                feedbackView?.showOrderFeedbackResult(response)
            }
            controller.execute(command, callback)
        }
    }

    internal fun sendComplaint(toId: String, complaint: String) {
        // An id that is not an Int is dropped with no request and no message: "12" sends 12, "abc"
        // does nothing.
        val feedBackId = toId.toIntOrNull()
        if (feedBackId != null) {
            val command = FeedbackCommand(feedBackId, complaint)
            val callback = RequestBuilder<SuccessResponse>().apply {
                setErrorHandler { throwable ->
                    val message = if (throwable is LimitIntervalException) throwable.message else ResourceUtils.getString(R.string.error_no_internet)
                    showDialogText(message) { addDismissButton {} }
                }
                setSuccessHandler {
                    showDialog(R.string.complaint_has_been_sent) { addDismissButton {} }
                    // The item leaves the adapter and its string id is banned in FeedbackBanPrefs.
                    feedbackAdapter?.removeFeedbackById(toId)
                    FeedbackBanPrefs.banFeedback(toId)
                }
            }
            controller.execute(command, callback)
        }
    }


    private fun sendFeedBack(text: String, feedBackType: FeedBackType?, image: File?, orderId: String?) {
        // Counted as a send start even when a check below stops the send.
        Analytics.onSendStart()
        // The checks run in order and only the first failure is shown: empty text, then missing
        // type, then missing order id.
        if (text.isEmpty()) {
            showDialog(R.string.feedback_empty_message) { addDismissButton {} }
        } else if (feedBackType == null) {
            showDialog(R.string.feedback_none_type) { addDismissButton {} }
        } else if (orderId == null) {
            showDialog(R.string.feedback_error_empty_order_id) { addDismissButton {} }
        } else {
            val callback = sendFeedBackCallback()
            // The image decides which request type is sent; both use the same callback.
            if (image != null) {
                controller.execute(SendFeedbackWithPhotoRequest(text, feedBackType, image, orderId), callback)
            } else {
                controller.execute(SendFeedbackRequest(text, feedBackType, orderId), callback)
            }
        }
    }

    private fun sendFeedBackCallback(): RequestBuilderImpl<SendFeedBackResponse> {
        return RequestBuilderImpl<SendFeedBackResponse>().apply {
            setProgressView(feedbackView)
            setErrorHandler { throwable ->
                Analytics.onSendError()
                // A NoInternetException gets a send-failed dialog; every other error goes to
                // ErrorHandler.
                if (throwable is NoInternetException) {
                    showDialog(R.string.error_send_feedback) {
                        addDismissButton {}
                    }
                } else {
                    ErrorHandler().handleError(throwable)
                }
            }
            setSuccessHandler {
                // Success is logged whenever the request completes. The moderation notice and the
                // list reload happen only when isSuccess is true, and the order feedbacks reload
                // in both cases.
                Analytics.onSendSuccess()
                if (it.isSuccess) {
                    showDialog(R.string.feedback_published_after_checking_moderator) {
                        addDismissButton {}
                    }
                    feedbackView?.hideLoading()
                    // loadCache = false makes the reload skip the cache.
                    feedbackView?.updateItems(false, loadCache = false)
                }
                loadOrderFeedBacks()
            }
        }
    }

    companion object {
        fun newFragment(): FeedbackFragment {
            return FeedbackFragment()
        }
    }

}
