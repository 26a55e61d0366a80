/*
 * Shows a car's parked coordinates and opens them in a maps app. Both coordinates come from the
 * CarDataModel extra when both are known, otherwise both come from the saved preferences. isKnown
 * decides the fallback and also whether the maps button works. With known values the text shows
 * them and the button fires a geo: view intent; otherwise a fixed message shows and the button
 * stays disabled.
 */
package com.elsatec.maximus.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elsatec.maximus.R;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.models.CarDataModel;
import com.elsatec.maximus.util.CONSTANTS;

/**
 * Shows where the car was left: the coordinates of the car passed as "carData", else the last
 * location Main saved. "0.00" and "0" mean unknown.
 */
public class CarParkLocation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_park_location);
        CCXApplication.setStatusNavigationBar(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Car Park Location");
        ((Toolbar) findViewById(R.id.Toolbar_Top)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CarDataModel car = getIntent().getParcelableExtra("carData");
        String lat = car != null ? car.getLat() : null;
        String lon = car != null ? car.getLon() : null;
        // Both coordinates are replaced together, so a known latitude from the car is never paired
        // with a saved longitude. A missing extra gives null, which counts as unknown.
        if (!isKnown(lat) || !isKnown(lon)) {
            lat = CCXApplication.sharedPref.readValue(CONSTANTS.SHARE_PREF_LATTITUDE, "0");
            lon = CCXApplication.sharedPref.readValue(CONSTANTS.SHARE_PREF_LONGITUDE, "0");
        }
        TextView tvLocation = findViewById(R.id.tv_park_location);
        Button btnOpenMaps = findViewById(R.id.btn_open_maps);
        if (isKnown(lat) && isKnown(lon)) {
            // For lat 12.5 and lon 77.6 this builds geo:12.5,77.6?q=12.5,77.6. The q part asks the
            // maps app to mark that point rather than only centre on it.
            final Uri place = Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon);
            tvLocation.setText("Your car is parked at " + lat + ", " + lon);
            btnOpenMaps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, place));
                }
            });
        } else {
            tvLocation.setText("Car park location is not known yet.");
            btnOpenMaps.setEnabled(false);
        }
    }

    /**
     * Null and the exact strings "0.00" and "0" mean no location; "0" is also the preference
     * default used above.
     */
    private boolean isKnown(String coordinate) {
        return coordinate != null && !coordinate.equals("0.00") && !coordinate.equals("0");
    }
}
