/*
 * Stand-in for the GPS helper of the com.anees4ever.googlemap library, which no reachable
 * registry serves. Only the members the app calls, handing the work to the platform's
 * LocationManager and permission API.
 */
package com.anees4ever.googlemap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class GPS {
    private final LocationManager mLocationManager;
    private long mMinimumTime = 0;
    private float mMinimumDistance = 0;
    private LocationListener mListener;

    public GPS(Activity activity) {
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Whether fine location is granted. When it isn't and request is true, asks for it; the
     * answer comes back through the activity's onRequestPermissionsResult.
     */
    public static boolean allowed(Activity activity, boolean request) {
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted && request) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        return granted;
    }

    public GPS setMinimumTime(long minimumTime) {
        mMinimumTime = minimumTime;
        return this;
    }

    public GPS setMinimumDistance(float minimumDistance) {
        mMinimumDistance = minimumDistance;
        return this;
    }

    public GPS setListener(LocationListener listener) {
        mListener = listener;
        return this;
    }

    @SuppressLint("MissingPermission")
    public void listen() {
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mMinimumTime, mMinimumDistance, mListener);
    }

    public void stop() {
        mLocationManager.removeUpdates(mListener);
    }

    /** Distance in metres. */
    public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }
}
