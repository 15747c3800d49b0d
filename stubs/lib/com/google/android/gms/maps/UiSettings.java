// Stand-in for Play services maps' UiSettings: the map's gesture and control switches (all on at start).
package com.google.android.gms.maps;

/**
 * The switches are only recorded here; no gestures or controls exist to obey them.
 */
public final class UiSettings {
    private boolean mapToolbar = true;
    private boolean scrollGestures = true;
    private boolean zoomControls = true;
    private boolean zoomGestures = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }
}
