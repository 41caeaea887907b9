/*
 * Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps, not served by any
 * registry here): a line kept in the list of its GoogleMap, which remove() leaves.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    private List<LatLng> points;

    /**
     * Copies only the points; the real Polyline also keeps width, colour, geodesic and caps.
     */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void remove() {
        owner.remove(this);
    }
}
