/*
 * Full-screen image viewer for a URL that newInstance stores in its arguments. When the view is
 * created, it shows a progress view, sizes the zoomable image to the screen and loads the URL
 * through Glide, with the dialog itself as listener; either load outcome hides the progress. A tap
 * on or around the image, a failed load or a finished vertical swipe all close the dialog. Swiping
 * back is enabled only while the image is at its normal scale.
 */
package dialog

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.crashlytics.CrashlyticsManager
import com.foodsoul.presentation.base.view.photoview.PhotoView
import com.foodsoul.presentation.base.view.swipeLayout.SwipeBackLayout
import app.android.ext.isFloatEqual
import app.android.ext.setGone
import app.android.ext.setVisible
import com.bumptech.glide.Glide as ImageLoader
import photoview.OutsidePhotoTapListener
import photoview.PhotoTapListener
import photoview.ScaleChangeListener
import ru.foodsoul.c7802.R
import app.time.ScreenSize
import app.layout.Orientation

class ImageFullScreenDialog : DialogFragment(), RequestListener<Drawable> {
    private var photoView: PhotoView? = null
    private var progressView: View? = null
    private var swipeLayout: SwipeBackLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_image_fullscreen, container, false)
        // Local copies let the nullable fragment properties be smart-cast after the null check
        // below.
        val context = context
        val arguments = arguments
        // Without a context or a URL there is nothing to load, so the dialog closes and no view is
        // returned.
        if (context == null || arguments == null) {
            dismissAllowingStateLoss()
            return null
        }

        photoView = root.findViewById(R.id.fragment_image_view)
        progressView = root.findViewById(R.id.fragment_image_progress)
        progressView?.let { setVisible(it) }

        updateImageSize()

        photoView?.setOnPhotoTapListener(object : PhotoTapListener {
            override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
                dismissAllowingStateLoss()
            }
        })
        photoView?.setOnOutsidePhotoTapListener(object : OutsidePhotoTapListener {
            override fun onOutsidePhotoTap(imageView: ImageView) {
                dismissAllowingStateLoss()
            }
        })
        // The field is read on each scale change, by which time it has been assigned below.
        // Pull-to-back is on only at scale 1, so dragging a zoomed image does not close the
        // dialog.
        photoView?.setOnScaleChangeListener(object : ScaleChangeListener {
            override fun onScaleChange(currentScale: Float, scaleFactor: Float, focusX: Float, focusY: Float) {
                swipeLayout?.setEnablePullToBack(currentScale.isFloatEqual(1f))
            }
        })

        val url = arguments.getString(KEY_URL)
        photoView?.let {
            ImageLoader.with(context)
                    .load(url)
                    .listener(this)
                    .into(it)
        }

        // гестуры
        swipeLayout = root.findViewById(R.id.fragment_swipe_layout)
        swipeLayout?.setDragDirectMode(Orientation.VERTICAL)
        swipeLayout?.setFinishListener { dismissAllowingStateLoss() }
        swipeLayout?.setBackFactor(0.2f)
        swipeLayout?.setEnableFinishImmediately(true)
        // Fades the image as the swipe progresses; for example, a fraction of 0.3 gives alpha 0.7.
        swipeLayout?.setOnSwipeBackListener { fractionAnchor, _ -> photoView?.alpha = 1 - fractionAnchor }

        return root
    }

    /**
     * Returning false lets Glide still put the drawable into the PhotoView target.
     */
    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        progressView?.let { setGone(it) }
        return false
    }

    /**
     * Returning false leaves Glide's default failure handling on the target.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        progressView?.let { setGone(it) }
        dismissAllowingStateLoss()
        return false
    }

    /**
     * Setting the minimum size to the screen size keeps the image area filling the dialog. It is
     * rerun on configuration change because the screen dimensions can change, for example on
     * rotation.
     */
    private fun updateImageSize() {
        photoView?.minimumWidth = ScreenSize.width(requireContext())
        photoView?.minimumHeight = ScreenSize.height(requireContext())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateImageSize()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Stretches the dialog window to the full screen in both directions.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    /**
     * If the FragmentManager rejects the transaction with IllegalStateException, the error is
     * logged to Crashlytics and the dialog is not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (ex: IllegalStateException) {
            CrashlyticsManager.logMessage("ImageFullScreenDialog " + ex.message)
        }
    }

    companion object {
        private val KEY_URL = "url_image"
        val tag = ImageFullScreenDialog::class.java.simpleName

        /**
         * fullScreen picks between the two dialog styles; both drop the title bar.
         */
        fun newInstance(urlImage: String, fullScreen: Boolean): ImageFullScreenDialog {
            val fragmentImageDialog = ImageFullScreenDialog()

            val args = Bundle()
            args.putString(KEY_URL, urlImage)
            fragmentImageDialog.setArguments(args)

            if (fullScreen) fragmentImageDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
            else fragmentImageDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ScreenDialogStyle)
            return fragmentImageDialog
        }
    }
}
