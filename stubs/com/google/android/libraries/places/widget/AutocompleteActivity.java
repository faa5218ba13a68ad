// Stand-in for the Google Places SDK (com.google.android.libraries.places), which no registry here
// serves: a search screen where the user types a place, the device's Geocoder looks it up, and the
// chosen match goes back to the caller with RESULT_OK.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteActivity extends Activity {

    EditText query;
    Button search;
    TextView message;
    ListView results;
    List<Address> matches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setHint("Search a place");
        search = new Button(this);
        search.setText("Search");
        message = new TextView(this);
        results = new ListView(this);
        layout.addView(query);
        layout.addView(search);
        layout.addView(message);
        layout.addView(results);
        setContentView(layout);

        // The lookup runs only on this button, while the SDK's screen shows predictions as the
        // user types.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(query.getText().toString().trim());
            }
        });
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Address address = matches.get(position);
                Intent data = new Intent()
                        .putExtra(Autocomplete.NAME, getName(address))
                        .putExtra(Autocomplete.ADDRESS, getLine(address))
                        .putExtra(Autocomplete.LAT, address.getLatitude())
                        .putExtra(Autocomplete.LNG, address.getLongitude());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void search(String text) {
        matches.clear();
        try {
            List<Address> found = new Geocoder(this).getFromLocationName(text, 5);
            if (found != null) {
                for (Address address : found) {
                    if (address.hasLatitude() && address.hasLongitude()) {
                        matches.add(address);
                    }
                }
            }
            message.setText(matches.isEmpty() ? "No place found for \u201c" + text + "\u201d" : "");
        } catch (IOException e) {
            message.setText("The search failed: " + e.getMessage());
        }
        List<String> lines = new ArrayList<>();
        for (Address address : matches) {
            lines.add(getLine(address));
        }
        results.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    private static String getLine(Address address) {
        return address.getAddressLine(0) != null ? address.getAddressLine(0) : getName(address);
    }

    private static String getName(Address address) {
        if (address.getFeatureName() != null) {
            return address.getFeatureName();
        }
        return address.getLocality() != null ? address.getLocality() : address.getAddressLine(0);
    }
}
