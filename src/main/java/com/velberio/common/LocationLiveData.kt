/*
 * Feeds observers with GPS fixes only while it has at least one active observer. onActive seeds
 * the last known fix and registers this object as the listener, onLocationChanged pushes each fix,
 * and onInactive unregisters.
 */
package com.velberio.common

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager

import androidx.lifecycle.LiveData

/**
 * The device's GPS fixes while observed: the last known one first, then each new one.
 */
@SuppressLint("MissingPermission")
class LocationLiveData(context: Context) : LiveData<Location?>(), LocationListener {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    override fun onActive() {
        // A null last-known fix is skipped, so observers keep the value they already had.
        locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { value = it }
        // Zero minimum time and distance ask for every fix the provider reports.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this)
    }

    override fun onInactive() {
        // Without this, updates would keep arriving after the last observer went inactive.
        locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        value = location
    }
}
