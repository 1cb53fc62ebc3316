package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** Switch between the ways of getting an order; [Type] names what the user chose. */
open class PickupDeliverySwitcherView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    enum class Type {
        /** Pickup points. */
        PICKUPS,

        /** Delivery districts. */
        DISTRICTS,

        /** The client's delivery addresses. */
        ADDRESSES
    }
}
