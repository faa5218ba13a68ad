/*
 * A Robolectric shadow that swaps Geocoder's methods for lookups in the static ADDRESSES list,
 * which tests fill and clear.
 */
package com.prilevia.prayerminder;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for the tests and the start: it knows the places put in ADDRESSES, for
 * every Geocoder the app makes.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    public static final List<Address> ADDRESSES = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        // Reporting the geocoder as present lets code that checks isPresent go on to the lookups.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Coordinates are ignored and the first maxResults entries come back in a new list; with
        // three stored and maxResults 1, only the first is returned.
        return new ArrayList<>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : ADDRESSES) {
            // An address with no first line matches only an empty name.
            String line = address.getAddressLine(0) == null ? "" : address.getAddressLine(0);
            // The match is a case-insensitive substring test on the first line, and no more
            // addresses are added once maxResults is reached.
            if (found.size() < maxResults && line.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                found.add(address);
            }
        }
        return found;
    }
}
