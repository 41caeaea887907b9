/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps, not served by any
 * registry here): a camera move made by CameraUpdateFactory and applied by GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /**
     * The limits here are fixed, while the real map takes its maximum zoom from the map type and
     * the area shown.
     */
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final CameraPosition position;
    private final LatLng latLng;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLng latLng, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.position = position;
        this.latLng = latLng;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The camera after this move, from the current one and the size of the map in pixels.
     * newLatLngZoom keeps bearing and tilt; newLatLngBounds centres the bounds with the largest
     * zoom that fits them (Web Mercator, 256 px tiles) and sets bearing and tilt to 0. Unlike the
     * real map, a map without a size yet doesn't throw: the zoom is then kept.
     */
    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
        if (position != null) {
            return position;
        }
        if (latLng != null) {
            return new CameraPosition(latLng, clamp(zoom), current.tilt, current.bearing);
        }
        int w = (width > 0 ? width : mapWidth) - 2 * padding;
        int h = (height > 0 ? height : mapHeight) - 2 * padding;
        float fit = current.zoom;
        if (w > 0 && h > 0) {
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double latFraction = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
            double lngZoom = Math.log(w / 256.0 / lngFraction) / Math.log(2);
            double latZoom = Math.log(h / 256.0 / latFraction) / Math.log(2);
            fit = (float) Math.min(Math.min(lngZoom, latZoom), MAX_ZOOM);
        }
        return new CameraPosition(bounds.getCenter(), clamp(fit), 0, 0);
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
