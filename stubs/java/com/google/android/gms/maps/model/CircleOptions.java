/*
 * Stand-in for com.google.android.gms.maps.model.CircleOptions (play-services-maps, not served by
 * any registry here): centre, radius in metres and colours of a circle.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {

    private LatLng center;
    private double radius;
    /**
     * The colours and stroke width are stored but, unlike the real class, have no getters, so
     * nothing reads them back.
     */
    private int fillColor;
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10f;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
