/*
 * Shows countries and their cities as one flat RecyclerView list of title rows and city rows,
 * filtered by a search string, and reports a tapped city to cityListener. submitCountries builds a
 * new list of TypeTitle and TypeCity entries and hands it to an AsyncListDiffer. getItemCount,
 * getItemViewType and onBindViewHolder all read the differ's currentList. View type 2 marks city
 * rows and any other value marks a title row, and onCreateViewHolder inflates the matching layout.
 * Each row's diff identity comes from a running counter, so it reflects the row's place in the
 * built list rather than which city or country it holds.
 */
package app.location

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import diff.DiffItem
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.presentation.base.view.IconImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import java.util.Locale
import kotlin.random.Random
import ru.foodsoul.c7802.R

class CityListAdapter(
    private val context: Context,
    private val cityListener: (City) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val handler: Handler = Handler(Looper.getMainLooper())
    private val diffCallback: DiffUtil.ItemCallback<DiffItem> = ItemDiffCallback()
    /**
     * The differ owns the displayed list: submitList computes the diff in the background and then
     * dispatches the update to this adapter, so rows change only after that finishes.
     */
    private val differ: AsyncListDiffer<DiffItem> = AsyncListDiffer(this, diffCallback)

    private var recyclerView: RecyclerView? = null

    fun submitCountries(countries: List<Country>?, filter: String = "") {
        val list: MutableList<DiffItem> = ArrayList<DiffItem>()
        // One counter is shared across all countries, and each title and each matching city takes
        // the next value. Example: if country A has two matching cities and country B has one, A's
        // title gets 0, A's cities 1 and 2, B's title 3 and B's city 4.
        var itemId: Int = 0

        countries?.forEach { country ->
            val title = "${country.flag} ${country.name}"
            // The title is built and numbered before filtering, so a country with no matching
            // cities still uses up an id even though it is left out of the list.
            val countryTitle = TypeTitle(itemId, title)
            val cityItems = ArrayList<DiffItem>()

            // After the title takes its id, cities are kept by a case-insensitive substring test
            // with both sides lowercased in Locale.US, and a null cityList yields no cities.
            itemId++
            val filteredCityList = country.cityList?.filter { city ->
                return@filter city.name
                    .lowercase(Locale.US)
                    .contains(filter.lowercase(Locale.US))
            }.orEmpty()
            filteredCityList.forEach { city ->
                val isLast = filteredCityList.last() == city
                // isLast is true for a city equal to the final filtered entry, and that city's row
                // then hides its divider.
                val item = TypeCity(itemId, city, isLast)

                cityItems.add(item)
                itemId++
            }
            // A country is added only when at least one city matched, with its title followed
            // directly by its cities; a null countries list submits an empty list.
            if (cityItems.size > 0) {
                list.add(countryTitle)
                list.addAll(list.size, cityItems)
            }
        }
        differ.submitList(list)
    }

    /**
     * This must agree with onCreateViewHolder: 2 selects the city layout, and any other item
     * selects the title layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItems()[position]

        return when (item) {
            is TypeCity -> 2
            else -> 1
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The safe casts leave a row unbound rather than crashing when its holder type does not
        // match its item, and the city icon drawable is fetched again on every bind.
        when (val item = getItems()[position]) {
            is TypeTitle -> (holder as? TitleViewHolder)?.bindTitle(item.name)
            is TypeCity -> {
                (holder as? CityViewHolder)?.bind(
                    item.city,
                    ContextCompat.getDrawable(context, R.drawable.ic_city),
                    item.isLast
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> {
                val layoutInflater = LayoutInflater.from(parent.context)
                val view = layoutInflater.inflate(R.layout.item_location_list, parent, false)

                CityViewHolder(view)
            }
            else -> {
                val layoutInflater = LayoutInflater.from(parent.context)
                val view = layoutInflater.inflate(R.layout.list_item_location_title, parent, false)

                TitleViewHolder(view)
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        this.recyclerView = null
        // Drops any pending posts on the main-thread handler once the adapter leaves its
        // RecyclerView.
        handler.removeCallbacksAndMessages(null)
    }

    private fun getItems() = differ.currentList

    override fun getItemCount() = getItems().size

    inner class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: IconImageView = itemView.findViewById(R.id.item_location_icon)
        private val nameView: BaseTextView = itemView.findViewById(R.id.item_location_name)
        private val backgroundView: FrameLayout = itemView.findViewById(R.id.background_location_list)
        private val dividerView: View = itemView.findViewById(R.id.item_location_divider)

        fun bind(city: City, drawable: Drawable?, isLast: Boolean) {
            iconView.setImageDrawable(drawable)
            nameView.text = city.name
            if (isLast) {
                dividerView.visibility = View.GONE
            } else {
                dividerView.visibility = View.VISIBLE
            }

            // The listener is replaced on each bind, so a recycled row reports the city it
            // currently shows.
            backgroundView.setOnClickListener {
                cityListener.invoke(city)
            }
        }
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.item_title_text)

        fun bindTitle(title: String) {
            titleView.text = title
        }
    }

    class ItemDiffCallback : DiffUtil.ItemCallback<DiffItem>() {
        /**
         * Rows are matched by counter id only, so after a filter change the same id can refer to a
         * different city or country.
         */
        override fun areItemsTheSame(oldItem: DiffItem, newItem: DiffItem): Boolean {
            return oldItem.diffId == newItem.diffId
        }

        override fun areContentsTheSame(oldItem: DiffItem, newItem: DiffItem): Boolean {
            return oldItem.hash == newItem.hash
        }
    }

    data class TypeCity(private val itemId: Int, val city: City, val isLast: Boolean) : DiffItem {
        override val diffId: Int get() {
            return itemId
        }

        // A random hash makes every item count as changed, so it is always rebound
        override val hash: Int get() {
            return Random.nextInt()
        }
    }

    data class TypeTitle(private val itemId: Int, val name: String) : DiffItem {
        override val diffId: Int get() {
            return itemId
        }

        // A random hash makes every item count as changed, so it is always rebound
        override val hash: Int get() {
            return Random.nextInt()
        }
    }
}
