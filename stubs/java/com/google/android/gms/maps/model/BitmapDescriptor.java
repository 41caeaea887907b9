/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps, not served
 * by any registry here): the image of a marker, made by BitmapDescriptorFactory.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
