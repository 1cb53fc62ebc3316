package app.location

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.addTextChangeCallback
import app.android.ext.bindChildView
import app.android.ext.showKeyboard
import app.geomap.GeolocationMapView
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.locations.LocationModel
import ru.foodsoul.c7802.R
import java.util.Locale

/**
 * The list of a district or pickup point picker (each row with today's hours and whether it is open), an optional
 * map of the city's districts above it and a name filter shown on demand.
 */
class LocationListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy, so the lookups run after init has inflated the layout into this view.
     */
    private val searchView: EditText by bindChildView(R.id.location_list_search)
    private val mapView: GeolocationMapView by bindChildView(R.id.location_list_map)
    private val listView: RecyclerView by bindChildView(R.id.location_list_recycler)

    /**
     * The listener is read at tap time, so it may be set after construction.
     */
    private val adapter = LocationAdapter { modelId -> onModelSelected?.invoke(modelId) }
    private var items: List<LocationModel> = emptyList()
    private var mapVisible = false
    private var onModelSelected: ((String?) -> Unit)? = null
    private var onSearchVisibilityChanged: ((Boolean) -> Unit)? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_location_list, this)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
        searchView.addTextChangeCallback { render() }
        searchView.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && searchView.text.isEmpty()) setSearchVisible(false)
        }
    }

    fun setItems(items: List<LocationModel>) {
        // Copied, so later changes to the caller's list do not show. Nothing is redrawn until
        // render().
        this.items = items.toList()
    }

    fun setMapVisible(visible: Boolean) {
        // Read on the next render().
        mapVisible = visible
    }

    fun setOnModelSelected(listener: (String?) -> Unit) {
        onModelSelected = listener
    }

    fun setOnSearchVisibilityChanged(listener: (Boolean) -> Unit) {
        onSearchVisibilityChanged = listener
    }

    /** Shows or hides the name filter; [onSearchVisibilityChanged] hears whether it is shown. */
    fun setSearchVisible(visible: Boolean) {
        searchView.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            searchView.requestFocus()
            searchView.showKeyboard()
        } else {
            // Hiding the filter clears its text.
            searchView.setText("")
        }
        onSearchVisibilityChanged?.invoke(visible)
    }

    /** Shows the rows matching the filter and, when asked for, the map of the current city's districts. */
    fun render() {
        // Locale.US keeps lowercasing the same on every device locale. An empty filter matches
        // every row.
        val filter = searchView.text.toString().trim().lowercase(Locale.US)
        adapter.setItems(items.filter { it.name.orEmpty().lowercase(Locale.US).contains(filter) })
        // The map is set up only once, on the first render that asks for it. Passing false later
        // does not hide it.
        if (mapVisible && mapView.visibility != View.VISIBLE) {
            mapView.visibility = View.VISIBLE
            mapView.selectDistrictListener = { district, _ -> onModelSelected?.invoke("${district.id}") }
            // The city is shown once the map is ready.
            mapView.mapOnInit = { mapView.showCity(LocationPrefs.currentCity) }
            mapView.initMap()
        }
    }
}
