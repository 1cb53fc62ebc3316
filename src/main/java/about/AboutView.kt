/*
 * Shows the chain's contact card from an About object: a picture that is hidden when empty, the
 * name and description, phone, e-mail and site as tappable links, a weekday schedule, pickup
 * addresses and social buttons. All of the child views are found by id in the inflated layout, so
 * they are first touched in onFinishInflate. Pulling to refresh only calls the listener given to
 * setOnActionListener. onConfirm and onCancel then drive the loading indicators. Every show method
 * rewrites its views, so the same view can be filled again after a reload.
 */
package about

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.android.ext.bindChildView
import app.android.ext.getAccentColor
import app.android.ext.openUrl
import app.android.ext.router
import app.android.ext.sendEmail
import app.android.ext.setVisibleOrGone
import app.navigation.Screens
import com.foodsoul.data.dto.PickupAddress
import com.foodsoul.data.dto.about.About
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.delivery.WorkTime
import com.foodsoul.presentation.base.view.WebImageView
import presentation.delivery.DeliveryInfoView
import ru.foodsoul.c7802.R
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * The "about" screen (root of fragment_about): the chain's picture and description, phone, e-mail, site, work
 * hours by weekday, pickup points and social networks, and a link to the further pages. Pull-to-refresh reloads.
 */
class AboutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), DeliveryInfoView {

    private val refreshLayout by bindChildView<SwipeRefreshLayout>(R.id.about_refresh)
    private val scrollView by bindChildView<ScrollView>(R.id.about_scroll)
    private val progressView by bindChildView<View>(R.id.about_progress)
    private val imageView by bindChildView<WebImageView>(R.id.about_image)
    private val nameView by bindChildView<TextView>(R.id.about_name)
    private val descriptionView by bindChildView<TextView>(R.id.about_description)
    private val phoneView by bindChildView<TextView>(R.id.about_phone)
    private val emailView by bindChildView<TextView>(R.id.about_email)
    private val siteView by bindChildView<TextView>(R.id.about_site)
    private val scheduleView by bindChildView<TextView>(R.id.about_schedule)
    private val pickupTitleView by bindChildView<TextView>(R.id.about_pickup_title)
    private val pickupView by bindChildView<TextView>(R.id.about_pickup_addresses)
    private val socialsView by bindChildView<LinearLayout>(R.id.about_socials)
    private val moreButton by bindChildView<Button>(R.id.about_more)

    /**
     * Tints the refresh spinner with the accent colour and makes the "more" button open the
     * additional screen through the router.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        refreshLayout.setColorSchemeColors(context.getAccentColor())
        moreButton.setOnClickListener { router().navigateTo(Screens.additional(), false) }
    }

    /**
     * The spinner keeps turning after the pull until onCancel sets isRefreshing back to false.
     */
    override fun setOnActionListener(listener: () -> Unit) {
        refreshLayout.setOnRefreshListener { listener() }
    }

    /**
     * The phone number and the days are passed apart from About. Days given by the caller take the
     * place of About's own work time.
     */
    override fun showContactInfo(about: About, phone: String?, days: List<TimePeriod>?, pickupAddresses: List<PickupAddress>?) {
        // The view is hidden for a null or empty URL, but loadImage is still called with that
        // value.
        imageView.setVisibleOrGone(!about.image.isNullOrEmpty())
        imageView.loadImage(about.image, true, ImageView.ScaleType.CENTER_CROP)
        nameView.text = about.name
        descriptionView.text = about.description
        // A tap opens the dialer on a tel: URI. It does not place the call.
        showLink(phoneView, phone) { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it"))) }
        showLink(emailView, about.email) { context.sendEmail(it, null, null) }
        showLink(siteView, about.site) { context.openUrl(it, false) }
        // Days from the caller win. Otherwise they come from about.workTime through
        // WorkTime.of(...).daysGlued. If both are null, the schedule text is set to null and the
        // view shows nothing.
        val hours = days ?: about.workTime?.days?.let { WorkTime.of(it).daysGlued }
        scheduleView.text = hours?.let { schedule(it) }
        showPickupAddresses(pickupAddresses)
        showSocials(about)
    }

    /**
     * Joins the address lines one per row. A null or empty list, or a single entry whose address
     * is empty, gives "" and hides both the title and the list.
     */
    override fun showPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        val text = pickupAddresses.orEmpty().joinToString("\n") { it.address }
        pickupTitleView.setVisibleOrGone(text.isNotEmpty())
        pickupView.setVisibleOrGone(text.isNotEmpty())
        pickupView.text = text
    }

    override fun resetView() {
        scrollView.scrollTo(0, 0)
    }

    /**
     * During a pull the swipe spinner is already showing, so the centre progress stays hidden to
     * avoid two indicators.
     */
    override fun onConfirm() {
        if (!refreshLayout.isRefreshing) progressView.visibility = VISIBLE
    }

    /**
     * Ends both ways of loading. It is safe to call when neither indicator is showing.
     */
    override fun onCancel() {
        refreshLayout.isRefreshing = false
        progressView.visibility = GONE
    }

    /**
     * The link is hidden when the value is null or empty. The click listener is still replaced,
     * and it passes on only a non-null value.
     */
    private fun showLink(view: TextView, value: String?, open: (String) -> Unit) {
        view.setVisibleOrGone(!value.isNullOrEmpty())
        view.text = value
        view.setOnClickListener { value?.let(open) }
    }

    /** One line a weekday, Monday first: its hours or "day off". */
    private fun schedule(days: List<TimePeriod>): String {
        // DateFormatSymbols.weekdays is indexed by the Calendar constants (SUNDAY is 1), and the
        // names come from the default locale. For example, position 0 maps through WEEK to
        // Calendar.MONDAY and so to the Monday name. A list of 9 periods is cut to 7 lines, while
        // a list of 3 gives only Monday to Wednesday. A period marked as a day off shows the
        // about_day_off string; any other period shows its toString().
        val names = DateFormatSymbols.getInstance().weekdays
        return days.take(WEEK.size).mapIndexed { index, period ->
            val hours = if (period.isDayOff) context.getString(R.string.about_day_off) else period.toString()
            "${names[WEEK[index]]}: $hours"
        }.joinToString("\n")
    }

    /**
     * Old buttons are removed first, so calling this again does not stack them. The networks
     * appear in the order vk, fb, instagram, ok. An entry with a null or empty URL is filtered
     * out, so url is non-null in the click handler.
     */
    private fun showSocials(about: About) {
        socialsView.removeAllViews()
        val social = about.socialNetwork
        listOf(
            R.string.about_social_vk to social?.vk,
            R.string.about_social_facebook to social?.fb,
            R.string.about_social_instagram to social?.instagram,
            R.string.about_social_ok to social?.ok,
        ).filter { !it.second.isNullOrEmpty() }.forEach { (title, url) ->
            socialsView.addView(Button(context).apply {
                setText(title)
                setOnClickListener { context.openUrl(url!!, false) }
            })
        }
    }

    /**
     * Calendar weekday constants in the order they are shown, Monday first. Its size also caps the
     * schedule at seven lines.
     */
    private companion object {
        val WEEK = intArrayOf(
            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY
        )
    }
}
