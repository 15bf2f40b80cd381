// Stand-in for Google Maps' GoogleMap (a renderer and a Play service, not rebuilt here): it keeps
// the map type, padding, camera and markers it is given, and lists the markers as rows of its
// fragment's view; tapping a row is that marker's info-window click.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnInfoWindowClickListener
    {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final int[] padding = new int[4];
    private int mapType = MAP_TYPE_NORMAL;
    private CameraUpdate camera;
    private OnInfoWindowClickListener infoWindowClickListener;
    private LinearLayout rows;

    public int getMapType()
    {
        return mapType;
    }

    public void setMapType(int type)
    {
        mapType = type;
    }

    public void setPadding(int left, int top, int right, int bottom)
    {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        if (rows != null)
            rows.setPadding(left, top, right, bottom);
    }

    /**
     * Only stored; Google Maps moves the camera at once, while nothing here reads it back.
     */
    public void moveCamera(CameraUpdate update)
    {
        camera = update;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
    {
        infoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker("m" + markers.size(), options);
        markers.add(marker);
        addRow(marker);
        return marker;
    }

    /** The markers in the order they were added (for tests). */
    public List<Marker> getMarkers()
    {
        return markers;
    }

    /** Called by SupportMapFragment with the layout its view lists the markers in. */
    void attach(LinearLayout rows)
    {
        this.rows = rows;
        rows.setPadding(padding[0], padding[1], padding[2], padding[3]);
        for (Marker marker : markers)
            addRow(marker);
    }

    private void addRow(final Marker marker)
    {
        if (rows == null)
            return;
        TextView row = new TextView(rows.getContext());
        row.setText(marker.getTitle());
        row.setPadding(16, 16, 16, 16);
        row.setBackgroundColor(marker.getColor());
        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (infoWindowClickListener != null)
                    infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        rows.addView(row);
    }
}
