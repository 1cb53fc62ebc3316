package listing

/**
 * Callback for item click events.
 */
interface OnItemClickListener {
    fun onItemClick(item: String, position: Int)
}
