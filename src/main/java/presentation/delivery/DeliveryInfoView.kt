/*
 * Declares the contract for a delivery info screen that observes a lifecycle and receives input
 * callbacks. It registers an action listener, shows pickup addresses and contact details, and
 * resets its state.
 */
package presentation.delivery

import androidx.lifecycle.LifecycleObserver
import app.ui.widget.InputCallbacks
import com.foodsoul.data.dto.PickupAddress
import com.foodsoul.data.dto.about.About
import com.foodsoul.data.dto.delivery.TimePeriod

interface DeliveryInfoView: LifecycleObserver, InputCallbacks {
    fun setOnActionListener(listener: () -> Unit)
    fun showPickupAddresses(pickupAddresses: List<PickupAddress>?)
    fun showContactInfo(about: About, phone: String?, days: List<TimePeriod>?, pickupAddresses: List<PickupAddress>?)
    fun resetView()
}
