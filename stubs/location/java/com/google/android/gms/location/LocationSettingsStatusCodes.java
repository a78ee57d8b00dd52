// Stand-in for the location settings client of Google Play services (absent here): the check reads the system LocationManager.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;

    private LocationSettingsStatusCodes() {
    }
}
