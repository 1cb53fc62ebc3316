/*
 * Drives the address search field and its results. Each edit restarts a 500 ms timer on a
 * main-thread Handler, so onQuery gets the trimmed text only once typing pauses. The search key
 * cancels the timer and sends at once. showResults drops answers for text the field no longer
 * holds, then switches between the list and the empty notice. initList must run before
 * showResults, because only it sets the lateinit adapter.
 */
package app.ui.locationsearch

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.addTextChangeCallback
import app.android.ext.bindChildView
import app.android.ext.hideKeyboard
import app.android.ext.showKeyboard
import com.foodsoul.data.dto.geolocation.GeoAddress
import ru.foodsoul.c7802.R

/**
 * The address search: a query field (the query is sent a moment after typing stops, or at once with the keyboard's
 * search key), the matching addresses, and the empty notice while there are none.
 */
class SearchLocationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val queryView: EditText by bindChildView(R.id.search_location_query)
    private val listView: RecyclerView by bindChildView(R.id.search_location_list)
    private val emptyView: View by bindChildView(R.id.searchLocationEmptyView)

    private val handler = Handler(Looper.getMainLooper())
    /**
     * The field is read when the runnable runs, not when it is posted, so the latest text is sent.
     */
    private val sendQuery = Runnable { onQuery?.invoke(queryView.text.toString().trim()) }
    /**
     * The listeners stay null until set. Events before that do nothing.
     */
    private var onAddressClick: ((GeoAddress?) -> Unit)? = null
    private var onSearchFocus: ((Boolean) -> Unit)? = null
    private var onQuery: ((String) -> Unit)? = null
    private lateinit var adapter: LocationAdapter

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_search_location, this)
    }

    fun initViews() {
        queryView.addTextChangeCallback {
            // Removing before posting keeps at most one send pending. Typing "ma" and then "mai"
            // within 500 ms sends only "mai", 500 ms after the last key.
            handler.removeCallbacks(sendQuery)
            handler.postDelayed(sendQuery, QUERY_DELAY_MS)
        }
        queryView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                handler.removeCallbacks(sendQuery)
                sendQuery.run()
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            false
        }
        queryView.setOnFocusChangeListener { _, hasFocus -> onSearchFocus?.invoke(hasFocus) }
    }

    fun initList() {
        // The click reads onAddressClick at click time, so the listener may be set after initList.
        adapter = LocationAdapter { address -> onAddressClick?.invoke(address) }
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
    }

    fun setOnAddressClickListener(listener: (GeoAddress?) -> Unit) {
        onAddressClick = listener
    }

    fun setOnSearchFocusListener(listener: (Boolean) -> Unit) {
        onSearchFocus = listener
    }

    fun setOnQueryListener(listener: (String) -> Unit) {
        onQuery = listener
    }

    fun requestSearchFocus(focus: Boolean) {
        if (focus) {
            queryView.requestFocus()
            queryView.showKeyboard()
        } else {
            queryView.clearFocus()
            queryView.hideKeyboard()
        }
    }

    /** Shows the [results] found for [query], unless the field holds another query by now. */
    fun showResults(query: String, results: List<GeoAddress>) {
        // A late answer for "mai" is ignored while the field holds "main".
        if (query != queryView.text.toString().trim()) return
        adapter.setItems(results)
        emptyView.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
        listView.visibility = if (results.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onDetachedFromWindow() {
        // A pending send is cancelled, so onQuery is not called after the view leaves the window.
        handler.removeCallbacks(sendQuery)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val QUERY_DELAY_MS = 500L
    }
}
