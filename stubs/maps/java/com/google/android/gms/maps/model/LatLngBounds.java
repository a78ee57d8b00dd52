// Stand-in for the Google Maps SDK (the renderer, Google Play services, is absent here): markers, camera and listeners live in memory.
package com.google.android.gms.maps.model;

/** A lat/lng rectangle; when southwest.longitude > northeast.longitude it crosses the 180th meridian. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southwest " + southwest + " lies north of northeast " + northeast);
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(LatLng point) {
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && spansLongitude(point.longitude);
    }

    /** The smallest bounds holding these and point: widened on whichever side adds fewer degrees. */
    public LatLngBounds including(LatLng point) {
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (!spansLongitude(point.longitude)) {
            if (degreesEastward(point.longitude, west) < degreesEastward(east, point.longitude)) {
                west = point.longitude;
            } else {
                east = point.longitude;
            }
        }
        return new LatLngBounds(new LatLng(Math.min(southwest.latitude, point.latitude), west),
                new LatLng(Math.max(northeast.latitude, point.latitude), east));
    }

    public LatLng getCenter() {
        double west = southwest.longitude;
        double east = northeast.longitude;
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                west <= east ? (west + east) / 2 : (west + east + 360) / 2);
    }

    private boolean spansLongitude(double longitude) {
        double west = southwest.longitude;
        double east = northeast.longitude;
        return west <= east ? longitude >= west && longitude <= east : longitude >= west || longitude <= east;
    }

    private static double degreesEastward(double from, double to) {
        return ((to - from) % 360 + 360) % 360;
    }

    /**
     * No equals or hashCode is defined in this stub, so two bounds with the same corners compare
     * unequal, unlike the Maps SDK class, which compares them by their southwest and northeast
     * corners.
     */
    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    public static final class Builder {
        private LatLngBounds bounds;

        public Builder include(LatLng point) {
            bounds = bounds == null ? new LatLngBounds(point, point) : bounds.including(point);
            return this;
        }

        public LatLngBounds build() {
            if (bounds == null) {
                throw new IllegalStateException("include at least one point before build()");
            }
            return bounds;
        }
    }
}
