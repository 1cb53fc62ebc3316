/*
 * Decides which special offers the current client may use, writing each verdict onto the offer's
 * apiChecked and onlineOfferError. checkOffers starts a chain: offers needing no server check pass
 * at once, a first-purchase request filters first-purchase offers, one batch request covers the
 * rest, then offers still unchecked are walked by index, with birthday-only offers matched against
 * the client's date of birth. Each stage hands off from its request callbacks, and the chain ends
 * by invoking the stored callback, which only ever receives true. First-purchase and birthday
 * results are cached in the companion flags.
 */
package app.order

import android.util.SparseBooleanArray
import api.request.CheckOffersReuseCommand
import api.request.SimpleSuccessCommand
import api.request.SuccessfulRequestCommand
import network.RequestBuilder
import app.network2.RequestExecutor
import app.prefs.UserPreferences
import app.time.CalendarProvider
import app.time.CalendarUtils
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferError
import com.foodsoul.data.ws.response.SuccessResponse
import com.foodsoul.domain.exception.NoInternetException
import java.util.Calendar

/**
 * Проверяет и обрабатывает акционные предложения (спецпредложения)
 *
 * Предоставляет методы для проверки различных типов специальных предложений,
 * включая проверки дня рождения и первой покупки.
 *
 * Работает асинхронно и проверяет предложения по очереди.
 *
 * @property requestExecutor Менеджер для выполнения API запросов
 */
class SpecialOfferChecker(
    private val requestExecutor: RequestExecutor
) {

    /**
     * Held for the whole asynchronous chain and set to null right after each invocation.
     */
    private var resultCallback: ((Boolean) -> Unit)? = null
    private var onError: ((Boolean, Throwable) -> Unit)? = null
    /**
     * Guards against overlapping runs; reset at every end point and by cancel.
     */
    private var inProgress: Boolean = false
    private val offers: MutableList<SpecialOffer> = ArrayList()
    /**
     * Remembers which requests already used their single retry after NoInternetException: key -1
     * is the first-purchase request, -2 the batch check, and a queue index for each birthday
     * request.
     */
    private val retriedPositions = SparseBooleanArray()

    /**
     * Проверяет список специальных предложений
     *
     * @param offers Список предложений для проверки
     * @param resultCallback Колбэк для получения результата проверки
     */
    fun checkOffers(offers: List<SpecialOffer>, resultCallback: (Boolean) -> Unit) {
        // A second call while a run is active gets true at once and is not queued; the active run
        // keeps its own callback.
        if (inProgress) {
            resultCallback(true)
            return
        }
        cancel()
        inProgress = true
        this.resultCallback = resultCallback
        val needCheckList = ArrayList<SpecialOffer>()

        // Offers that need no server check pass immediately; offers already checked are left out
        // and keep their earlier verdict.
        for (offer in offers) {
            if (offer.isNeedToApiCheck && !offer.apiChecked) {
                needCheckList.add(offer)
            }

            if (!offer.isNeedToApiCheck) {
                offer.apiChecked = true
                offer.onlineOfferError = SpecialOfferError.NONE
            }
        }

        if (needCheckList.isEmpty()) {
            this.resultCallback?.invoke(true)
            this.resultCallback = null
            inProgress = false
            return
        }

        // Empties the queue and retry marks left by a previous run, so each request may again be
        // retried once.
        this.offers.clear()
        retriedPositions.clear()
        verifyFirstPurchase(needCheckList)
    }

    /**
     * Проверяет необходимость проверки первой покупки
     *
     * @param offers Список предложений для проверки
     */
    private fun verifyFirstPurchase(offers: List<SpecialOffer>) {
        // No first-purchase offer means no request is needed.
        if (!offers.any { offer -> offer.firstPurchaseEnabled }) {
            filterFirstPurchase(offers)
            return
        }
        // The flag is set only after a successful response and resetFlags leaves it alone, so one
        // success is reused for the life of the process.
        if (firstPurchaseChecked) {
            filterFirstPurchase(offers)
            return
        }
        // A missing connection earns one repeat of the request; any other or repeated failure
        // denies first purchase but leaves it unchecked, so the next run asks again.
        val builder = RequestBuilder<SuccessResponse>().apply {
            onError { e ->
                if (e is NoInternetException && !retriedPositions.get(-1)) {
                    retriedPositions.put(-1, true)
                    verifyFirstPurchase(offers)
                } else {
                    OfferFlags.setFirstPurchaseAllowed(false)
                    filterFirstPurchase(offers)
                }
            }
            onSuccess {
                OfferFlags.setFirstPurchaseChecked(true)
                OfferFlags.setFirstPurchaseAllowed(it.isSuccess)
                filterFirstPurchase(offers)
            }
        }
        val command = SuccessfulRequestCommand()
        requestExecutor.execute(command, builder)
    }

    /**
     * Фильтрует список специальных предложений
     *
     * @param offers Список предложений для проверки
     */
    private fun filterFirstPurchase(offers: List<SpecialOffer>) {
        // First-purchase offers are rejected with FIRST_PURCHASE while the companion flag
        // disallows them; all other offers move on.
        val needCheckList = ArrayList<SpecialOffer>()
        for (offer in offers) {
            if (offer.firstPurchaseEnabled && !firstPurchaseAllowed) {
                offer.apiChecked = true
                offer.onlineOfferError = SpecialOfferError.FIRST_PURCHASE
                continue
            }

            needCheckList.add(offer)
        }

        if (needCheckList.isEmpty()) {
            inProgress = false
            resultCallback?.invoke(true)
            resultCallback = null
            return
        }
        sendRemoteCheck(needCheckList)
    }

    /**
     * Проверяет список неподтвержденных предложений
     *
     * @param offers Список неподтвержденных предложений
     */
    private fun checkUnverified(offers: List<SpecialOffer>) {
        val unverified = ArrayList<SpecialOffer>()

        offers.map {
            if (!it.apiChecked) {
                unverified.add(it)
            }
        }

        // Only offers still lacking apiChecked enter the queue, which lives in the offers field so
        // checkNextOffer can walk it by index.
        if (unverified.isEmpty()) {
            inProgress = false
            resultCallback?.invoke(true)
            resultCallback = null
            return
        }

        this.offers.clear()
        this.offers.addAll(unverified)
        checkOffer(this.offers[0], 0)
    }

    /**
     * Проверяет следующее в очереди специальное предложение
     *
     * @param idx Индекс текущего предложения
     */
    private fun checkNextOffer(idx: Int) {
        // With three queued offers, idx 2 gives next 3, which ends the run and reports true.
        val next = idx + 1
        if (next >= offers.size) {
            inProgress = false
            resultCallback?.invoke(true)
            resultCallback = null
            return
        }
        checkOffer(offers[next], next)
    }

    /**
     * Отправляет запрос для проверки серверной составляющей выбранных специальных предложений
     *
     * @param offers Список предложений для проверки
     */
    private fun sendRemoteCheck(offers: List<SpecialOffer>) {
        // Success and final failure both lead to checkUnverified with the same list; the response
        // body is not read here. One retry on NoInternetException is allowed under key -2.
        val command = CheckOffersReuseCommand(offers)
        val builder = RequestBuilder<SuccessResponse>().apply {
            onError { e ->
                if (e is NoInternetException && !retriedPositions.get(-2)) {
                    retriedPositions.put(-2, true)
                    sendRemoteCheck(offers)
                } else {
                    checkUnverified(offers)
                }
            }
            onSuccess {
                checkUnverified(offers)
            }
        }
        requestExecutor.execute(command, builder)
    }

    /**
     * Проверяет специальное предложение
     *
     * @param offer Специальное предложение
     * @param idx Индекс текущего предложения
     */
    private fun checkOffer(offer: SpecialOffer, idx: Int) {
        // Offers not limited to the birthday pass without a request.
        if (!offer.useOnlyBirthday) {
            offer.apiChecked = true
            offer.onlineOfferError = SpecialOfferError.NONE
            checkNextOffer(idx)
            return
        }

        val userPrefs = UserPreferences
        val client = userPrefs.client
        // A guest or a missing client profile fails birthday offers at once.
        if (userPrefs.isLoggedIn && client != null) {
            val now = CalendarProvider.now()
            // Only day and month are compared, so the year of birth is ignored: a client born 14
            // March 1990 matches today 14 March, while 15 March fails with BIRTHDAY. Both sides
            // use the zero-based Calendar.MONTH, so they line up.
            val currentDay = now.get(Calendar.DAY_OF_MONTH)
            val currentMonth = now.get(Calendar.MONTH)
            val birthday = CalendarUtils.toCalendar(client.dateOfBirth)
            val birthdayDay = birthday.get(Calendar.DAY_OF_MONTH)
            val birthdayMonth = birthday.get(Calendar.MONTH)
            if (offer.useOnlyBirthday && (currentDay != birthdayDay || currentMonth != birthdayMonth)) {
                offer.apiChecked = true
                offer.onlineOfferError = SpecialOfferError.BIRTHDAY
                checkNextOffer(idx)
                return
            }

            // A verdict cached earlier today is reused instead of sending the request again; the
            // cache is keyed on the day of month stored on success.
            if (birthdayCheckedToday && checkedDayOfMonth == currentDay) {
                offer.apiChecked = true
                if (birthdayAllowed) {
                    offer.onlineOfferError = SpecialOfferError.NONE
                } else {
                    offer.onlineOfferError = SpecialOfferError.BIRTHDAY
                }
                checkNextOffer(idx)
                return
            }

            val command = SimpleSuccessCommand()
            val builder = RequestBuilder<SuccessResponse>().apply {
                // On error the offer keeps apiChecked false, so a later checkOffers call picks it
                // up again; the index key allows one retry per queue position.
                onError { e ->
                    if (e is NoInternetException && !retriedPositions.get(idx)) {
                        retriedPositions.put(idx, true)
                        checkOffer(offer, idx)
                    } else {
                        checkNextOffer(idx)
                    }
                }
                onSuccess { r ->
                    offer.apiChecked = true
                    if (!r.isSuccess) {
                        offer.onlineOfferError = SpecialOfferError.BIRTHDAY
                    } else {
                        offer.onlineOfferError = SpecialOfferError.NONE
                    }
                    // Caching the verdict lets the remaining birthday offers in this queue skip
                    // the request.
                    OfferFlags.setBirthdayAllowed(r.isSuccess)
                    OfferFlags.setBirthdayCheckedToday(true)
                    OfferFlags.setCheckedDayOfMonth(currentDay)
                    checkNextOffer(idx)
                }
            }
            requestExecutor.execute(command, builder)
        } else {
            offer.apiChecked = true
            offer.onlineOfferError = SpecialOfferError.BIRTHDAY
            checkNextOffer(idx)
        }
    }

    /**
     * Отменяет всю текущую работу по проверкам
     */
    fun cancel() {
        // Only local state is cleared; requests already sent still call back, but find no result
        // callback to invoke.
        resultCallback = null
        onError = null
        inProgress = false
    }

    /**
     * Companion state is static, so these verdicts are shared by every checker instance in the
     * process.
     */
    companion object OfferFlags {
        private var birthdayAllowed: Boolean = false
        private var checkedDayOfMonth: Int = 0
        private var firstPurchaseChecked: Boolean = false
        private var firstPurchaseAllowed: Boolean = false
        private var birthdayCheckedToday: Boolean = false

        /**
         * Forgets only the birthday verdict; the first-purchase flags survive.
         */
        fun resetFlags() {
            setBirthdayAllowed(false)
            setCheckedDayOfMonth(0)
            setBirthdayCheckedToday(false)
        }

        /** Same as [resetFlags]: the birthday offers are checked again (the client's profile changed). */
        fun check() = resetFlags()

        fun setBirthdayAllowed(birthdayAllowed: Boolean) {
            this.birthdayAllowed = birthdayAllowed
        }

        fun setCheckedDayOfMonth(checkedDayOfMonth: Int) {
            this.checkedDayOfMonth = checkedDayOfMonth
        }

        fun setBirthdayCheckedToday(birthdayCheckedToday: Boolean) {
            this.birthdayCheckedToday = birthdayCheckedToday
        }

        fun setFirstPurchaseAllowed(firstPurchaseAllowed: Boolean) {
            this.firstPurchaseAllowed = firstPurchaseAllowed
        }

        fun setFirstPurchaseChecked(firstPurchaseChecked: Boolean) {
            this.firstPurchaseChecked = firstPurchaseChecked
        }
    }
}
