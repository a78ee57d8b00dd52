// Stand-in for the Google Maps SDK (the renderer, Google Play services, is absent here): markers, camera and listeners live in memory.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Spherical Mercator for one camera and view size, fixed when made. The world is 256 dp wide at
 * zoom 0 and doubles per zoom level; the camera target sits at the view's centre. Bearing and tilt
 * are ignored.
 */
public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    /** The world's width in px at the camera zoom. */
    private final double worldPx;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldPx = 256.0 * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = mercatorX(location.longitude) - mercatorX(camera.target.longitude);
        dx -= Math.floor(dx + 0.5); // the nearest copy of the world
        double dy = mercatorY(location.latitude) - mercatorY(camera.target.latitude);
        return new Point((int) Math.round(width / 2.0 + dx * worldPx), (int) Math.round(height / 2.0 + dy * worldPx));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = mercatorX(camera.target.longitude) + (point.x - width / 2.0) / worldPx;
        double y = mercatorY(camera.target.latitude) + (point.y - height / 2.0) / worldPx;
        return new LatLng(latitudeAt(y), x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng topLeft = fromScreenLocation(new Point(0, 0));
        LatLng bottomRight = fromScreenLocation(new Point(width, height));
        boolean wholeWorldWide = width >= worldPx;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(bottomRight.latitude, wholeWorldWide ? -180 : topLeft.longitude),
                new LatLng(topLeft.latitude, wholeWorldWide ? 180 : bottomRight.longitude)));
    }

    /** 0 at 180 W to 1 at 180 E. */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** 0 at the top of the map (about 85 N) to 1 at the bottom. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeAt(double mercatorY) {
        double y = Math.max(0, Math.min(1, mercatorY));
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }
}
