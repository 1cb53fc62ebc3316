/*
 * Extension helpers for Android views: they set visibility, height, width, padding, text limits
 * and focus or text listeners, show and hide the keyboard, and run height and press animations.
 * The height animations share one path: startExpandAnimation drives a ValueAnimator whose every
 * frame goes through applyAnimatedHeight into setHeight. The shadow helpers put a rounded shadow
 * layer behind the view's background, either always or only while the view is selected.
 */
package app.android.ext

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.display.DisplayDensity
import app.time.ScreenSize
import com.crashlytics.CrashlyticsManager
import com.google.android.material.appbar.AppBarLayout
import ru.foodsoul.c7802.R

/**
 * A null text is written as an empty string and puts the cursor at 0; otherwise the cursor goes
 * after the last character.
 */
fun EditText.setTextKeepCursorAtEnd(text: String?) {
    setText(text.orEmpty())
    setSelection(text?.length ?: 0)
}

fun View.setVisibilityState(
    isVisible: Boolean,
    makeInvisible: Boolean = false
) {
    // isVisible wins over makeInvisible, so (true, true) shows the view; (false, false) gives
    // GONE.
    when {
        isVisible -> setVisible()
        makeInvisible -> setInvisible()
        else -> setGone()
    }
}

fun View.showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.showSoftInput(
            this,
            InputMethodManager.SHOW_IMPLICIT
        )
}

/**
 * Collapses from the current laid-out height to 0. The animator is returned already started, so
 * callers can only cancel it or add listeners.
 */
fun View.animateCollapse(
    interpolator: TimeInterpolator,
    duration: Long
): ValueAnimator = startExpandAnimation(
    heightStart = height,
    heightFinish = 0,
    interpolator = interpolator,
    duration = duration
)

/**
 * Starts at once. Each frame writes the animated int into layoutParams.height, so the view is laid
 * out again on every frame. For example, 0 to 300 with a linear interpolator sets about 150
 * halfway through.
 */
fun View.startExpandAnimation(
    heightStart: Int,
    heightFinish: Int,
    interpolator: TimeInterpolator,
    duration: Long
): ValueAnimator = ValueAnimator.ofInt(
    heightStart,
    heightFinish
).apply {
    addUpdateListener {
        applyAnimatedHeight(it)
    }
    this.duration = duration
    this.interpolator = interpolator
    start()
}

private fun View.applyAnimatedHeight(animator: ValueAnimator) {
    val animatedValue = animator.animatedValue as Int
    setHeight(animatedValue)
}

/**
 * Reassigning layoutParams, not just mutating them, makes the view request a new layout. The view
 * must already have layout params.
 */
fun View.setHeight(height: Int) {
    layoutParams = layoutParams.apply {
        this.height = height
    }
}

fun View.setHeightToScreenRatio() {
    // Divides the screen height by DisplayDensity.get() and truncates. For example, 1920 divided
    // by 3.0 gives 640. Nothing happens without layout params.
    layoutParams?.height = (ScreenSize.getScreenHeight(context) / DisplayDensity.get()).toInt()
    requestLayout()
}

fun View.setWidth(width: Int) {
    layoutParams = layoutParams.apply {
        this.width = width
    }
}

fun View.setOnLayoutListener(listener: () -> Unit) {
    addOnLayoutChangeListener(LayoutChangeListener(context, listener))
}

/**
 * Keeps a single FocusChangeDispatcher as the view's listener. A plain listener already set is
 * moved into a new dispatcher first, with callFirst false, so it keeps receiving events. callFirst
 * is passed on to the dispatcher.
 */
fun View.addFocusListener(
    listener: View.OnFocusChangeListener,
    callFirst: Boolean = false
) {
    val currentOnFocusChangeListener = onFocusChangeListener
    if (currentOnFocusChangeListener != null && currentOnFocusChangeListener is FocusChangeDispatcher) {
        currentOnFocusChangeListener.addListener(listener, callFirst)
    } else {
        val dispatcher =
            FocusChangeDispatcher()
        if (currentOnFocusChangeListener != null) {
            dispatcher.addListener(
                currentOnFocusChangeListener,
                false
            )
        }
        dispatcher.addListener(listener, callFirst)
        onFocusChangeListener = dispatcher
    }
}

fun EditText.clearTextListeners() {
    try {
        // Uses reflection to reach TextView's private listener list and empties it, removing every
        // TextWatcher at once. Any reflection failure is logged and swallowed, not thrown.
        val listenersField = TextView::class.java.getDeclaredField("mListeners")
        listenersField.isAccessible = true
        (listenersField.get(this) as? ArrayList<*>)?.clear()
    } catch (ex: Exception) {
        CrashlyticsManager.logThrowable(ex)
    }
}

val AppBarLayout.appBarBehavior: AppBarLayout.Behavior?
    get() {
        // Gives null when the bar is not inside a CoordinatorLayout or has no
        // AppBarLayout.Behavior attached.
        val params = layoutParams as? CoordinatorLayout.LayoutParams
        return params?.behavior as? AppBarLayout.Behavior
    }

/**
 * Does nothing when the view is detached, because there is then no window token.
 */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let { inputMethodManager ->
        windowToken?.let {
            inputMethodManager.hideSoftInputFromWindow(
                it,
                0
            )
        }
    }
}

/**
 * Replaces any existing LengthFilter and keeps every other filter, so repeated calls never stack
 * limits. The new limit sits last in the array.
 */
fun TextView.setMaxLength(maxLength: Int) {
    val curFilters: Array<InputFilter> = filters
    val newFilters = curFilters
        .filter { it !is InputFilter.LengthFilter }
        .toMutableList()
    newFilters.add(
        InputFilter.LengthFilter(maxLength)
    )
    filters = newFilters.toTypedArray()
}

/**
 * Measures at the current width, exactly, with unbounded height, which gives the content's natural
 * height. A view not yet laid out has width 0 and is measured at that width.
 */
fun View.measureHeight(): Int {
    measure(
        View.MeasureSpec.makeMeasureSpec(
            width,
            View.MeasureSpec.EXACTLY
        ),
        View.MeasureSpec.UNSPECIFIED
    )
    return measuredHeight
}

/**
 * Scales to 95% around the center and then reverses once: 150 ms down and 150 ms back, 300 ms in
 * all. clearAnimation stops a running press first, so repeated taps restart it.
 */
fun View.playPressAnimation() {
    this.clearAnimation()
    val anim = ScaleAnimation(
        1f, 0.95f,
        1f, 0.95f,
        Animation.RELATIVE_TO_SELF, .5f,
        Animation.RELATIVE_TO_SELF, .5f
    )
    anim.repeatMode = Animation.REVERSE
    anim.repeatCount = 1
    anim.duration = 150
    this.startAnimation(anim)
}

fun View.setPaddingValues(
    paddingStart: Int = this.paddingStart,
    paddingTop: Int = this.paddingTop,
    paddingEnd: Int = this.paddingEnd,
    paddingBottom: Int = this.paddingBottom
) {
    setPadding(
        paddingStart,
        paddingTop,
        paddingEnd,
        paddingBottom
    )
}

fun View.setShadow(
    @ColorInt shadowColor: Int,
    cornerRadius: Float,
    shadowRadius: Float,
    onlyForSelectState: Boolean = false,
    @ColorInt backgroundColor: Int = 0,
    dxDp: Float = 0f,
    dyDp: Float = 0f
) {
    // A RoundRectShape takes eight radii, one x/y pair per corner, so all four corners get
    // cornerRadius.
    val radii = FloatArray(8) { cornerRadius }
    if (backgroundColor != 0) {
        val shape = ShapeDrawable()
        shape.shape = RoundRectShape(radii, null, null)
        shape.paint.color = backgroundColor
        background = shape
    }

    // With no background and a zero backgroundColor there is nothing to draw over the shadow, so
    // the view is left unchanged.
    val selectedDrawable = background ?: return

    val shape = ShapeDrawable()
    val paint = shape.paint
    paint.setShadowLayer(
        shadowRadius,
        context.dpToPx(dxDp).toFloat(),
        context.dpToPx(dyDp).toFloat(),
        shadowColor
    )
    shape.shape = RoundRectShape(radii, null, null)

    // Before API 28, hardware rendering does not draw setShadowLayer on shapes, so on those
    // versions the view is switched to a software layer.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
        @Suppress("DEPRECATION")
        setLayerType(View.LAYER_TYPE_SOFTWARE, shape.paint)
    }

    val shadowCacheDrawable =
        LayerDrawable(arrayOf(shape, selectedDrawable))

    // Insets the shadow layer by 1 px on each side, so the blurred shadow spreads just past the
    // background's edge.
    shadowCacheDrawable.setLayerInset(
        0,
        1,
        1,
        1,
        1
    )

    if (!onlyForSelectState) {
        background =
            shadowCacheDrawable
    } else {
        background =
            StateListDrawable().apply {
                addState(
                    intArrayOf(
                        android.R.attr.state_selected
                    ),
                    shadowCacheDrawable
                )
                // The empty state set matches any state, so it must come after state_selected;
                // otherwise the shadow would never be picked.
                addState(intArrayOf(), selectedDrawable)
            }
    }
}

fun View.setThemeShadow(
    cornerRadius: Float,
    shadowRadius: Float,
    onlyForSelectState: Boolean = false,
    @ColorInt backgroundColor: Int = 0
) = setShadow(
    shadowColor = context.resolveThemeColor(
        R.attr.colorShadow
    ),
    cornerRadius = cornerRadius,
    shadowRadius = shadowRadius,
    onlyForSelectState = onlyForSelectState,
    backgroundColor = backgroundColor
)

/**
 * @param resId resource of style from [androidx.appcompat.R.styleable.TextAppearance]
 */
fun TextView.setTextStyle(@StyleRes resId: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        setTextAppearance(resId)
    } else {
        // The single-argument setTextAppearance exists only from API 23 (M); older versions need
        // the Context overload.
        setTextAppearance(context, resId)
    }
}

/**
 * measureHeight() runs once when this is called, so the target height is fixed before the
 * animation starts.
 */
fun View.animateToMeasuredHeight(
    interpolator: TimeInterpolator,
    duration: Long
): ValueAnimator = startExpandAnimation(
    heightStart = height,
    heightFinish = measureHeight(),
    interpolator = interpolator,
    duration = duration
)

fun CompoundButton.toggleChecked() {
    isChecked = !isChecked
}

/**
 * Not synchronized, so these lazies must only be read from the UI thread.
 */
private fun <T> viewLazy(initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

@Suppress("UNCHECKED_CAST")
fun <T : Any> Activity.bind(
    @IdRes id: Int
): Lazy<T> = viewLazy {
    // The lookup waits for the first access, so the property must not be read before the content
    // view is set.
    findViewById<View>(id) as T
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> View.bind(
    @IdRes id: Int
): Lazy<T> = viewLazy {
    findViewById<View>(id) as T
}

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setGone() {
    visibility = View.GONE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

fun View.isVisible() =
    visibility == View.VISIBLE

fun EditText.addTextChangeCallback(
    onlyWhenFocused: Boolean = false,
    onTextChanged: (String) -> Unit
) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) = Unit

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) = Unit

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // With onlyWhenFocused, changes made while the field is unfocused, such as
            // programmatic setText, are skipped. The callback gets the whole current text, not the
            // changed range.
            if (s != null && (!onlyWhenFocused || isFocused)) {
                onTextChanged.invoke(s.toString())
            }
        }
    })
}

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}
