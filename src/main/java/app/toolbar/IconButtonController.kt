/*
 * Keeps the icon, visibility and click state even while no view is attached, and replays them onto
 * an image view once one is set. Each setter stores the value first and then updates the view if
 * there is one, so a later attachment sees the latest state.
 */
package app.toolbar

import android.view.View
import androidx.annotation.DrawableRes
import app.android.ext.setAnimatedVisible
import com.foodsoul.presentation.base.view.base.BaseImageView

/**
 * Хранит иконку, видимость и слушатель нажатия и применяет их к привязанному [BaseImageView]
 */
class IconButtonController
{
    @DrawableRes
    private var iconRes: Int = 0
    private var visible: Boolean = true
    private var clickListener: (() -> Unit)? = null
    private var imageView: BaseImageView? = null

    fun setClickListener(value: (() -> Unit)?)
    {
        clickListener = value

        if (value == null)
        {
            imageView?.setOnClickListener(null)
        }
        else
        {
            imageView?.setOnClickListener(::fireClick)
        }
    }

    fun setIconRes(@DrawableRes value: Int)
    {
        iconRes = value
        imageView?.setImageResource(value)
    }

    fun setImageView(value: BaseImageView?)
    {
        imageView = value

        if (value != null)
        {
            value.setImageResource(iconRes)
        }

        imageView?.setAnimatedVisible(visible)

        // The handler reads clickListener at click time, so a listener set later is still used.
        // While none is set, a click does nothing.
        imageView?.setOnClickListener(::fireImageClick)
    }

    fun setVisible(value: Boolean)
    {
        visible = value
        imageView?.setAnimatedVisible(value)
    }

    private fun fireClick(view: View)
    {
        clickListener?.invoke()
    }

    private fun fireImageClick(view: View)
    {
        clickListener?.invoke()
    }
}
