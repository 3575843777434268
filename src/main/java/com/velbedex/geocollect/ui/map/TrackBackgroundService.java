package com.velbedex.geocollect.ui.map;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;

/**
 * Started and bound by MapPresenter. While tracking, it listens to the GPS provider and hands each
 * fix to the map presenter.
 */
public class TrackBackgroundService extends Service {
    private static final long MIN_TIME_MS = 1000;

    private final IBinder mBinder = new LocationServiceBinder();

    private final LocationListener mLocationListener =
            location -> ServiceProvider.mapPresenter.onReceiveLocation(location);

    private LocationManager mLocationManager;

    public class LocationServiceBinder extends Binder {
        public TrackBackgroundService getService() {
            return TrackBackgroundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * MapPresenter asks for the location permission through Dexter before it calls this.
     */
    @SuppressLint("MissingPermission")
    public void startTracking() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0, mLocationListener);
    }

    public void stopTracking() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }
}
