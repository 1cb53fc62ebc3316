package photoview

/** Told of a change of the zoom: the new scale, the factor applied and its focus point. */
interface ScaleChangeListener {
    fun onScaleChange(currentScale: Float, scaleFactor: Float, focusX: Float, focusY: Float)
}
