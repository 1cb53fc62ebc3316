/*
 * Drives the side menu's RecyclerView from one list of MenuItem entries, choosing a layout by
 * entry type: logo header, social links row, or a regular titled row with an icon. Regular rows
 * are activated when they equal the single selected item, and basket entries also show a cost
 * badge. Row clicks and header long presses report the entry's MenuTypeItem to
 * onItemClickListener. Callers replace the list with setItems, append with addItem and move the
 * selection with setSelectedItem, and each of these notifies the RecyclerView.
 */
package leftmenu

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.formatDecimal
import app.android.ext.formatIntegerPrice
import app.android.ext.getAccentColor
import app.android.ext.isWhole
import app.android.ext.parseColorOrDefault
import app.android.ext.setGone
import app.android.ext.setTextStyle
import app.android.ext.setVisible
import app.android.ext.show
import app.geo.ShapeFactory
import app.menu.adapter.LeftMenuBackgrounds
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.leftmenu.LeftMenuBasketItem
import com.foodsoul.data.dto.leftmenu.MenuItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import databinding.LeftMenuHeaderBinding
import databinding.LeftMenuItemBinding
import databinding.LeftMenuSocialsBinding
import ru.foodsoul.c7802.R

class LeftMenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Header row; it ignores its list entry and shows the theme logo instead.
	 */
	inner class LogoHeaderViewHolder(private val binding: LeftMenuHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
		init {
			// A long press on the logo opens the developer settings
			binding.root.setOnLongClickListener { onItemClickListener?.invoke(MenuTypeItem.HEADER); true }
		}

		fun bindLogo() {
			val settings = SettingsPreferences.instance.themeSettings
			val logoUrl = settings?.logoImage
			if (logoUrl.isNullOrEmpty()) {
				binding.logotype.setGone()
				return
			}

			binding.logotype.show()
			binding.logotype.loadImage(logoUrl, false, scaleType = ImageView.ScaleType.CENTER_CROP)
		}
	}

	inner class MenuItemViewHolder(private val binding: LeftMenuItemBinding) : RecyclerView.ViewHolder(binding.root) {
		init {
			// Backgrounds are built once per holder here, not on every bind.
			binding.root.background = LeftMenuBackgrounds.createLeftMenuBackground(binding.root.context)

			binding.sum.background = ShapeFactory.createBackground(
				binding.root.context,
				binding.root.context.getAccentColor()
			)
		}

		fun bind(item: MenuItem, isActivated: Boolean) {
			binding.root.isActivated = isActivated
			binding.root.setOnClickListener { onItemClickListener?.invoke(item.type) }
			binding.title.text = item.title
			binding.title.show()
			// Both styles are set explicitly so a recycled row never keeps the previous entry's
			// weight.
			if (item.bold) {
				binding.title.setTextStyle(R.style.LeftMenuTextBold)
			} else if (!item.bold) {
				binding.title.setTextStyle(R.style.LeftMenuText)
			}
			SettingsPreferences.instance.sideMenuTextColor?.let { color ->
				val textColor = color.parseColorOrDefault(
					binding.root.context,
					R.attr.colorMainText
				)
				binding.title.setTextColor(textColor)
				binding.icon.setImageColor(textColor)
			}
			binding.icon.setImageResource(item.iconResId)
			binding.icon.show()
			if (item is LeftMenuBasketItem) {
				bindCost(item)
			} else {
				binding.sum.setGone()
			}
		}

		private fun bindCost(item: LeftMenuBasketItem) {
			val cost = item.cost
			// Zero or negative costs hide the badge, though its text is still set.
			binding.sum.setVisible(cost > 0)
			// A whole cost such as 250.0 becomes 250 and goes to formatIntegerPrice, while 249.5
			// yields -1 and goes to formatDecimal.
			val intCost = if (cost.isWhole()) cost.toInt() else -1
			binding.sum.text = if (intCost != -1) {
				intCost.formatIntegerPrice()
			} else {
				cost.formatDecimal()
			}
		}
	}

	var onItemClickListener: ((MenuTypeItem) -> Unit)? = null

	/**
	 * Compared with == in onBindViewHolder, so the selection depends on MenuItem equality.
	 */
	private var selectedItem: MenuItem? = null
	/**
	 * Changing this list directly skips RecyclerView notifications; the methods below send them.
	 */
	val items = mutableListOf<MenuItem>()

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when (viewType) {
			0 -> LogoHeaderViewHolder(LeftMenuHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
			2 -> SocialViewHolder(LeftMenuSocialsBinding.inflate(LayoutInflater.from(parent.context), parent, false))
			else -> MenuItemViewHolder(LeftMenuItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		when (holder) {
			is MenuItemViewHolder -> {
				val item = items[position]
				holder.bind(item, selectedItem == item)
			}
			is LogoHeaderViewHolder -> holder.bindLogo()
			is SocialViewHolder -> holder.bindSocialLinks()
		}
	}

	override fun getItemCount(): Int {
		return items.size
	}

	fun setItems(menuItems: List<MenuItem>) {
		items.clear()
		items.addAll(menuItems)
		notifyDataSetChanged()
	}

	fun addItem(item: MenuItem?) {
		if (item != null) {
			items.add(item)
			// After the add, itemCount - 1 is the new entry's index, so 3 items become 4 and
			// position 3 is reported as inserted.
			notifyItemInserted(itemCount - 1)
		}
	}

	fun setSelectedItem(item: MenuItem?) {
		val previousSelectedItem = selectedItem
		selectedItem = item
		// Both the old and the new row are rebound so the activated state moves; refreshItem skips
		// null on either side.
		refreshItem(previousSelectedItem)
		refreshItem(selectedItem)
	}

	fun refreshItem(item: MenuItem?) {
		if (item == null) {
			return
		}
		// indexOf uses equals and finds only the first match; items not in the list are ignored.
		val position = items.indexOf(item)
		if (position >= 0) {
			items[position] = item
			notifyItemChanged(position)
		}
	}

	// 0 = logo header, 2 = social links, 1 = regular menu entry
	override fun getItemViewType(position: Int): Int {
		// The type is looked up per position, so header and social entries may sit anywhere in the
		// list.
		return when {
			items[position].type == MenuTypeItem.HEADER -> 0
			items[position].type == MenuTypeItem.SOCIALS -> 2
			else -> 1
		}
	}
}
