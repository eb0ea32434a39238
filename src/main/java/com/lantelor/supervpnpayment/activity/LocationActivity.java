/*
 * Loads the location list once in onCreate and resolves which entry counts as selected. The
 * adapter draws its rows from that same list. A tap stores both the id and the name of the chosen
 * entry, then closes the screen. Because the adapter and the click handler share one list, a row's
 * position is its index in locations.
 */
package com.lantelor.supervpnpayment.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantelor.supervpnpayment.R;

import java.util.List;

import unnamed.AppConfig;
import unnamed.FlagDrawableUtils;
import unnamed.LocationInfo;

/**
 * Lists the stored locations (name and flag) with the saved one marked. A tap saves the location
 * as the current one, its id for MainActivity.getDefaultLocation and its name under
 * KEY_CURRENT_LOCATION_NAME for restoreSelectedLocation, and returns RESULT_OK.
 */
public class LocationActivity extends AppCompatActivity {
    public AppConfig appStorage;
    public List<LocationInfo> locations;
    /**
     * The id whose radio button is checked. It stays null only when the list is empty.
     */
    public String currentLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ui_location_title);
        setContentView(R.layout.location_activity);
        this.appStorage = AppConfig.getInstance(this);
        this.locations = this.appStorage.getLocations();
        // The saved id if it is still listed, otherwise the first entry, as getDefaultLocation.
        String savedId = this.appStorage.getCurrentLocation();
        // The loop does not stop early, and it only assigns on a match. For example, with a saved
        // id "jp" and a list of "us" and "de", nothing matches and the fallback below picks "us".
        for (LocationInfo location : this.locations) {
            if (savedId != null && savedId.equals(location.id)) {
                this.currentLocation = savedId;
            }
        }
        // With no locations at all, this stays null and no row is checked.
        if (this.currentLocation == null && !this.locations.isEmpty()) {
            this.currentLocation = this.locations.get(0).id;
        }
        ListView list = findViewById(android.R.id.list);
        list.setAdapter(new LocationAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes locations directly, because the adapter is backed by the
                // same list.
                selectLocation(locations.get(position));
            }
        });
    }

    public void selectLocation(LocationInfo location) {
        this.appStorage.setCurrentLocation(location.id);
        // The name is written straight into the shared preferences with apply, so the write
        // finishes asynchronously after the screen closes.
        this.appStorage.prefs.edit().putString("KEY_CURRENT_LOCATION_NAME", location.name).apply();
        // Only a tap sets RESULT_OK. Leaving with Back gives the caller the default
        // RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Rows are recycled, so every call sets the flag, the name and the check state again. Without
     * this, a reused row would keep the previous location's values.
     */
    public class LocationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public Object getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, matching the index used by the click handler.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.location_row, parent, false);
            }
            LocationInfo location = locations.get(position);
            ((ImageView) row.findViewById(R.id.location_row_flag)).setImageDrawable(FlagDrawableUtils.getFlag(location.flag));
            ((TextView) row.findViewById(R.id.location_row_name)).setText(location.name);
            ((RadioButton) row.findViewById(R.id.location_row_selected)).setChecked(currentLocation != null && currentLocation.equals(location.id));
            return row;
        }
    }
}
