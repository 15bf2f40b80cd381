// Stand-in for Google Maps' Marker: a marker added to the stand-in GoogleMap, with its own id.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class Marker
{
    private final String id;
    private final MarkerOptions options;

    public Marker(String id, MarkerOptions options)
    {
        this.id = id;
        this.options = options;
    }

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return options.title;
    }

    public LatLng getPosition()
    {
        return options.position;
    }

    /** The pin's colour (its hue, full saturation and value) with the marker's alpha, for the row showing it. */
    public int getColor()
    {
        float hue = options.icon == null ? 0f : options.icon.hue;
        return Color.HSVToColor((int) (options.alpha * 255), new float[] { hue, 1f, 1f });
    }
}
