/*
 * Shows a captcha image loaded from a generated URL, with a refresh button that spins while a new
 * image is requested. bindRefreshClick must be called before the button does anything. Each press
 * disables the button, notifies refreshClickListener, reloads the image and starts the rotation.
 * The rotation's end callback then re-enables the button.
 */
package app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import app.android.ext.bindChildView
import app.android.ext.getDimenPixelSize
import app.prefs.SettingsPreferences
import app.time.CalendarProvider
import com.foodsoul.presentation.base.view.IconImageView
import com.foodsoul.presentation.base.view.WebImageView
import java.util.Locale
import ru.foodsoul.c7802.R

class CaptchaView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

  var refreshClickListener: (() -> Unit)? = null

  private val refreshButton: IconImageView by bindChildView(R.id.loginCaptchaRefresh)

  private val captchaImage: WebImageView by bindChildView(R.id.loginCaptcha)

  /**
   * Loaded once, on first use. Its end callback is the only place the button is re-enabled, so
   * further presses are ignored until a spin finishes.
   */
  private val refreshAnimation: Animation by lazy {
    val circleRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.circle_rotate)
    circleRotateAnimation.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation?) {}
      override fun onAnimationRepeat(animation: Animation?) {}
      override fun onAnimationEnd(animation: Animation?) {
        refreshButton.isEnabled = true
      }
    })
    circleRotateAnimation
  }

  init {
    inflate(context, R.layout.custom_captcha, this)
  }

  fun bindRefreshClick() {
    refreshButton.setOnClickListener {
      it.isEnabled = false
      // Clears any leftover animation so that startAnimation always begins a fresh rotation.
      it.clearAnimation()
      notifyRefresh()
      it.startAnimation(refreshAnimation)
    }
  }

  private fun notifyRefresh() {
    // The external listener runs before the reload starts.
    refreshClickListener?.invoke()
    loadCaptcha()
  }

  fun loadCaptcha() {
    val settingsPreferences = SettingsPreferences.instance
    // The test-server flag picks the template. Both templates take the same six positional
    // arguments in the same order.
    val imageUrl = if (settingsPreferences.isTestServer) {
      "https://staging.example/captcha/?width=%1\$s&height=%2\$s&font_size=%3\$s&section=%4\$s&timestamp=%5\$s&language=%6\$s"
    } else {
      "https://api.example/captcha/?width=%1\$s&height=%2\$s&font_size=%3\$s&section=%4\$s&timestamp=%5\$s&language=%6\$s"
    }
    // Width, height and font size are pixel values from dimension resources. The current time in
    // milliseconds makes each URL different, so every refresh asks for a new image rather than the
    // same address.
    val finalImageUrl = String.format(
      imageUrl,
      context.getDimenPixelSize(R.dimen.captcha_width),
      context.getDimenPixelSize(R.dimen.captcha_height),
      context.getDimenPixelSize(R.dimen.font_size_20),
      SettingsPreferences.instance.applicationUuid,
      CalendarProvider.now().timeInMillis,
      Locale.getDefault().language
    )
    captchaImage.loadImage(finalImageUrl, true)
  }
}
