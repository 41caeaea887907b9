/*
 * Stand-in for com.google.android.gms.maps.model.RoundCap (play-services-maps, not served by any
 * registry here): the round end of a polyline.
 */
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
}
