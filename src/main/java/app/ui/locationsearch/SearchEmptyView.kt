package app.ui.locationsearch

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.StringRes
import com.foodsoul.presentation.base.view.ShadowNotifyButton

/** The notice of an empty address search: a hint and a button (a click on the notice acts as the button). */
class SearchEmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ShadowNotifyButton(context, attrs, defStyleAttr) {

    fun setTexts(@StringRes messageRes: Int, @StringRes buttonRes: Int) {
        setMessage(context.getString(messageRes), context.getString(buttonRes))
    }

    fun setOnButtonClickListener(listener: OnClickListener) {
        setOnClickListener(listener)
    }
}
