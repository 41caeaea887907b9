/*
 * Stand-in for com.google.android.gms.maps.model.Circle (play-services-maps, not served by any
 * registry here): a circle kept in the list of its GoogleMap, which remove() leaves.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> owner;
    private final LatLng center;
    private final double radius;

    /**
     * Keeps only centre and radius; the real Circle keeps its colours too.
     */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        owner.remove(this);
    }
}
