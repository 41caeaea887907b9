/*
 * Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps, not served by any
 * registry here). The plain map view has no built-in buttons or gestures, so these settings
 * change nothing.
 */
package com.google.android.gms.maps;

/**
 * This stub has no getters, unlike the real class.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
