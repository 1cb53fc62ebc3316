package photoview

import android.widget.ImageView

/** Told of a tap on the photo, with the tap position as fractions (0..1) of the photo's size. */
interface PhotoTapListener {
    fun onPhotoTap(view: ImageView, x: Float, y: Float)
}
