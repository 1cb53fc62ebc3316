/*
 * Binds LocationModel items into location rows and reports the tapped row's model id to listener.
 * Each row shows the model's icon and name. For district models, it also finds the matching
 * district in LocationPrefs.currentCity and uses DeliverySchedule to show the delivery hours and
 * whether the district is open now. The click listener is installed once per holder and reads
 * modelId, which bind overwrites, so a recycled holder reports the id of the model it currently
 * shows.
 */
package app.location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListAdapter
import app.android.ext.ResourceUtils
import app.android.ext.bindChildView
import app.android.ext.resolveColor
import app.android.ext.resolveThemeColor
import app.android.ext.setGone
import app.android.ext.setVisible
import app.android.ext.setVisibleIf
import app.order.DeliverySchedule
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.locations.LocationModel
import com.foodsoul.data.dto.locations.LocationModelType
import ru.foodsoul.c7802.R

class LocationAdapter(val listener: (String?) -> Unit) : BaseListAdapter<LocationModel, LocationAdapter.LocationViewHolder>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder = LocationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_location_list, parent, false))

    override fun onBindItemViewHolder(holder: LocationViewHolder, position: Int) = holder.bind(getItem(position))

    inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconView by itemView.bindChildView<ImageView>(R.id.item_location_icon)
        private val nameView by itemView.bindChildView<TextView>(R.id.item_location_name)
        private val workTimeView: TextView = itemView.findViewById(R.id.item_location_work_time)
        private val openView: TextView = itemView.findViewById(R.id.item_location_work)
        private val closeView: TextView = itemView.findViewById(R.id.item_location_not_work)
        private val infoContainer: LinearLayout = itemView.findViewById(R.id.location_info_container)

        // These colors are resolved once when the holder is created and are reused for every later
        // bind.
        private val textColorLight = itemView.context.resolveThemeColor(R.attr.colorMainTextLight)
        private val closedColor = itemView.context.resolveColor(R.color.pinkish_red)
        private val openColor = itemView.context.resolveColor(R.color.pea_green)

        private var modelId: String? = null

        init {
            itemView.setOnClickListener { listener(modelId) }
        }

        fun bind(model: LocationModel) {
            modelId = model.modelId
            iconView.setImageResource(model.iconResId)
            nameView.text = model.name

            // Hidden up front so a recycled holder does not keep a previous district's schedule;
            // non-district models and districts not found in the current city stay hidden.
            infoContainer.visibility = View.GONE
            if (model.modelType == LocationModelType.DISTRICT) {

                val city = LocationPrefs.currentCity
                // The district is matched by comparing its id with modelId parsed as an Int, and
                // only the first match is used.
                city?.districts?.firstOrNull { it.id == modelId?.toInt() }?.also {
                    infoContainer.visibility = View.VISIBLE
                    val period = DeliverySchedule.getDeliveryPeriod(workTime = it.workTime)
                    // isOpen is computed for every found district but is only used in the
                    // ordinary-hours branch.
                    val isOpen = DeliverySchedule.isWorkingAt(it.workTime)

                    workTimeView.setVisible()

                    // All-day is checked before day-off, so a period that satisfied both would
                    // show the 24/7 text in openColor.
                    when {
                        period.isAllDay() -> {
                            workTimeView.text = ResourceUtils.getString(R.string.location_we_deliver_24_7)
                            workTimeView.setTextColor(openColor)
                            openView.setGone()
                            closeView.setGone()
                        }
                        period.isDayOff() -> {
                            workTimeView.setTextColor(closedColor)
                            workTimeView.text = ResourceUtils.getString(R.string.about_day_off)
                            openView.setVisibleIf(false)
                            closeView.setVisibleIf(false)
                        }
                        else -> {
                            workTimeView.setTextColor(textColorLight)
                            // Ordinary hours show the period's string form followed by a comma,
                            // with the open label shown when isOpen holds and the closed label
                            // shown otherwise.
                            workTimeView.text = "$period,"
                            openView.setVisibleIf(isOpen)
                            closeView.setVisibleIf(!isOpen)
                        }
                    }
                }
            }
        }
    }
}
