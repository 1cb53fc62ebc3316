package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.foodsoul.presentation.base.view.base.BaseImageView

/**
 * Image view that shows an image loaded from a URL (with Glide). [setSize] makes it keep a width to
 * height ratio.
 */
open class WebImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseImageView(context, attrs, defStyleAttr) {

    private var ratioWidth = 0
    private var ratioHeight = 0

    /**
     * Loads [url] (clears the image when it is null).
     * @param animated cross-fades the image in.
     * @param useCache false loads it again from the network.
     * @param roundToOval crops the image to a circle.
     */
    fun loadImage(
        url: String?,
        animated: Boolean = false,
        scaleType: ImageView.ScaleType? = null,
        useCache: Boolean = true,
        roundToOval: Boolean = false
    ) {
        scaleType?.let { this.scaleType = it }
        var request = Glide.with(this).load(url)
        if (roundToOval) {
            request = request.circleCrop()
        }
        if (!useCache) {
            request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        if (animated) {
            request = request.transition(DrawableTransitionOptions.withCrossFade())
        }
        request.into(this)
    }

    fun setImage(
        url: String?,
        animated: Boolean = false,
        scaleType: ImageView.ScaleType? = null,
        useCache: Boolean = true,
        roundToOval: Boolean = false
    ) = loadImage(url, animated, scaleType, useCache, roundToOval)

    fun load(
        url: String?,
        animated: Boolean = false,
        scaleType: ImageView.ScaleType? = null,
        useCache: Boolean = true,
        roundToOval: Boolean = false
    ) = loadImage(url, animated, scaleType, useCache, roundToOval)

    /** Keeps the height at [height]/[width] of the measured width. */
    fun setSize(width: Int, height: Int) {
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (ratioWidth > 0 && ratioHeight > 0) {
            setMeasuredDimension(measuredWidth, measuredWidth * ratioHeight / ratioWidth)
        }
    }
}
