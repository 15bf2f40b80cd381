// Stand-in for Google Maps' SupportMapFragment: a support-v4 Fragment (the map layout's
// <fragment>) holding a stand-in GoogleMap; its view is a scrolling list of the map's markers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SupportMapFragment extends Fragment
{
    private final GoogleMap map = new GoogleMap();

    /**
     * Never null here, unlike Google Maps before the view is ready.
     */
    public GoogleMap getMap()
    {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ScrollView scroll = new ScrollView(getActivity());
        LinearLayout rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        map.attach(rows);
        return scroll;
    }
}
