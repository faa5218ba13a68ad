// Stand-in for the SmartLocation library (io.nlopez.smartlocation), which no registry here serves:
// the fix comes from the device's LocationManager, on the main thread.
package io.nlopez.smartlocation.location.providers;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.location.LocationManagerCompat;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

public class LocationGooglePlayServicesProvider implements LocationListener {

    private static final String TAG = "SmartLocation";

    private LocationManager locationManager;
    private OnLocationUpdatedListener listener;
    private boolean oneFix, logging, checkLocationSettings;

    /**
     * With the check on, a request made while location is off is answered as soon as the user
     * comes back from the location settings with it on.
     */
    public void setCheckLocationSettings(boolean checkLocationSettings) {
        this.checkLocationSettings = checkLocationSettings;
    }

    /**
     * Listens on every provider that meets the accuracy, whether it is on yet or not; with oneFix
     * the first fix ends the request.
     */
    public void start(Context context, LocationParams params, boolean oneFix, boolean logging, OnLocationUpdatedListener listener) {
        this.listener = listener;
        this.oneFix = oneFix;
        this.logging = logging;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(params.getAccuracy() == LocationAccuracy.HIGH ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
        for (String provider : locationManager.getProviders(criteria, false)) {
            locationManager.requestLocationUpdates(provider, params.getInterval(), params.getDistance(), this, Looper.getMainLooper());
        }
    }

    /**
     * Ends the request: no fix reaches the listener after this.
     */
    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        listener = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!checkLocationSettings || listener == null || !LocationManagerCompat.isLocationEnabled(locationManager)) {
            return;
        }
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        if (newest != null) {
            onLocationChanged(newest);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        OnLocationUpdatedListener current = listener;
        if (current == null) {
            return;
        }
        if (oneFix) {
            locationManager.removeUpdates(this);
            listener = null;
        }
        if (logging) {
            Log.d(TAG, "Fix from " + location.getProvider() + ": " + location.getLatitude() + ", " + location.getLongitude());
        }
        current.onLocationUpdated(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
