/*
 * Builds three field lists from the regional settings' fields, grouped as client, address and
 * order, through PersonalInfoFactory. It rebuilds them only when pickup versus delivery or the
 * field list changes (builtFor), and carries typed values over. The host calls refresh after the
 * place changes and setAddress after an address is chosen; the click fields only call back to the
 * host through the select listeners. submit checks, in this order, the typed fields, the place,
 * the time and the payment, and saves the user (plus the address for delivery). It then turns the
 * typed values, the place, the payment, the pre-order time and the basket into one JsonParams.
 */
package com.foodsoul.presentation.feature.personalinfo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.android.ext.ResourceUtils
import app.android.ext.formatPrice
import app.android.ext.setVisibilityState
import app.android.ext.showDialog
import app.form.TextFieldModel
import app.order.DeliverySchedule
import app.order.FieldValidator
import app.order.OrderAvailability
import app.order.PersonalInfoFactory
import app.order.PickupValidator
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import app.time.DateFormatter
import app.ui.widget.InputCallbacks
import app.ui.widget.InputFieldView
import com.foodsoul.data.dto.PersonalFields
import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.data.dto.settings.isEnable
import com.foodsoul.domain.App
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import dialog.addOkButton
import json.JsonParams
import listing.OnItemClickListener
import listing.ViewType
import preorder.picker.PreOrderDatePicker
import ru.foodsoul.c7802.R
import java.util.Calendar
import java.util.Locale

/**
 * The checkout form (root of personal_info_activity): the client's fields, the delivery address or the
 * pickup point, the payment type and the time (as soon as possible or a pre-order), as the regional
 * settings describe them. On "send" it checks the fields, the place and the time, keeps what was typed
 * for the next order and gives the order body and the chosen payment to its [OrderListener].
 */
class ProcessOrderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), InputCallbacks {

    /** Told of an order ready to be sent. */
    interface OrderListener {
        fun onOrderSubmitted(order: JsonParams, payment: Payment)
    }

    private val validator = FieldValidator()
    /**
     * The format sent with the order: year-month-day and 24-hour time, with a US locale so the
     * digits stay Western.
     */
    private val timeFormatter = DateFormatter("yyyy-MM-dd HH:mm", Locale.US)
    /**
     * The same time as shown in the form, in the device's language and without the year.
     */
    private val shownTimeFormatter = DateFormatter("dd.MM HH:mm", Locale.getDefault())

    private lateinit var clientList: TitleListView
    private lateinit var addressList: TitleListView
    private lateinit var orderList: TitleListView
    private lateinit var priceView: TextView
    private lateinit var progressView: ProgressBar
    private lateinit var sendButton: Button

    private var listener: OrderListener? = null
    private var selectUserAddressListener: (() -> Unit)? = null
    private var selectPickupAddressListener: (() -> Unit)? = null
    private var selectLocationListener: (() -> Unit)? = null

    /**
     * The delivery address the form starts from, read from UserPreferences on inflate; setAddress
     * replaces it, and submit replaces it with the typed address.
     */
    private var address: Address? = null
    private var payments: List<Payment> = emptyList()
    /**
     * Kept across refreshes while it is still offered; null when the settings have no payments.
     */
    private var payment: Payment? = null
    /**
     * Null means as soon as possible.
     */
    private var preOrderTime: Calendar? = null
    /** Pickup or not, and the fields, the form was built for. */
    private var builtFor: Pair<Boolean, List<TextData>?>? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        clientList = findViewById(R.id.personal_info_client)
        addressList = findViewById(R.id.personal_info_address)
        orderList = findViewById(R.id.personal_info_order)
        priceView = findViewById(R.id.personal_info_price)
        progressView = findViewById(R.id.personal_info_progress)
        sendButton = findViewById(R.id.personal_info_send)
        findViewById<FSToolbar>(R.id.personal_info_toolbar).apply {
            setTitle(ResourceUtils.getString(R.string.personal_info_title))
            setNavigationClickListener { ResourceUtils.getRouter().exit() }
        }
        // Each switcher button only calls back when it changes the way: delivery while pickup is
        // on asks for a location, and pickup while delivery is on asks for a pickup point.
        findViewById<View>(R.id.personal_info_delivery).setOnClickListener {
            if (LocationPrefs.isPickupSelected) selectLocationListener?.invoke()
        }
        findViewById<View>(R.id.personal_info_pickup).setOnClickListener {
            if (!LocationPrefs.isPickupSelected) selectPickupAddressListener?.invoke()
        }
        sendButton.setOnClickListener { submit() }
        // All three lists share the click handler and offer a spinner only for PAYMENT_TYPE,
        // filled with the payment names.
        listOf(clientList, addressList, orderList).forEach { list ->
            list.setClickListener { onFieldClick(it) }
            list.setSpinnerItemsCreator { name -> if (name == TextDataModelName.PAYMENT_TYPE) paymentNames() else null }
            list.setSpinnerListenerCreator { name -> if (name == TextDataModelName.PAYMENT_TYPE) paymentListener else null }
        }
        // The kept address is read before the first refresh, so buildForm can fill it in.
        address = UserPreferences.getAddress()
        // builtFor is still null, so this first refresh always builds the form.
        refresh()
    }

    fun setOrderPrice(price: Double) {
        priceView.text = price.formatPrice()
    }

    fun setListener(listener: OrderListener) {
        this.listener = listener
    }

    fun setSelectUserAddressListener(listener: () -> Unit) {
        selectUserAddressListener = listener
    }

    fun setSelectPickupAddressListener(listener: () -> Unit) {
        selectPickupAddressListener = listener
    }

    fun setSelectLocationListener(listener: () -> Unit) {
        selectLocationListener = listener
    }

    /** The address chosen from the client's addresses (or the one kept): fills the address fields. */
    fun setAddress(address: Address?) {
        this.address = address
        fillAddress()
    }

    /**
     * Shows the place now chosen: the form is built again when the way of getting the order (delivery or
     * pickup) or the fields of the settings changed, keeping what was typed; the chosen district, pickup
     * point and time are shown again.
     */
    fun refresh() {
        val isPickup = LocationPrefs.isPickupSelected
        val city = LocationPrefs.currentCity
        // The delivery/pickup switch shows only when the city has both districts and pickup
        // points.
        findViewById<View>(R.id.personal_info_switcher).setVisibilityState(
            !city?.districts.isNullOrEmpty() && !city?.pickupAddresses.isNullOrEmpty()
        )
        payments = SettingsPreferences.regionalSettings?.payments.orEmpty()
        // A payment no longer offered is replaced by the first one: if cash disappears and card
        // and online remain, card is chosen.
        if (payment !in payments) payment = payments.firstOrNull()
        val fields = SettingsPreferences.regionalSettings?.fields
        // A pair comparison: a change in either the pickup flag or the field list (by equality)
        // rebuilds the form; otherwise the typed values are left untouched.
        if (builtFor != isPickup to fields) {
            builtFor = isPickup to fields
            buildForm(isPickup)
        }
        // Click fields are refreshed on every call. PICKUP shows the chosen point's name, and
        // SELECT_LOCATION shows the message of a model built afresh from the settings field whose
        // name matches, ignoring case.
        allInputs().forEach { (model, view) ->
            when (model.modelName) {
                TextDataModelName.PICKUP -> view.setText(LocationPrefs.pickupAddress?.name.orEmpty())
                TextDataModelName.SELECT_LOCATION -> fields.orEmpty().firstOrNull { it.name.equals(model.modelName.name, true) }
                    ?.let { PersonalInfoFactory.createModel(it)?.message }?.let { view.setText(it) }
                else -> Unit
            }
        }
        showPreOrderTime()
    }

    private fun buildForm(isPickup: Boolean) {
        // Typed values are captured before the lists are replaced, keyed by model name, so they
        // survive the rebuild.
        val typed = allInputs().entries.associate { it.key.modelName to it.value.getTextValue() }
        clientList.setItems(null, models(PersonalFields.CLIENT))
        // For pickup the address group is left out entirely.
        addressList.setItems(null, if (isPickup) emptyList() else models(PersonalFields.ADDRESS))
        orderList.setItems(null, models(PersonalFields.ORDER).filter { isOrderFieldShown(it.modelName, isPickup) })

        val inputs = allInputs()
        // The user's saved data, the checkbox defaults and the kept address are filled in first.
        // Below, a value typed before the rebuild overrides them, and the client's name and phone
        // only fill fields that are still empty.
        validator.prefillFromUser(inputs, UserPreferences.user)
        validator.applyCheckboxDefaults(inputs)
        fillAddress()
        val client = UserPreferences.client
        inputs.forEach { (model, view) ->
            val typedValue = typed[model.modelName]
                ?.takeIf { it.isNotEmpty() && it != view.getTextValue() && model.inputViewType == ViewType.EDIT }
            when {
                // A typed value is put back only into EDIT fields, and only when it is non-empty
                // and differs from the prefill: a phone typed as "555" over a saved "123" comes
                // back as "555".
                typedValue != null -> view.setText(typedValue)
                view.getTextValue().isNotEmpty() -> Unit
                model.modelName == TextDataModelName.CLIENT_NAME -> client?.name?.let { view.setText(it) }
                // The phone comes from the client, or else from the user.
                model.modelName == TextDataModelName.CLIENT_PHONE ->
                    (client?.phone ?: UserPreferences.user.phone)?.let { view.setText(it) }
            }
        }
        // Re-selects the payment in the new spinner; with no payment the index is -1 and the
        // spinner stays as built.
        val paymentPosition = payments.indexOf(payment)
        if (paymentPosition >= 0) orderList.selectSpinnerItem(paymentPosition, TextDataModelName.PAYMENT_TYPE)
    }

    override fun onConfirm() {
        // The progress bar shows and the send button stays disabled until onCancel.
        progressView.setVisibilityState(true)
        sendButton.isEnabled = false
    }

    override fun onCancel() {
        progressView.setVisibilityState(false)
        sendButton.isEnabled = true
    }

    private val paymentListener = object : OnItemClickListener {
        override fun onItemClick(item: String, position: Int) {
            // Spinner positions follow the order of payments, because paymentNames builds the
            // names from the same list; a position outside it gives null.
            payment = payments.getOrNull(position)
        }
    }

    /**
     * A payment without a name becomes an empty entry, which keeps the positions aligned.
     */
    private fun paymentNames(): List<String> = payments.map { it.name.orEmpty() }

    /**
     * Only fields that the factory turns into a model are kept, in settings order.
     */
    private fun models(group: PersonalFields): List<TextFieldModel> =
        SettingsPreferences.regionalSettings?.fields.orEmpty()
            .filter { it.group == group }
            .mapNotNull { PersonalInfoFactory.createModel(it) }

    /** The pickup point only for pickup, the time only when pre-orders are taken. */
    private fun isOrderFieldShown(name: TextDataModelName, isPickup: Boolean): Boolean = when (name) {
        TextDataModelName.PICKUP -> isPickup
        TextDataModelName.PRE_ORDER_DELIVER_TO, TextDataModelName.PRE_ORDER_PREPARE_FOR ->
            OrderAvailability.getPreOrderSettings().isEnable
        else -> true
    }

    /**
     * The three maps are merged; if a model appeared in two lists, the later list's view would
     * win.
     */
    private fun allInputs(): Map<TextFieldModel, InputFieldView> =
        clientList.getInputViews() + addressList.getInputViews() + orderList.getInputViews()

    private fun onFieldClick(name: TextDataModelName) {
        when (name) {
            TextDataModelName.SELECT_LOCATION -> selectLocationListener?.invoke()
            TextDataModelName.SELECT_ADDRESS -> selectUserAddressListener?.invoke()
            TextDataModelName.PICKUP -> selectPickupAddressListener?.invoke()
            TextDataModelName.PRE_ORDER_DELIVER_TO, TextDataModelName.PRE_ORDER_PREPARE_FOR -> choosePreOrderTime()
            else -> Unit
        }
    }

    /**
     * The picker opens at the current choice. Choosing sets the time, clearing goes back to as
     * soon as possible, and an error text shows in a dialog without changing the time.
     */
    private fun choosePreOrderTime() {
        val picker = PreOrderDatePicker()
        picker.onDateSelected = {
            preOrderTime = it
            showPreOrderTime()
        }
        picker.onEmpty = {
            preOrderTime = null
            showPreOrderTime()
        }
        picker.onErrorText = { error -> context.showDialog(error) { addOkButton { } } }
        picker.showPicker(context, preOrderTime)
    }

    private fun showPreOrderTime() {
        // Both pre-order fields show the same text, which is the as-soon-as-possible text when no
        // time is chosen.
        val text = preOrderTime?.let { shownTimeFormatter.format(it.time) }
            ?: ResourceUtils.getString(R.string.pre_order_asap)
        allInputs().forEach { (model, view) ->
            if (model.modelName == TextDataModelName.PRE_ORDER_DELIVER_TO ||
                model.modelName == TextDataModelName.PRE_ORDER_PREPARE_FOR
            ) view.setText(text)
        }
    }

    private fun fillAddress() {
        // Without an address nothing is filled, and the fields keep their text.
        val address = address ?: return
        addressList.getInputViews().forEach { (model, view) ->
            val value = when (model.modelName) {
                // SELECT_ADDRESS shows the whole address string only for a complete address; the
                // other fields take their matching part, and a null value leaves the field as it
                // is.
                TextDataModelName.SELECT_ADDRESS -> if (address.isComplete) address.addressString else null
                else -> addressValue(address, model.modelName)
            }
            value?.let { view.setText(it) }
        }
    }

    private fun addressValue(address: Address, name: TextDataModelName): String? = when (name) {
        TextDataModelName.STREET -> address.street
        TextDataModelName.HOME -> address.home
        TextDataModelName.HOUSING -> address.housing
        TextDataModelName.APARTMENT -> address.apartment
        TextDataModelName.ENTRANCE -> address.entrance
        TextDataModelName.ENTRANCE_CODE -> address.entranceCode
        TextDataModelName.FLOOR -> address.floor
        TextDataModelName.ZIP_CODE -> address.zipCode
        else -> null
    }

    /** The address as typed in the form, over the one chosen. */
    private fun typedAddress(values: Map<TextDataModelName, String>): Address {
        // A typed value wins even when it is empty, since values holds the text of every input;
        // only names missing from the form keep the chosen address's value.
        fun value(name: TextDataModelName, old: String?) = values[name] ?: old
        // The copy keeps every other property of the chosen address.
        val base = address ?: Address()
        return base.copy(
            street = value(TextDataModelName.STREET, base.street),
            home = value(TextDataModelName.HOME, base.home),
            housing = value(TextDataModelName.HOUSING, base.housing),
            apartment = value(TextDataModelName.APARTMENT, base.apartment),
            entrance = value(TextDataModelName.ENTRANCE, base.entrance),
            entranceCode = value(TextDataModelName.ENTRANCE_CODE, base.entranceCode),
            floor = value(TextDataModelName.FLOOR, base.floor),
            zipCode = value(TextDataModelName.ZIP_CODE, base.zipCode),
        )
    }

    private fun submit() {
        val isPickup = LocationPrefs.isPickupSelected
        // Fields the user fills in; the click fields (place, address, time) are checked below
        val inputs = allInputs().filterKeys { it.inputViewType != ViewType.CLICK && it.inputViewType != ViewType.CLICK_NEW && it.inputViewType != ViewType.TEXT }
        // The first error stops the submit and is shown in a dialog; nothing is saved before this
        // check passes.
        validator.validateAll(inputs, LocationPrefs.getPhoneRegex())?.let { error ->
            context.showDialog(error) { addOkButton { } }
            return
        }
        val values = inputs.entries.associate { it.key.modelName to it.value.getTextValue() }
        // The user is saved even when a later check (place, time, payment) stops the submit, so
        // the next attempt starts from these values; the typed CLIENT_PHONE is set after fillUser.
        UserPreferences.user = validator.fillUser(UserPreferences.user, inputs).apply {
            values[TextDataModelName.CLIENT_PHONE]?.let { phone = it }
        }
        if (!isPickup) {
            // For delivery, the typed address replaces the chosen one and is kept for the next
            // order.
            address = typedAddress(values)
            UserPreferences.setAddress(address!!)
        }
        // A false answer about the chosen place stops the submit here.
        if (!PickupValidator.validate(context, inProcessOrder = true)) return
        if (!checkTime(isPickup)) return
        // A missing payment is reported only after the place and time checks have passed.
        val payment = payment ?: run {
            context.showDialog(ResourceUtils.getString(R.string.error_empty_payment_type)) { addOkButton { } }
            return
        }
        listener?.onOrderSubmitted(buildOrder(values, isPickup, payment), payment)
    }

    /** Now only while the shop works; a pre-order time within the schedule. */
    private fun checkTime(isPickup: Boolean): Boolean {
        val time = preOrderTime
        // A chosen pre-order time is decided by the picker's check alone, and the current opening
        // hours are not looked at.
        if (time != null) return PreOrderDatePicker().checkAndShowError(time, context)
        // As soon as possible needs the pickup or delivery schedule to be open now; when closed,
        // the matching message shows and the submit stops.
        val openNow = if (isPickup) DeliverySchedule.isPickupAvailable() else DeliverySchedule.isDeliveryAvailable()
        if (!openNow) {
            context.showDialog(
                ResourceUtils.getString(if (isPickup) R.string.error_shop_pickup_closed else R.string.error_shop_delivery_closed)
            ) { addOkButton { } }
        }
        return openNow
    }

    private fun buildOrder(values: Map<TextDataModelName, String>, isPickup: Boolean, payment: Payment): JsonParams {
        val order = JsonParams()
        // Each non-empty typed value goes in under its field name in lower case (CLIENT_PHONE
        // becomes client_phone). The payment field's text is left out, since the Payment object
        // goes in below.
        values.forEach { (name, value) ->
            if (name != TextDataModelName.PAYMENT_TYPE && value.isNotEmpty()) order[name.name.lowercase(Locale.US)] = value
        }
        if (isPickup) {
            order["delivery_method"] = "pickup"
            // The current branch is the pickup point here and the district below.
            order["pickup_id"] = LocationPrefs.currentBranch?.id
        } else {
            order["delivery_method"] = "courier"
            order["district_id"] = LocationPrefs.currentBranch?.id
            // Street and home are always put, null included, and the other parts only when
            // non-empty; they overwrite the same keys put from the typed values above.
            address?.let { address ->
                order["street"] = address.street
                order["home"] = address.home
                listOf(
                    "housing" to address.housing, "apartment" to address.apartment, "entrance" to address.entrance,
                    "entrance_code" to address.entranceCode, "floor" to address.floor, "zip_code" to address.zipCode,
                ).forEach { (key, value) -> if (!value.isNullOrEmpty()) order[key] = value }
            }
        }
        // The Payment object itself is put, not its name.
        order["payment"] = payment
        preOrderTime?.let { order["pre_order_time"] = timeFormatter.format(it.time) }

        val cart = App.instance.appComponent.basket
        order["cart"] = JsonParams().apply {
            // Each basket line sends its parameter id and count, its modifiers with a count above
            // zero as id and count pairs, and its offer id when it is a free item. A line of 2
            // with one modifier at count 1 and another at 0 sends count 2 and one modifier.
            this["items"] = cart.items.map { item ->
                JsonParams().apply {
                    this["id"] = item.parameterId
                    this["count"] = item.count
                    this["modifiers"] = item.chosenParameter.categoryModifiers.orEmpty()
                        .flatMap { it.modifiers.orEmpty() }
                        .filter { it.count > 0 }
                        .map { modifier -> JsonParams().apply { this["id"] = modifier.id; this["count"] = modifier.count } }
                    if (item.isFreeItem) this["offer_id"] = item.offerId
                }
            }
        }
        // The first promo offer that has a code gives the promo code; bonuses go in only when
        // above zero.
        cart.promoOffers.firstNotNullOfOrNull { it.promoCode }?.let { order["promo_code"] = it }
        if (cart.bonusesToPay > 0) order["bonuses"] = cart.bonusesToPay
        return order
    }
}
