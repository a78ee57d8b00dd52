// Stand-in for the Google Maps SDK (the renderer, Google Play services, is absent here): markers, camera and listeners live in memory.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** Shows a MapView; each getMapAsync callback gets its GoogleMap on the main looper. */
public class SupportMapFragment extends Fragment {
    /** Callbacks asked for before the view exists; they are handed on when it is created. */
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        for (OnMapReadyCallback callback : pending) {
            view.getMapAsync(callback);
        }
        pending.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        View view = getView();
        if (view instanceof MapView) {
            ((MapView) view).getMapAsync(callback);
        } else {
            pending.add(callback);
        }
    }
}
