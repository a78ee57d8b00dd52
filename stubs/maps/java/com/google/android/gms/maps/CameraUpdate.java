// Stand-in for the Google Maps SDK (the renderer, Google Play services, is absent here): markers, camera and listeners live in memory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** One of: a whole camera position, a new target (with a zoom, or NaN to keep it), or bounds to fit. */
public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, from current, on a view of width x height px. */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (position != null) {
            return position;
        }
        if (target != null) {
            return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom, current.tilt, current.bearing);
        }
        double west = Projection.mercatorX(bounds.southwest.longitude);
        double east = Projection.mercatorX(bounds.northeast.longitude);
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        double spanX = east >= west ? east - west : east + 1 - west;
        double worldAtZoom0 = 256.0 * density;
        double scale = Math.min(Math.max(width - 2 * padding, 1) / (spanX * worldAtZoom0),
                Math.max(height - 2 * padding, 1) / ((south - north) * worldAtZoom0));
        // A single point gives an infinite zoom, which GoogleMap caps at its maximum.
        float fitZoom = (float) (Math.log(scale) / Math.log(2));
        LatLng centre = new LatLng(Projection.latitudeAt((north + south) / 2), (west + spanX / 2) * 360 - 180);
        return new CameraPosition(centre, fitZoom, 0, 0);
    }
}
