// Stand-in for the Google Places SDK (com.google.android.libraries.places), which no registry here serves.
// Google's place search is a server, so the search screen, AutocompleteActivity, asks the
// device's Geocoder instead.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {

    static final String NAME = "name", ADDRESS = "address", LAT = "lat", LNG = "lng";

    /**
     * The place chosen on the search screen, or null when the intent holds none.
     */
    public static Place getPlaceFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(LAT)) {
            return null;
        }
        return new Place(intent.getStringExtra(NAME), intent.getStringExtra(ADDRESS),
                new LatLng(intent.getDoubleExtra(LAT, 0), intent.getDoubleExtra(LNG, 0)));
    }

    public static class IntentBuilder {

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
