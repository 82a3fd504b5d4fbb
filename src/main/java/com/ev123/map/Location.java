package com.ev123.map;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * One location client whose fixes go to the given listener.
 */
public class Location {

    private final LocationClient mClient;

    public Location(Context context, BDLocationListener listener) {
        mClient = new LocationClient(context.getApplicationContext());
        mClient.registerLocationListener(listener);
    }

    public void startLocationClient() {
        if (!mClient.isStarted()) {
            mClient.start();
        }
    }

    public void stopLocationClient() {
        if (mClient.isStarted()) {
            mClient.stop();
        }
    }
}
