/* Stand-in for the Baidu location SDK (not served by a registry): hands on to Android's LocationManager
 * (GPS and network providers, updates on the main looper) and passes each fix to its listeners. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static final String TAG = "LocationClient";
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation fix = new BDLocation(location);
            for (BDLocationListener l : listeners) {
                l.onReceiveLocation(fix);
            }
        }
    };
    private boolean started;

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void start() {
        if (started || manager == null) {
            return;
        }
        try {
            List<String> all = manager.getAllProviders();
            for (String provider : PROVIDERS) {
                if (all.contains(provider) && manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, 1000L, 0f, updates, Looper.getMainLooper());
                    started = true;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission", e);
        }
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        try {
            manager.removeUpdates(updates);
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission", e);
        }
    }

    public synchronized boolean isStarted() {
        return started;
    }
}
