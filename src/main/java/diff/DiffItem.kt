package diff

/** An item of a list updated with DiffUtil: same item by [diffId], same content by [hash]. */
interface DiffItem {
    val diffId: Int
    val hash: Int
}
