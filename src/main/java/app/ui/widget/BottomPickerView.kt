/*
 * A bottom wheel picker that shows any list as text titles, preselects the current item and
 * reports the original item chosen. The layout is inflated in init, before the bound child views
 * are used. Each showPicker call replaces the wheel data and both button listeners. Done maps the
 * wheel position straight back to the source list.
 */
package app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import app.android.ext.bindChildView
import com.foodsoul.presentation.base.view.base.BaseTextView
import com.foodsoul.presentation.base.view.wheelPicker.WheelPicker
import ru.foodsoul.c7802.R

class BottomPickerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private val picker: WheelPicker by bindChildView(R.id.bottomPickerPicker)
  private val doneButton: BaseTextView by bindChildView(R.id.bottomPickerDone)
  private val cancelButton: BaseTextView by bindChildView(R.id.bottomPickerCancel)

  init {
    FrameLayout.inflate(context, R.layout.custom_bottom_picker, this)
  }

  fun <T> showPicker(
    data: List<T>,
    currentItem: T?,
    transform: ((T) -> String?)?,
    cancelListener: (() -> Unit),
    selectListener: ((T) -> Unit),
  ) {
    // Titles keep the order of data, so wheel position n is always data[n]. A missing transform,
    // or one that returns null, falls back to toString().
    val titles = data.map { item ->
      transform?.invoke(item) ?: item.toString()
    }
    picker.setData(titles)
    if (currentItem != null) {
      // indexOf matches by equals and returns the first match. An item that isn't in the list
      // leaves the wheel position unset.
      val index = data.indexOf(currentItem)
      if (index >= 0) {
        picker.setCurrentItemPosition(index, false)
      }
    }
    doneButton.setOnClickListener {
      val position = picker.currentItemPosition
      // A position outside the list makes done do nothing. For example, -1 or 3 with a three-item
      // list is ignored.
      if (position >= 0 && data.size > position) {
        selectListener(data[position])
      }
    }

    cancelButton.setOnClickListener {
      cancelListener()
    }
  }

  /**
   * A String overload that passes no transform, so each string is shown as itself.
   */
  fun showPicker(
    data: List<String>,
    currentItem: String?,
    cancelListener: (() -> Unit),
    selectListener: ((String) -> Unit),
  ) {
    showPicker(data, currentItem, null, cancelListener, selectListener)
  }
}
