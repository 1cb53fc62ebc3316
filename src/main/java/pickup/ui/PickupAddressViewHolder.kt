/*
 * Binds a pickup address or district row: name, uppercased details, working hours and an open or
 * closed badge. A single click handler on the row sends the bound address or district to its
 * callback. Colors are resolved once per holder.
 */
package pickup.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.ResourceUtils
import app.android.ext.resolveColor
import app.android.ext.resolveThemeColor
import app.android.ext.setGone
import app.android.ext.setVisible
import app.android.ext.setVisibilityState
import app.geo.ShapeFactory
import app.order.DeliverySchedule
import com.foodsoul.data.dto.BaseBranch
import com.foodsoul.data.dto.PickupAddress
import com.foodsoul.data.dto.locations.District
import ru.foodsoul.c7802.R
import java.util.Locale

class PickupAddressViewHolder(
    itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val nameView: TextView = itemView.findViewById(R.id.item_location_name)
    private val addressDetailsView: TextView = itemView.findViewById(R.id.item_location_address_details)
    private val workTimeView: TextView = itemView.findViewById(R.id.item_location_work_time)
    private val openView: TextView = itemView.findViewById(R.id.item_location_open)
    private val closeView: TextView = itemView.findViewById(R.id.item_location_close)

    private val mainTextColor = itemView.context.resolveThemeColor(R.attr.colorMainTextLight)
    private val closedColor = itemView.context.resolveColor(R.color.pinkish_red)
    private val openColor = itemView.context.resolveColor(R.color.pea_green)

    private var onDistrictClick: ((District) -> Unit)? = null
    private var onAddressClick: ((PickupAddress) -> Unit)? = null

    private var address: PickupAddress? = null
    private var district: District? = null

    init {
        // Both fields are checked, and binding one type does not clear the other, so a recycled
        // row keeps any earlier value.
        itemView.setOnClickListener {
            address?.let { onAddressClick?.invoke(it) }
            district?.let { onDistrictClick?.invoke(it) }
        }
    }

    val rootView get() = itemView

    fun setOnAddressClickListener(onClick: (PickupAddress) -> Unit) {
        this.onAddressClick = onClick
    }

    /**
     * Shared by both bind methods, since districts and addresses are both branches. Example: not
     * all day, not a day off, working now shows "period," in the main color with the open badge.
     */
    private fun bindTimeAndName(branch: BaseBranch, details: String) {
        nameView.text = branch.name
        addressDetailsView.text = details.uppercase(Locale.US)

        val workTime = branch.workTime
        val period = DeliverySchedule.getDeliveryPeriod(workTime = workTime)
        setVisible(workTimeView)
        var open = DeliverySchedule.isWorkingAt(branch.workTime)
        when {
            // All-day branches show only green text, with neither badge.
            period.isAllDay -> {
                workTimeView.text = ResourceUtils.getString(R.string.pickup_address_all_day)
                workTimeView.setTextColor(openColor)
                setGone(openView)
                setGone(closeView)
            }
            else -> {
                val dayOff = period.isDayOff
                workTimeView.setTextColor(if (dayOff) closedColor else mainTextColor)
                workTimeView.text =
                    if (dayOff) ResourceUtils.getString(R.string.about_day_off) else "$period,"
                // A day off overrides the current working state.
                open = open && !dayOff
                setVisibilityState(openView, open)
                // The close badge depends on !(open || dayOff), so a day off shows neither badge
                // and only the red text.
                setVisibilityState(closeView, !(open || dayOff))
            }
        }
    }

    fun bindDistrict(district: District) {
        this.district = district
        bindTimeAndName(district, district.name)
    }

    fun bindAddress(address: PickupAddress) {
        this.address = address
        bindTimeAndName(address, address.address)
    }

    fun resetBackground() {
        itemView.background = ShapeFactory.createBackground(itemView.context, 0f)
    }
}
