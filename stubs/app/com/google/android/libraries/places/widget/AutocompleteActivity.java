/*
 * Stand-in for Google Places' search screen: a text field and a search button; the addresses that
 * Android's Geocoder finds for the text are listed, and the one tapped is returned as the place
 * (RESULT_OK), or RESULT_ERROR with a status when the lookup fails.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private LinearLayout results;
    private Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(this);
        Button search = new Button(this);
        search.setText(android.R.string.search_go);
        results = new LinearLayout(this);
        results.setOrientation(LinearLayout.VERTICAL);
        root.addView(query);
        root.addView(search);
        root.addView(results);
        setContentView(root);
        search.setOnClickListener(v -> find(query.getText().toString()));
    }

    private void find(String text) {
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(text, 5, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    runOnUiThread(() -> show(addresses));
                }

                @Override
                public void onError(String message) {
                    runOnUiThread(() -> fail(message));
                }
            });
        } else {
            try {
                show(geocoder.getFromLocationName(text, 5));
            } catch (IOException e) {
                fail(e.getMessage());
            }
        }
    }

    private void show(List<Address> addresses) {
        results.removeAllViews();
        for (Address address : addresses) {
            TextView row = new TextView(this);
            String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
            row.setText(line);
            row.setPadding(0, 24, 0, 24);
            row.setOnClickListener(v -> {
                // The id is the coordinates joined by a comma, not a Places place id as the Places
                // library returns.
                setResult(RESULT_OK, new Intent()
                        .putExtra(Autocomplete.EXTRA_ID, address.getLatitude() + "," + address.getLongitude())
                        .putExtra(Autocomplete.EXTRA_NAME, address.getFeatureName() != null ? address.getFeatureName() : line)
                        .putExtra(Autocomplete.EXTRA_ADDRESS, line)
                        .putExtra(Autocomplete.EXTRA_LAT, address.getLatitude())
                        .putExtra(Autocomplete.EXTRA_LNG, address.getLongitude()));
                finish();
            });
            results.addView(row);
        }
    }

    private void fail(String message) {
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, message));
        finish();
    }
}
