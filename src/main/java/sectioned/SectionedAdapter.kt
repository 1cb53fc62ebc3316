/*
 * Keeps one wrapper per grandparent in sections and derives rows, the visible flattened list, from
 * their expansion flags in rebuild. setItems, closeSections, scrollToSection and toggle each
 * change the flags and then call rebuild, which reassigns positions and notifies a full data
 * change. Adapter positions always index rows, and the recyclerView reference, held only while
 * attached, is used solely for scrolling.
 */
package sectioned

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cart.position.ItemPositionAssigner
import app.ui.expandable.ExpandableWrapper
import app.ui.expandable.GrandParentItem
import app.ui.expandable.ParentItem
import app.ui.expandable.UniqueItem
import itemtype.ItemType
import itemtype.PositionType
import scroll.ScrollPosition

/**
 * A list of sections (the grandparents [GP]) that open on a tap to show their parents [P] (which open in
 * turn) and children [C]. Subclasses create and bind the rows: [SectionVH] for a section, [ParentVH] for a parent.
 */
abstract class SectionedAdapter<C : UniqueItem, P : ParentItem<C>, GP : GrandParentItem<P, C>,
        ParentVH : RecyclerView.ViewHolder, SectionVH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The only place the sections' open state lives between rebuilds.
     */
    private val sections = mutableListOf<ExpandableWrapper<C, P, GP>>()
    /**
     * Written only by rebuild; every position the RecyclerView passes in indexes this list.
     */
    private val rows = mutableListOf<ExpandableWrapper<C, P, GP>>()
    private var recyclerView: RecyclerView? = null

    abstract fun onCreateCategoryViewHolder(parent: ViewGroup, viewType: Int): ParentVH

    abstract fun onCreateFoodViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onCreateCategoryMenuHeaderViewHolder(parent: ViewGroup, viewType: Int): SectionVH

    abstract fun onBindFoodItem(holder: RecyclerView.ViewHolder, position: Int, item: C?, positionType: PositionType)

    abstract fun onBindCategory(holder: ParentVH, position: Int, item: P?, positionType: PositionType)

    abstract fun onBindCategoryHeader(holder: SectionVH, position: Int, item: GP?, positionType: PositionType)

    /** Shows [items] as sections; the sections and parents open before stay open. */
    fun setItems(items: List<GP>) {
        // Open sections and open parents go into one set of unique parameters. For example, open
        // section 5 with open parent 9 gives {5, 9}.
        val open = sections.flatMap { openIds(it) }.toSet()
        sections.clear()
        items.forEach { item ->
            val section = ExpandableWrapper<C, P, GP>(item)
            // A new wrapper is opened again when its unique parameter was open before, so matching
            // ids across lists keep their state.
            section.isExpanded = section.getUniqueParameter() in open
            // Only parent rows can come back open; every other child is set closed.
            section.visibleChildren?.forEach { it.isExpanded = it.type == ItemType.PARENT && it.getUniqueParameter() in open }
            sections.add(section)
        }
        rebuild()
    }

    fun hasOpenSection(): Boolean = sections.any { it.isExpanded }

    /** Closes every section. */
    fun closeSections() {
        sections.forEach { it.isExpanded = false }
        rebuild()
    }

    /** Opens the section at [index] (closing the others) and scrolls to the row [scrollPosition] names. */
    fun scrollToSection(index: Int, scrollPosition: ScrollPosition) {
        val section = sections.getOrNull(index) ?: return
        // Compared by identity, so exactly this wrapper ends up open.
        sections.forEach { it.isExpanded = it === section }
        rebuild()
        // With CHILD, a section at row 3 gives row 4. A section with no visible children may point
        // past the end, so the row is clamped to the last one.
        val row = rows.indexOf(section) + if (scrollPosition == ScrollPosition.CHILD) 1 else 0
        scrollTo(row.coerceAtMost(rows.size - 1))
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = when (rows[position].type) {
        ItemType.GRANDPARENT -> VIEW_TYPE_SECTION
        ItemType.PARENT -> VIEW_TYPE_PARENT
        ItemType.CHILD -> VIEW_TYPE_CHILD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        VIEW_TYPE_SECTION -> onCreateCategoryMenuHeaderViewHolder(parent, viewType)
        VIEW_TYPE_PARENT -> onCreateCategoryViewHolder(parent, viewType)
        else -> onCreateFoodViewHolder(parent, viewType)
    }

    /**
     * A row's type picks the view type, and the view type picks the factory that made the holder,
     * so these casts match.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        when (row.type) {
            ItemType.GRANDPARENT -> {
                onBindCategoryHeader(holder as SectionVH, position, row.grandParent, row.state)
                // The listener is set again on each bind so it refers to the wrapper now at this
                // position.
                holder.itemView.setOnClickListener { toggle(row) }
            }
            ItemType.PARENT -> {
                onBindCategory(holder as ParentVH, position, row.parent, row.state)
                holder.itemView.setOnClickListener { toggle(row) }
            }
            // Children get no click listener here; subclasses handle them in onBindFoodItem.
            ItemType.CHILD -> onBindFoodItem(holder, position, row.child, row.state)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Held only while attached, so scrolling after detach is skipped through the null check.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    private fun toggle(row: ExpandableWrapper<C, P, GP>) {
        row.isExpanded = !row.isExpanded
        rebuild()
        // Only opening scrolls: the opened row is brought to the top.
        if (row.isExpanded) scrollTo(rows.indexOf(row))
    }

    private fun scrollTo(position: Int) {
        // Guards against indexOf returning -1 when the row is no longer in rows.
        if (position < 0) return
        val layoutManager = recyclerView?.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // An offset of 0 puts the row at the top; other layout managers only bring it into
            // view.
            layoutManager.scrollToPositionWithOffset(position, 0)
        } else {
            recyclerView?.scrollToPosition(position)
        }
    }

    private fun openIds(section: ExpandableWrapper<C, P, GP>): List<Int> {
        // A closed section gives nothing, so its parents' open state is lost on the next setItems.
        if (!section.isExpanded) return emptyList()
        val parents = section.visibleChildren.orEmpty().filter { it.type == ItemType.PARENT && it.isExpanded }
        return listOf(section.getUniqueParameter()) + parents.map { it.getUniqueParameter() }
    }

    /**
     * A closed section hides its parents whatever their flags, and a parent's children are added
     * only when both it and its section are open.
     */
    private fun rebuild() {
        rows.clear()
        sections.forEach { section ->
            rows.add(section)
            if (section.isExpanded) {
                section.visibleChildren?.forEach { row ->
                    rows.add(row)
                    if (row.type == ItemType.PARENT && row.isExpanded) {
                        row.visibleChildren?.let { rows.addAll(it) }
                    }
                }
            }
        }
        // Positions are assigned over the whole new list before notifying, so binding reads the
        // new layout.
        ItemPositionAssigner.assignPositions(rows)
        // Every row is rebound after any change, without item animations.
        notifyDataSetChanged()
    }

    private companion object {
        /**
         * The view types getItemViewType returns and onCreateViewHolder switches on; any value
         * other than section or parent creates a child holder.
         */
        const val VIEW_TYPE_CHILD = 0
        const val VIEW_TYPE_PARENT = 1
        const val VIEW_TYPE_SECTION = 2
    }
}
