/*
 * Checks for a fine location grant and asks for fine and coarse location in one request.
 */
package com.velberio.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * The location permission: checked, and asked for with request code RequestCodes.LOCATION.
 */
object LocationUtils {
    /**
     * Both permissions are requested together, so the system shows a single prompt.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Only the fine permission is tested, so a grant of coarse location alone returns false.
     */
    fun isHasPermissions(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun requestPermission(activity: Activity) {
        ActivityCompat.requestPermissions(activity, permissions, RequestCodes.LOCATION)
    }
}
