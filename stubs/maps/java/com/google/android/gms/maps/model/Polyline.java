// Stand-in for the Google Maps SDK (the renderer, Google Play services, is absent here): markers, camera and listeners live in memory.
package com.google.android.gms.maps.model;

public final class Polyline extends Shape {
}
