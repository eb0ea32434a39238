/*
 * Keeps the smart-route switch and the chosen package set in AppConfig, and saves every change as
 * it happens. loadApps builds two parallel lists, packages and labels, in label order. The list's
 * check marks are seeded from allowedApps by index, and each tap edits that set and saves it. The
 * result is set to OK up front, so any way of leaving reports it.
 */
package com.lantelor.supervpnpayment.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.lantelor.supervpnpayment.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppConfig;

/**
 * Smart route: with the switch on, only the checked apps use the VPN (CharonVpnService and the
 * sing-box thread read the same switch and app set from AppConfig). The list holds the installed
 * apps that have a launcher entry, this app left out. Every change is saved at once; leaving
 * returns RESULT_OK (request 108).
 */
public class SmartRouteActivity extends AppCompatActivity {
    public AppConfig appStorage;
    /**
     * packages and labels are parallel: index i of both, and list position i, describe the same
     * app.
     */
    public final List<String> packages = new ArrayList<>();
    public final List<String> labels = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_smart_route);
        setContentView(R.layout.smart_route_activity);
        this.appStorage = AppConfig.getInstance(this);
        SwitchCompat smartSwitch = findViewById(R.id.smart_route_switch);
        // The switch starts from the stored value, and each toggle is written back immediately.
        smartSwitch.setChecked(this.appStorage.isSmartRouteEnabled());
        smartSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appStorage.setSmartRouteEnabled(isChecked);
            }
        });
        loadApps();
        final ListView list = findViewById(R.id.smart_route_app_list);
        // The adapter shows labels, so a list position maps to packages at the same index.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, this.labels));
        for (int i = 0; i < this.packages.size(); i++) {
            // Only installed apps are checked here. Packages in allowedApps that are no longer
            // listed stay in the set untouched.
            list.setItemChecked(i, this.appStorage.allowedApps.contains(this.packages.get(i)));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packageName = packages.get(position);
                // The check state is read after the tap, so the set follows whatever the row now
                // shows.
                if (list.isItemChecked(position)) {
                    appStorage.allowedApps.add(packageName);
                } else {
                    appStorage.allowedApps.remove(packageName);
                }
                // Called after every single change, so nothing is lost if the screen is closed
                // abruptly.
                appStorage.saveBypassApps();
            }
        });
        // Set in onCreate, so leaving by any route returns RESULT_OK.
        setResult(RESULT_OK);
    }

    /** Fills packages and labels, sorted by label. */
    public void loadApps() {
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final List<String[]> apps = new ArrayList<>();
        // An app with several launcher activities appears several times in this query. The
        // contains check keeps only its first entry, and this app's own package is skipped.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(getPackageName()) || this.packages.contains(packageName)) {
                continue;
            }
            this.packages.add(packageName);
            // Each entry pairs a label with its package so that sorting keeps the two together.
            apps.add(new String[]{String.valueOf(info.loadLabel(pm)), packageName});
        }
        // Sorting ignores case, so "apple" and "Zoom" order as a, then Z.
        Collections.sort(apps, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[0].compareToIgnoreCase(b[0]);
            }
        });
        // packages was filled only to drop duplicates. It is refilled in sorted order here so that
        // it lines up with labels.
        this.packages.clear();
        for (String[] app : apps) {
            this.labels.add(app[0]);
            this.packages.add(app[1]);
        }
    }
}
