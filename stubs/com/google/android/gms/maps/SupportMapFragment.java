package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps fragment (see GoogleMap). Its view is a plain placeholder holding
 * the controls bar (view id 1) and, beside it, the my-location button (view id 2), which moves the
 * camera to the last GPS fix once my-location is enabled.
 */
public class SupportMapFragment extends Fragment {
    private static final int CONTROLS_ID = 1;
    private static final int MY_LOCATION_BUTTON_ID = 2;

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.rgb(0xDC, 0xE8, 0xD2));
        mMap = new GoogleMap(root);

        LinearLayout controls = new LinearLayout(context);
        View controlsBar = new View(context);
        controlsBar.setId(CONTROLS_ID);
        controls.addView(controlsBar);
        Button myLocation = new Button(context);
        myLocation.setId(MY_LOCATION_BUTTON_ID);
        myLocation.setText("◎");
        myLocation.setOnClickListener(v -> moveToMyLocation(context));
        controls.addView(myLocation);
        root.addView(controls);
        return root;
    }

    @SuppressWarnings("MissingPermission")
    private void moveToMyLocation(Context context) {
        if (!mMap.isMyLocationEnabled() || !mMap.getUiSettings().mMyLocationButtonEnabled) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    mMap.getCameraPosition().zoom));
        }
    }

    /**
     * Calls back on the main thread once the view is made, as the map becomes ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mMap));
    }
}
