/*
 * Stand-in for Google Maps' UiSettings: which of the map's own controls show.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls = true, mapToolbar = true, compass = true, myLocationButton = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
