/*
 * Reads the installed version from the package manager and shows it. It compares that version with
 * the one announced in AppConfig and reveals the upgrade button only when the announced version is
 * newer. The button's listener hands the captured announcement to openUpgrade, which builds the
 * link and starts a viewer.
 */
package com.lantelor.supervpnpayment.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lantelor.supervpnpayment.R;

import unnamed.AppConfig;
import unnamed.StringUtils;
import unnamed.VersionInfo;

/**
 * The app name and installed version. When the server has announced a newer version
 * (AppConfig.getVersionInfo()), an upgrade button opens its link, or the store listing when it has
 * none.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_about);
        setContentView(R.layout.about_activity);
        // These defaults remain if the package lookup fails, so any announced version with a
        // positive code then counts as newer.
        int versionCode = 0;
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView versionText = findViewById(R.id.about_version);
        versionText.setText(getString(R.string.ui_about_version, versionName, versionCode));
        final VersionInfo versionInfo = AppConfig.getInstance(this).getVersionInfo();
        // The comparison is strictly greater. With 12 installed, an announced 13 shows the button,
        // but an announced 12 does not.
        if (versionInfo != null && versionInfo.versionCode > versionCode) {
            Button upgradeButton = findViewById(R.id.about_upgrade);
            upgradeButton.setText(getString(R.string.ui_about_upgrade, versionInfo.versionName));
            upgradeButton.setVisibility(View.VISIBLE);
            // The listener captures the final versionInfo, so a tap uses the announcement read
            // during onCreate.
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUpgrade(versionInfo);
                }
            });
        }
    }

    public void openUpgrade(VersionInfo versionInfo) {
        String link = versionInfo.link;
        // A null or empty link falls back to the store page built from this app's package name.
        if (StringUtils.isEmpty(link)) {
            link = "https://play.google.com/store/apps/details?id=" + getPackageName();
        }
        // startActivity throws ActivityNotFoundException when no installed app can open the link.
        // A toast is shown instead, so the screen stays open.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.can_not_launch_market, Toast.LENGTH_SHORT).show();
        }
    }
}
