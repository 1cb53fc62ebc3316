/*
 * Declares two callbacks, onShow and onHide, for a show and a hide event.
 */
package app.menu2

interface OffersListener {
    fun onShow()
    fun onHide()
}
