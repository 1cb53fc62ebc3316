package photoview

import android.widget.ImageView

/** Told of a tap outside the photo (on the empty part of the view). */
interface OutsidePhotoTapListener {
    fun onOutsidePhotoTap(imageView: ImageView)
}
