package com.lantelor.supervpnpayment.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.lantelor.supervpnpayment.R;

import unnamed.AppConfig;

/**
 * The connection settings read by CharonVpnService: KEY_TCP_MODE_ENABLE (ask the server for TCP
 * gateways only) and KEY_PROXY_GMS_ENABLE (Google service packages go through the VPN too).
 * Leaving returns RESULT_OK (request 105), and MainActivity reloads the locations.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_setting);
        setContentView(R.layout.settings_activity);
        SharedPreferences prefs = AppConfig.getInstance(this).prefs;
        bindSwitch((SwitchCompat) findViewById(R.id.settings_tcp_switch), prefs, "KEY_TCP_MODE_ENABLE");
        bindSwitch((SwitchCompat) findViewById(R.id.settings_proxy_gms_switch), prefs, "KEY_PROXY_GMS_ENABLE");
        setResult(RESULT_OK);
    }

    public static void bindSwitch(SwitchCompat view, final SharedPreferences prefs, final String key) {
        view.setChecked(prefs.getBoolean(key, false));
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
