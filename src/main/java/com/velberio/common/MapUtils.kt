/*
 * Places flat, centered map markers whose icons are drawn from vector drawables, and turns a
 * center and radius into rectangular bounds. Both marker helpers draw their icon through
 * getBitmapFromVectorDrawable and differ only in drawable and z-index. Because of that, the user
 * marker draws above place markers where they overlap.
 */
package com.velberio.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil
import com.velberio.R
import kotlin.math.sqrt

const val PLACES_MARKER_ELEVATION = 2f
const val USER_MARKER_ELEVATION = 3f

/**
 * Throws if addMarker returns null, because of the non-null assertion.
 */
fun addUserLocMarkerOnMap(map: GoogleMap, latLng: LatLng, context: Context): Marker = map.addMarker(
        MarkerOptions()
                .zIndex(USER_MARKER_ELEVATION)
                .position(LatLng(latLng.latitude, latLng.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(
                        context,
                        R.drawable.ic_my_loc)))
                .flat(true)
                .anchor(0.5f, 0.5f)
)!!

fun getBitmapFromVectorDrawable(context: Context, drawableId: Int): Bitmap {
    val drawable = ContextCompat.getDrawable(context, drawableId)
    // Sized from the drawable's intrinsic dimensions; a missing drawable fails here on the
    // non-null assertion.
    val bitmap = Bitmap.createBitmap(
            drawable!!.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    // Without these bounds the drawable keeps empty bounds and nothing would be drawn onto the
    // bitmap.
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

fun addPlaceMarkerOnMap(map: GoogleMap, latLng: LatLng, context: Context): Marker = map.addMarker(
        MarkerOptions()
                .zIndex(PLACES_MARKER_ELEVATION)
                .position(LatLng(latLng.latitude, latLng.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(
                        context,
                        R.drawable.ic_apartment_pin)))
                .flat(true)
                .anchor(0.5f, 0.5f)
)!!

fun toBounds(center: LatLng, radiusInMeters: Double): LatLngBounds {
    // A square's corner lies r·√2 from its center, so 1000 m gives about 1414 m. Offsetting that
    // far at headings 225° (southwest) and 45° (northeast) gives corners whose box encloses the
    // whole circle.
    val distanceFromCenterToCorner: Double = radiusInMeters * sqrt(2.0)
    val southwestCorner: LatLng = SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 225.0)
    val northeastCorner: LatLng = SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 45.0)
    return LatLngBounds(southwestCorner, northeastCorner)
}
