package listing

/**
 * Callback for item click events.
 */
fun interface OnItemClickListener {
    /**
     * Single abstract method, so a Kotlin lambda can implement it.
     */
    fun onItemClick(item: String, position: Int)
}
