/*
 * Stand-in for Google Maps' MapFragment (a renderer that can't run here). It shows the stand-in
 * map's view; getMap() gives null while Google Play services is missing from the device.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(inflater.getContext());
        }
        return map.view;
    }

    public GoogleMap getMap() {
        if (map == null || GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity())
                != GooglePlayServicesUtil.SUCCESS) {
            return null;
        }
        return map;
    }
}
