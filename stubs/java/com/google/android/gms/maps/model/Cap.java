/*
 * Stand-in for com.google.android.gms.maps.model.Cap (play-services-maps, not served by any
 * registry here): the end style of a polyline.
 */
package com.google.android.gms.maps.model;

public class Cap {
}
