/*
 * Shows confirmation dialogs that, once the user picks a button, hand a phone number or map
 * coordinates to another app through ACTION_VIEW intents. Each method only builds a dialog, and
 * the intent starts from inside a button callback, so nothing leaves the app until the user
 * confirms. Phone launches report CallEvents.onPhoneCall after starting the activity. Map launches
 * catch a missing handler and show a toast, while phone launches let ActivityNotFoundException
 * propagate out of the callback.
 */
package app.geo

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.android.ext.ResourceUtils
import app.android.ext.showAlertDialog
import app.android.ext.showDialog
import dialog.addButton
import dialog.addCancelButton
import dialog.addOkButton
import events.CallEvents
import ru.foodsoul.c7802.R

object NavigationHelper {

    @Throws(ActivityNotFoundException::class)
    fun callPhone(context: Context, phone: String) {
        // The message puts the localized label on the first line and the raw number on the second.
        showAlertDialog(context, "${ResourceUtils.getString(R.string.navigation_call)}\n$phone") {
            addOkButton {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("tel:$phone")
                }
                context.startActivity(intent)
                // Runs only after startActivity returns, so a launch that throws does not record a
                // call.
                CallEvents.onPhoneCall()
            }
            addCancelButton { }
        }
    }

    @Throws(ActivityNotFoundException::class)
    fun showPickupPoint(context: Context, routeTitle: String, address: String, latitude: Double?, longitude: Double?, phone: String?) {
        // A route needs both coordinates, so a null in either hides the route button and the
        // address line.
        val showRoute = latitude != null && longitude != null
        val showPhone = phone != null

        // With neither a route nor a phone, no dialog is shown, so a point with only an address
        // shows nothing.
        if (showRoute || showPhone) {
            val routeMsg = if (showRoute) "${ResourceUtils.getString(R.string.address_title_short)}: $address\n" else ""
            val phoneMsg = if (showPhone) "${ResourceUtils.getString(R.string.personal_info_mobile)}: $phone" else ""
            // With both parts present, the address line ends in a newline and the phone line
            // follows it. With only a phone, the message is just the phone line.
            val message = routeMsg + phoneMsg

            context.showDialog(ResourceUtils.getString(R.string.pickup_point_title), message) {
                if (showRoute) {
                    addButton(ResourceUtils.getString(R.string.about_map_build_route)) {
                        // The geo URI centres on the point and, through q, places a pin labelled
                        // with routeTitle, e.g. geo:55.7,37.6?q=55.7,37.6(Shop).
                        val url = "geo:$latitude,$longitude?q=$latitude,$longitude(${routeTitle})"
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        try {
                            context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(context, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                if (showPhone) {
                    addButton(ResourceUtils.getString(R.string.general_call)) {
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse("tel:$phone")
                        }
                        context.startActivity(intent)
                        CallEvents.onPhoneCall()
                    }
                }
                addCancelButton { }
            }
        }
    }

    @Throws(ActivityNotFoundException::class)
    fun showRoute(context: Context, routeTitle: String, address: String, latitude: Double, longitude: Double) {
        showAlertDialog(context, "${ResourceUtils.getString(R.string.navigation_route)}\n$address") {
            addButton(ResourceUtils.getString(R.string.general_yes)) {
                val url = "geo:$latitude,$longitude?q=$latitude,$longitude(${routeTitle})"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
                }
            }
            // The no button has an empty action.
            addButton(ResourceUtils.getString(R.string.general_no)) { }
        }
    }
}
