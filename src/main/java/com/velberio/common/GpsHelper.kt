package com.velberio.common

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.location.LocationManager

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient

/**
 * Turns GPS on: reports at once when it is on, else asks the location settings client, which may
 * show the system dialog (its answer comes to the activity with request code RequestCodes.GPS).
 */
class GpsHelper(
    private val context: Context,
    private val resources: Resources,
    private val settingsClient: SettingsClient,
    private val locationManager: LocationManager
) {
    private val locationSettingsRequest = LocationSettingsRequest.Builder()
        .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
        .setAlwaysShow(true)
        .build()

    fun turnGpsOn(activity: Activity, listener: OnGpsListener) {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            listener.gpsStatus(true)
            return
        }
        settingsClient.checkLocationSettings(locationSettingsRequest)
            .addOnSuccessListener(activity) { listener.gpsStatus(true) }
            .addOnFailureListener(activity) { e ->
                try {
                    (e as ResolvableApiException).startResolutionForResult(activity, RequestCodes.GPS)
                } catch (_: Exception) {
                    listener.gpsStatus(false)
                }
            }
    }
}
