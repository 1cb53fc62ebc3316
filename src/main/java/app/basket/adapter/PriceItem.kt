package app.basket.adapter

import kotlin.random.Random
import diff.DiffItem

class PriceItem(override val diffId: Int) : DiffItem {

    // A random hash makes the diff treat the price row as changed on every update.
    override val hash: Int
        get() = if (hashEnabled) Random.nextInt() else 0

    private var hashEnabled: Boolean = false

    fun setHashEnabled(hashEnabled: Boolean) {
        this.hashEnabled = hashEnabled
    }
}
