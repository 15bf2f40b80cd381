// Stand-in for Google Maps' MarkerOptions: what a marker is built from.
package com.google.android.gms.maps.model;

/**
 * Keeps only four settings; Google Maps' MarkerOptions also has snippet, anchor and more.
 */
public class MarkerOptions
{
    String title;
    LatLng position;
    float alpha = 1f;
    BitmapDescriptor icon;

    public MarkerOptions title(String title)
    {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position)
    {
        this.position = position;
        return this;
    }

    public MarkerOptions alpha(float alpha)
    {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        this.icon = icon;
        return this;
    }
}
