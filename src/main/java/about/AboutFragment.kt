/*
 * Shows the about screen with contact details and pickup addresses. On start it requests an
 * AboutResponse with caching enabled, unless a response is already held. It then fills the
 * DeliveryInfoView with the response's data plus the phone, work time and pickup addresses of the
 * current branch and city from LocationPrefs. The view's action listener requests again with
 * useCache false. Pickup addresses reach the view 300 ms after each render through a main-thread
 * Handler, and the latest such post is removed when the view is destroyed.
 */
package about

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.PickupAddress
import com.foodsoul.data.dto.about.About
import com.foodsoul.data.ws.response.AboutResponse
import com.foodsoul.presentation.base.view.toolbar.FSToolbar

import api.request.AboutRequest
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import base.BaseFragment
import databinding.FragmentAboutBinding
import di.AppComponent
import network.RequestBuilder
import network.RequestBuilderImpl
import presentation.delivery.DeliveryInfoView
import ru.foodsoul.c7802.R
import javax.inject.Inject

class AboutFragment : BaseFragment() {

    @Inject
    lateinit var aboutCommand: AboutRequest

    private var aboutView: DeliveryInfoView? = null
    private var binding: FragmentAboutBinding? = null
    /**
     * Throws IllegalStateException when binding is null, so it may only be read between
     * onCreateView and onDestroy.
     */
    private val bindingOrThrow get() = checkNotNull(binding)

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds only the most recently scheduled post; onDestroyView cancels just this one.
     */
    private var pendingRunnable: Runnable? = null

    /**
     * Set only from a successful request, so after a failed load it stays null and the next
     * onStart requests again.
     */
    private var aboutResponse: AboutResponse? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAboutBinding.inflate(inflater, container, false)
        return bindingOrThrow.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

        pendingRunnable?.let { handler.removeCallbacks(it) }

        aboutView = null
    }

    override fun onStart() {
        super.onStart()

        // A held response is redrawn without a network call, e.g. when returning to the fragment
        // after it was stopped.
        if (aboutResponse == null) {
            loadAbout(true)
        } else {
            aboutResponse?.let { showAbout(it.about) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar(view.findViewById<FSToolbar>(R.id.about_toolbar))

        // The inflated root must itself be a DeliveryInfoView, otherwise this cast throws
        // ClassCastException.
        aboutView = view as DeliveryInfoView
        aboutView?.setOnActionListener {
            reloadAbout(false)
        }

        viewLifecycleOwner.lifecycle.addObserver(bindingOrThrow.lifecycleObserver)
    }

    private fun loadAbout(useCache: Boolean) {
        val builder: RequestBuilder<AboutResponse> = RequestBuilderImpl<AboutResponse>().apply {
            attachView(aboutView)
            // The response is stored before rendering, so a later onStart reuses it even if
            // rendering logs a null About.
            onSuccess { setAboutResponse(it); applyAbout(it.about) }
        }
        requestExecutor().execute(aboutCommand, builder, useCache)
    }

    private fun applyAbout(about: About?) {
        showAbout(about)
    }

    private fun showAbout(about: About?) {
        // A missing About is reported to Crashlytics as a non-fatal and the view is left
        // unchanged.
        if (about == null) {
            CrashlyticsManager.logThrowable(IllegalArgumentException("About is null"))
            return
        }

        aboutView?.showContactInfo(about, LocationPrefs.currentBranch?.phone,
            LocationPrefs.currentBranch?.workTime?.daysGlued, LocationPrefs.currentCity?.pickupAddresses)

        schedulePickupAddresses(LocationPrefs.currentCity?.pickupAddresses)

        // The flag is cleared before resetView, so only the first render after it is set resets
        // the view.
        if (SettingsPreferences.isShowSchedule) {
            SettingsPreferences.isShowSchedule = false
            aboutView?.resetView()
        }
    }

    // Pickup addresses are pushed to the view with a short delay
    private fun schedulePickupAddresses(pickupAddresses: List<PickupAddress>?) {
        val runnable = Runnable { pushPickupAddresses(pickupAddresses) }
        pendingRunnable = runnable

        handler.postDelayed(runnable, 300)
    }

    private fun pushPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        aboutView?.showPickupAddresses(pickupAddresses)
    }

    private fun reloadAbout(useCache: Boolean) {
        loadAbout(useCache)
    }

    private fun setAboutResponse(aboutResponse: AboutResponse) {
        this.aboutResponse = aboutResponse
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {
        fun newInstance(): AboutFragment {
            return AboutFragment()
        }
    }
}
