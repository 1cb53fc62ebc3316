package app.display

import com.foodsoul.domain.App

/** Display density (px per dp) of the device. */
object DisplayDensity {

    fun get(): Float = App.instance.resources.displayMetrics.density

    fun density(): Float = get()
}
