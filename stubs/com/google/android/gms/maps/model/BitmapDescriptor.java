// Stand-in for Google Maps' BitmapDescriptor: here only the hue of a default pin.
package com.google.android.gms.maps.model;

public class BitmapDescriptor
{
    final float hue;

    BitmapDescriptor(float hue)
    {
        this.hue = hue;
    }
}
