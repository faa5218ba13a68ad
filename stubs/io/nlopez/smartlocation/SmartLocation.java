// Stand-in for the SmartLocation library (io.nlopez.smartlocation), which no registry here serves:
// a location request that a provider answers from the device's LocationManager.
package io.nlopez.smartlocation;

import android.content.Context;

import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

public class SmartLocation {

    private final Context context;
    private final boolean logging;

    private SmartLocation(Context context, boolean logging) {
        this.context = context;
        this.logging = logging;
    }

    public static SmartLocation with(Context context) {
        return new Builder(context).build();
    }

    /**
     * The library's no-argument location() defaults to a provider that falls back from Google Play
     * Services, whereas this stub always uses a provider that reads only the device's
     * LocationManager.
     */
    public LocationControl location() {
        return location(new LocationGooglePlayServicesProvider());
    }

    public LocationControl location(LocationGooglePlayServicesProvider provider) {
        return new LocationControl(provider);
    }

    public static class Builder {
        private final Context context;
        private boolean logging = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder logging(boolean logging) {
            this.logging = logging;
            return this;
        }

        public SmartLocation build() {
            return new SmartLocation(context, logging);
        }
    }

    public class LocationControl {
        private final LocationGooglePlayServicesProvider provider;
        private LocationParams params = new LocationParams.Builder().setAccuracy(LocationAccuracy.MEDIUM).build();
        private boolean oneFix = false;

        LocationControl(LocationGooglePlayServicesProvider provider) {
            this.provider = provider;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public void start(OnLocationUpdatedListener listener) {
            provider.start(context, params, oneFix, logging, listener);
        }
    }
}
