package base

import android.content.Context
import app.android.ext.showErrorDialog
import app.dialogs.BranchDataRepository
import app.menu2.UpdateView
import app.prefs.LocationPrefs
import app.ui.widget.InputCallbacks
import com.foodsoul.data.dto.PickupAddress
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.domain.exception.FindLocationException
import network.RequestBuilderImpl
import ru.foodsoul.c7802.R
import java.util.Collections
import java.util.WeakHashMap

/**
 * Keeps the delivery district or pickup point the user chose and reloads the branch data (menu, offers) for it,
 * with the activity's loading overlay shown meanwhile. The other live loaders hear of the new branch data.
 */
class MenuBranchLoader(
    private val updateView: UpdateView?,
    private val branchDataRepository: BranchDataRepository,
    private val context: Context?,
) {
    private var onLoaded: ((BranchDataResponse) -> Unit)? = null
    private var onUpdated: ((BranchDataResponse) -> Unit)? = null

    init {
        loaders.add(this)
    }

    /** Called with the branch data this loader loaded. */
    fun setOnLoaded(listener: (BranchDataResponse) -> Unit) {
        onLoaded = listener
    }

    /** Called with the branch data another loader loaded. */
    fun setOnUpdated(listener: (BranchDataResponse) -> Unit) {
        onUpdated = listener
    }

    /** Stops hearing of other loaders' results: the screen's view is gone. */
    fun release() {
        loaders.remove(this)
    }

    fun selectDistrict(key: String, district: District) {
        LocationPrefs.setPickupAddress(null)
        LocationPrefs.setDistrict(district)
        load(key)
    }

    fun selectPickupAddress(key: String, pickupAddress: PickupAddress) {
        LocationPrefs.setDistrict(null)
        LocationPrefs.setPickupAddress(pickupAddress)
        load(key)
    }

    private fun load(key: String) {
        val callback = RequestBuilderImpl<BranchDataResponse>()
        callback.attachView(object : InputCallbacks {
            override fun onConfirm() {
                updateView?.onShow()
            }

            override fun onCancel() {
                updateView?.onHide()
            }
        })
        callback.onSuccess { response ->
            onLoaded?.invoke(response)
            loaders.filter { it !== this }.forEach { it.onUpdated?.invoke(response) }
        }
        callback.onError { error ->
            val message = if (error is FindLocationException) R.string.error_find_district_branch else R.string.error_loading
            context.showErrorDialog(message) {}
        }
        branchDataRepository.loadBranchData(callback, key, false)
    }

    private companion object {
        /** The loaders of the screens alive now. */
        val loaders: MutableSet<MenuBranchLoader> = Collections.newSetFromMap(WeakHashMap())
    }
}
