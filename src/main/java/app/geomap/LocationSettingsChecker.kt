/*
 * When the GPS provider is off, asks the Google Play services settings client whether
 * high-accuracy location can run. Where the user can fix it, it opens the system dialog that turns
 * location on. The Context must be an Activity, because listeners and the dialog are bound to it
 * and it receives the result with requestCode.
 */
package app.geomap

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import android.util.Log
import android.widget.Toast
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient

class LocationSettingsChecker(private val context: Context) {
    private val settingsClient: SettingsClient = LocationServices.getSettingsClient(context)
    private val locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Settings are checked against this high-accuracy request.
     */
    private val locationRequest: LocationRequest = LocationRequest.create().apply {
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        interval = 10000   // Через какое время телефон будет снова запрашивать данные
        fastestInterval =  2000 // Минимальный интервал между обновлениями данных
    }

    /**
     * Passed to startResolutionForResult; the Activity's onActivityResult receives it along with
     * the user's choice.
     */
    private val requestCode = 1001

    // The dialog to turn location on is always shown
    private val settingsRequest = LocationSettingsRequest.Builder()
        .addLocationRequest(locationRequest)
        .setAlwaysShow(true)
        .build()

    fun checkLocationSettings() {
        // With the GPS provider already on, no check is made and no dialog appears.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(context as Activity) {
                    // Настройки геолокации адекватны
                }
                .addOnFailureListener(context as Activity) { exception ->
                    when ((exception as ApiException).statusCode) {
                        // Only these two status codes are handled, and any other failure does
                        // nothing. RESOLUTION_REQUIRED means the user can turn location on from a
                        // system dialog.
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                            try {
                                val resolvableApiException = exception as ResolvableApiException
                                resolvableApiException.startResolutionForResult(context, requestCode)
                            } catch (sendIntentException: IntentSender.SendIntentException) {
                                // If the dialog cannot be launched, the failure is only logged.
                                Log.i(ContentValues.TAG, "PendingIntent unable to execute request.")
                            }
                        }
                        // No dialog can help here, so a long toast tells the user to change
                        // location in the system settings.
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            val errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings."
                            Log.e(ContentValues.TAG, errorMessage)
                            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                        }
                    }
                }
        }
    }
}
