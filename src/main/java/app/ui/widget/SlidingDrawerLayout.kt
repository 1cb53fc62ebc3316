/*
 * Reveals a drawer by shifting a tagged content view sideways through translationX. While enabled,
 * it intercepts every touch and decides per event whether to drag the content, pass the event to
 * children, or route it to the bottom container. onFinishInflate must find both tagged children,
 * and setDrawerWidth must set the width and thresholds before touches or open and close calls.
 * Drags follow the finger. A release settles through animateTo to open or closed, with listeners
 * told of each offset. Touches are swallowed while a settle animation runs.
 */
package app.ui.widget

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import app.android.ext.dpToPxInt
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

open class SlidingDrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

  /**
   * onDrawerSlide gets the offset divided by drawerWidth, so 0 is closed and 1 is fully open.
   * onDrawerClosed and onDrawerOpened fire on every offset update made at an end, not just once
   * per transition.
   */
  interface DrawerListener {
    fun onDrawerSlide(slideOffset: Float)
    fun onDrawerOpened() {}
    fun onDrawerClosed()
  }

  private enum class DrawerState {
    OPEN, CLOSE
  }

  private var drawerListener: DrawerListener? = null

  /**
   * Either blockDrawer true or enableDrawer false makes onTouchEvent forward events straight to
   * the children. Only enableDrawer also controls interception.
   */
  var blockDrawer = false

  var enableDrawer = true

  private lateinit var contentContainer: View

  private lateinit var bottomContainer: View

  private var drawerState = DrawerState.CLOSE

  private var drawerWidth = 0f

  /**
   * Horizontal travel needed to start a drag from a closed or partly open drawer. The
   * dragThreshold below, a third of it by integer division, applies when the drawer is fully open.
   */
  private val edgeSize = context.dpToPxInt(125)

  private val dragThreshold = edgeSize / 3// горизонтального сдвига для начала скольжения

  private var openThreshold: Float = 0f

  private var closeThreshold: Float = 0f

  private var settleAnimator: Animator? = null

  private var isSettling = false

  private var downX = 0F

  private var downY = 0F

  /**
   * These are sums of per-event deltas since ACTION_DOWN. They are positive when the finger moves
   * left or up.
   */
  private var accumulatedX = 0F/*накопленное смещение по X*/

  private var accumulatedY = 0F/*накопленное смещение по Y*/

  private var isDragging = false

  /**
   * Set on a down that arrives while the drawer isn't fully open. Once the layout takes over the
   * gesture, the children then get exactly one ACTION_CANCEL.
   */
  private var cancelPending = false /* Признак, выставляемый когда нужно вернуть только один cancel после сдвига*/

  private fun animateTo(from: Int, to: Int, notifyCancel: Boolean) {
    settleAnimator?.cancel()
    // Duration scales with distance, and a full drawer width takes 450 ms. For example, 300 px of
    // a 600 px drawer gives 225 ms. A zero width gives an instant jump.
    val duration = if (drawerWidth > 0f) (abs(from - to) * 450L / drawerWidth).roundToLong() else 0L
    val settleAnimator = ValueAnimator.ofInt(from, to)
    settleAnimator.duration = duration
    settleAnimator.addUpdateListener {
      val value = it.animatedValue as Int
      setContentOffset(value.toFloat())
      // State and the settling flag only change on the frame that lands on the target. The int
      // animator's last value is `to`.
      if (value == to) {
        isSettling = false
        drawerState = when {
          to == 0 -> DrawerState.CLOSE
          else -> DrawerState.OPEN
        }
        if (notifyCancel) {
          // Runs after isSettling is cleared, so the synthetic down and cancel go through the
          // normal touch path. That resets the drag accumulators and flags and lets the children
          // see a cancel.
          sendCancelEvent()
        }
      }
    }
    isSettling = true
    settleAnimator.start()
    this.settleAnimator = settleAnimator
  }

  private fun dispatchTouchToChildren(event: MotionEvent, toAllChildren: Boolean = false) {
    when {
      // Unless the drawer is fully open or all children are requested, only the content container
      // gets the event. Otherwise every child gets it in index order.
      !isFullyOpen() && !toAllChildren -> contentContainer
      else -> null
    }?.let {
      it.dispatchTouchEvent(event)
      return
    }
    for (index in 0 until childCount) {
      getChildAt(index).dispatchTouchEvent(event)
    }
  }

  /**
   * From OPEN, the content must stay beyond 75% of the width to remain open. From CLOSE, it must
   * pass 25% to open. With a 600 px drawer, releasing at 200 px from closed opens it, and
   * releasing at 400 px from open closes it.
   */
  private fun isPastSettleThreshold(): Boolean =
    when (drawerState) {
      DrawerState.OPEN -> {
        contentContainer.translationX > openThreshold
      }
      else -> {
        contentContainer.translationX > closeThreshold
      }
    }

  private fun sendCancelEvent() {
    val now = SystemClock.uptimeMillis()
    val event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0F, 0F, 0)
    onTouchEvent(event)
    // The same event object is reused with its action switched to cancel, then recycled once both
    // calls are done.
    event.action = MotionEvent.ACTION_CANCEL
    onTouchEvent(event)
    event.recycle()
  }

  private fun setContentOffset(toX: Float) {
    contentContainer.translationX = toX
    if (toX <= 0F) {
      drawerListener?.onDrawerClosed()
    }
    if (isFullyOpen()) {
      drawerListener?.onDrawerOpened()
    }
    drawerListener?.onDrawerSlide(toX / drawerWidth)
  }

  /**
   * If left screen is open, you can use it to close drawer
   */
  fun closeDrawer() {
    val translationX = contentContainer.translationX.roundToInt()
    animateTo(translationX, 0, false)
  }

  /**
   * Open drawer fully (from left side)
   */
  fun openDrawer(sendCancelEvent: Boolean = false) {
    val translationX = contentContainer.translationX.roundToInt()
    animateTo(translationX, drawerWidth.roundToInt(), sendCancelEvent)
  }

  fun toggleDrawer() {
    if (isFullyOpen()) {
      closeDrawer()
    } else {
      openDrawer(true)
    }
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    contentContainer = findViewWithTag(CONTENT_CONTAINER_TAG)
    bottomContainer = findViewWithTag(BOTTOM_CONTAINER_TAG)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (!enableDrawer || blockDrawer) {
      dispatchTouchToChildren(event)
      return true
    }
    if (isSettling) {
      return true
    }
    // true when the event goes on to the children unchanged
    val passToChildren: Boolean = when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        accumulatedY = 0f
        accumulatedX = 0f
        isDragging = false
        // When closed or partly open, the down goes to the children and primes cancelPending. When
        // fully open, it goes only to the bottom container.
        if (!isFullyOpen()) {
          cancelPending = true
          true
        } else {
          bottomContainer.dispatchTouchEvent(event)
          false
        }
      }
      MotionEvent.ACTION_MOVE -> {
        // downX and downY hold the previous event's position, not the first down. So this is a
        // per-event delta, positive when moving left.
        val offsetX = downX - event.x
        val offsetY = downY - event.y
        accumulatedX += offsetX
        accumulatedY += offsetY
        val threshold = if (isFullyOpen()) dragThreshold else edgeSize
        // && binds tighter than ||. A drag starts once horizontal travel passes the threshold and
        // exceeds 5.5 times the vertical travel. For example, 300 px across and 50 px down passes,
        // since 300 > 275. It then continues until the next down.
        if (abs(accumulatedX) > threshold && abs(accumulatedX) > abs(accumulatedY * 5.5f) || isDragging) { /* permit slide if gesture not vertical*/
          isDragging = true
          // Subtracting the leftward delta moves the content with the finger. The result is
          // clamped to the range from 0 to drawerWidth.
          var position = contentContainer.translationX - offsetX
          if (position >= drawerWidth) {
            drawerState = DrawerState.OPEN
            position = drawerWidth
          }
          if (position <= 0) {
            drawerState = DrawerState.CLOSE
          }
          setContentOffset(if (position > 0) position else 0F)
          false
        } else if (!isFullyOpen()) {
          true
        } else {
          bottomContainer.dispatchTouchEvent(event)
          false
        }
      }
      MotionEvent.ACTION_UP -> {
        if (isFullyOpen() && !isDragging) {
          // A tap on a fully open drawer closes it if the bottom container does not consume the
          // up.
          if (!bottomContainer.dispatchTouchEvent(event)) {
            closeDrawer()
          }
          false
        } else if (isContentShifted() && isDragging) {
          if (isPastSettleThreshold()) {
            openDrawer()
          } else {
            closeDrawer()
          }
          false
        } else {
          true
        }
      }
      else -> true
    }
    // Stored after handling, so the next move measures its delta from this event.
    downX = event.x
    downY = event.y
    if (passToChildren) {
      dispatchTouchToChildren(event)
    } else if (cancelPending) {
      event.action = MotionEvent.ACTION_CANCEL
      dispatchTouchToChildren(event, true)
      cancelPending = false
    }
    return true
  }

  fun setDrawerWidth(drawerWidth: Float) {
    this.drawerWidth = drawerWidth
    // These thresholds drive isPastSettleThreshold. For a 400 px width they are 300 px and 100 px.
    openThreshold = drawerWidth * 0.75F
    closeThreshold = drawerWidth * 0.25F
  }

  fun setDrawerListener(drawerListener: DrawerListener) {
    this.drawerListener = drawerListener
  }

  private fun isContentShifted(): Boolean = contentContainer.translationX.roundToInt() > 0

  /**
   * Compares rounded pixels, so a fractional translation left by a drag still counts as fully
   * open.
   */
  fun isFullyOpen(): Boolean = contentContainer.translationX.roundToInt() == drawerWidth.roundToInt()

  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
    // Takes the whole touch stream whenever the drawer is enabled, so that onTouchEvent does all
    // the routing.
    return enableDrawer
  }

  companion object {

    private const val CONTENT_CONTAINER_TAG = "content_container"
    private const val BOTTOM_CONTAINER_TAG = "bottom_container"
  }
}
