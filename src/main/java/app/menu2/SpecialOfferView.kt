/*
 * Shows one special offer as an image, name and description, in either a portrait or a landscape
 * layout. Both layouts are inflated once in init, and every bind fills both of them. Rotation
 * therefore only swaps which layout is the single child of this FrameLayout, and no data is lost.
 * updateLayout compares the stored orientation with the current configuration and swaps the child
 * when they differ. It runs on attach to a window and on configuration changes.
 */
package app.menu2

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.AttrRes
import app.android.ext.getScreenHeightPx
import app.android.ext.getScreenWidthPx
import app.android.ext.isPortrait
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.presentation.base.view.FSLinearLayout
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import ru.foodsoul.c7802.R
import kotlin.math.roundToInt

class SpecialOfferView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val portraitView: View
    private val landscapeView: View

    private val descriptionContainer: FSLinearLayout

    private val imagePortrait: WebImageView
    private val imageLandscape: WebImageView

    private val namePortrait: BaseTextView
    private val nameLandscape: BaseTextView
    private val descriptionPortrait: BaseTextView
    private val descriptionLandscape: BaseTextView

    /**
     * The configuration orientation at the last swap. updateLayout compares against it.
     */
    private var orientation: Int

    init {
        // Inflated without a parent so that either view can later be added to this frame.
        portraitView = LayoutInflater.from(context).inflate(R.layout.custom_view_offer_portrait, null)
        landscapeView = LayoutInflater.from(context).inflate(R.layout.custom_view_offer_landscape, null)

        descriptionContainer = landscapeView.findViewById(R.id.offerDescriptionContainer)

        imagePortrait = portraitView.findViewById(R.id.offerImage)
        imageLandscape = landscapeView.findViewById(R.id.offerImage)

        namePortrait = portraitView.findViewById(R.id.offerName)
        nameLandscape = landscapeView.findViewById(R.id.offerName)
        descriptionPortrait = portraitView.findViewById(R.id.offerDescription)
        descriptionLandscape = landscapeView.findViewById(R.id.offerDescription)
        orientation = resources.configuration.orientation

        imagePortrait.setSize(25, 10)
        imageLandscape.setSize(25, 10)
        // Limits the landscape description to 60% of the screen width in portrait, or of the
        // height otherwise. For example, a width of 1080 px gives 648. It is computed once here
        // and not recalculated on rotation.
        descriptionContainer.maxHeight = ((if (context.isPortrait())
            context.getScreenWidthPx() else
            context.getScreenHeightPx()) * 0.6).roundToInt()

        // force adds the first child even though the orientation just stored would compare as
        // equal.
        updateLayout(force = true)

        // Lets the child layout draw outside this frame's bounds and padding.
        clipChildren = false
        clipToPadding = false
    }

    private fun updateLayout(force : Boolean) {
        val newOrientation = resources.configuration.orientation
        // When nothing changed, the current child is kept to avoid needless remove and add work.
        if (newOrientation != orientation || force) {
            orientation = newOrientation
            // Leaves only one of the two layouts attached at a time.
            removeAllViews()
            addView(getView())
        }
    }

    private fun getView(): View {
        // Chooses by context.isPortrait() rather than by the stored orientation field.
        return if (context.isPortrait()) {
            portraitView
        } else {
            landscapeView
        }
    }

    fun bind(offer: SpecialOffer) {
        imagePortrait.setImage(offer.image, true, scaleType = ImageView.ScaleType.CENTER_CROP)
        imageLandscape.setImage(offer.image, true, scaleType = ImageView.ScaleType.CENTER_CROP)

        // A null name or description becomes empty text, so text from a previously bound offer
        // does not remain.
        namePortrait.text = offer.name ?: ""
        nameLandscape.text = offer.name ?: ""
        descriptionPortrait.text = offer.description ?: ""
        descriptionLandscape.text = offer.description ?: ""
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Picks up a rotation that happened while the view was detached.
        updateLayout(false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout(false)
    }

}
