// Stand-in for the Google Maps SDK (the renderer, Google Play services, is absent here): markers, camera and listeners live in memory.
package com.google.android.gms.maps.model;

/** Never drawn; it only remembers whether it is visible. remove() hides it for good. */
abstract class Shape {
    private boolean visible = true;
    private boolean removed;

    public void remove() {
        removed = true;
    }

    public boolean isVisible() {
        return visible && !removed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
