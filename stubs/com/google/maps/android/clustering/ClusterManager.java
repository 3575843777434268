package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the Google Maps utility library's cluster manager. It keeps the items the app
 * adds; the placeholder map draws no markers, so clustering has nothing to render.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener {
    private final List<T> mItems = new ArrayList<>();

    public ClusterManager(Context context, GoogleMap map) {
    }

    public void addItems(Collection<T> items) {
        mItems.addAll(items);
    }

    public void addItem(T item) {
        mItems.add(item);
    }

    public void clearItems() {
        mItems.clear();
    }

    public void cluster() {
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }
}
