// Stand-in for the Google Maps SDK (the renderer, Google Play services, is absent here): markers, camera and listeners live in memory.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps markers and the camera in memory. A camera update takes effect at once; the move and idle
 * listeners hear of it afterwards on the main looper. Call it on the main thread.
 */
public class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    /** The view size assumed until the map view has been laid out. */
    private static final int DEFAULT_WIDTH = 1080;
    private static final int DEFAULT_HEIGHT = 1920;

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** In the order added, so among equal zIndex a later marker lies on top. */
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int pendingMoves;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** Stand-in only (the real map has no such list): the markers on the map, oldest first. */
    public final List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Shapes are kept by nobody and drawn by nothing. */
    public final Circle addCircle(CircleOptions options) {
        return new Circle();
    }

    public final Polygon addPolygon(PolygonOptions options) {
        return new Polygon();
    }

    public final Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    public final GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return new GroundOverlay();
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    /** A snapshot for the current camera and view size, safe to read on any thread. */
    public final Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public final void moveCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** No animation: the camera is at its end at once; callback.onFinish follows on the main looper. */
    public final void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        CameraPosition next = update.apply(camera, width(), height(), density());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        pendingMoves++;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraMoveListener != null) {
                    cameraMoveListener.onCameraMove();
                }
                if (callback != null) {
                    callback.onFinish();
                }
                // Moves queued back to back end in one idle, as a real camera stops once.
                if (--pendingMoves == 0 && cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    // Nothing here shows an info window on screen, drags a marker or hits a shape, so these
    // listeners would never be called and are not kept.

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public final void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public final void setOnCircleClickListener(OnCircleClickListener listener) {
    }

    public final void setOnPolygonClickListener(OnPolygonClickListener listener) {
    }

    public final void setOnPolylineClickListener(OnPolylineClickListener listener) {
    }

    public final void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) {
    }

    /**
     * A tap at view px (x, y). The topmost visible marker within 24 dp of it gets the click; if no
     * listener takes it, the camera centres on the marker and its info window opens (when it has a
     * title), as on a real map. A tap on no marker closes info windows and goes to the map click
     * listener.
     */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        double radius = 24 * density();
        Marker hit = null;
        for (Marker marker : markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            if (marker.isVisible() && Math.hypot(p.x - x, p.y - y) <= radius
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
                animateCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
                if (hit.getTitle() != null) {
                    hit.showInfoWindow();
                }
            }
            return;
        }
        for (Marker marker : new ArrayList<>(markers)) {
            marker.hideInfoWindow();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : DEFAULT_WIDTH;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnGroundOverlayClickListener {
        void onGroundOverlayClick(GroundOverlay groundOverlay);
    }
}
