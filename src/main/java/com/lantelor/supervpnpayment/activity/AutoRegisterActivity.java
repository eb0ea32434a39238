/*
 * Sends one registration request at a time. The Retry button is hidden while a request runs and
 * shown again only after a failed reply. On success, onResponse saves the returned config, hands
 * over to MainActivity and finishes. The destroyed flag keeps a reply that arrives after the
 * screen has closed from touching its views.
 */
package com.lantelor.supervpnpayment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantelor.supervpnpayment.R;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.AppInfoUtils;
import unnamed.RegisterConfig;
import unnamed.ResponseCallback;
import unnamed.StringUtils;

/**
 * First start: MainActivity opens this screen while no account is stored. It registers the device
 * (/api/register.json), stores the account and the server settings, then opens MainActivity and
 * closes. If the server cannot be reached or refuses, it shows why and a Retry button.
 */
public class AutoRegisterActivity extends AppCompatActivity implements ResponseCallback {
    public AppConfig appStorage;
    public TextView statusText;
    public Button retryButton;
    /**
     * Set in onDestroy and checked first in onResponse, because the asynchronous reply can arrive
     * after the activity is gone.
     */
    public boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_register_activity);
        this.appStorage = AppConfig.getInstance(this);
        this.statusText = findViewById(R.id.api_register_status);
        this.retryButton = findViewById(R.id.api_register_retry);
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry rebuilds the whole request from current values rather than resending the
                // old one.
                register();
            }
        });
        register();
    }

    /**
     * Also runs once from onCreate, so opening the screen starts registration without a tap.
     */
    public void register() {
        this.statusText.setText(R.string.api_register_running);
        // Hiding Retry while the request is in flight prevents a second request being started
        // before the first one is answered.
        this.retryButton.setVisibility(View.GONE);
        ApiRequest request = new ApiRequest();
        request.baseUrl = this.appStorage.getApiUrl();
        request.path = "/api/register.json";
        request.addParam("platform", "a");
        request.addParam("channel", AppInfoUtils.getChannel(this));
        request.addParam("alias", AppInfoUtils.getAlias(this));
        request.addParam("appVersionCode", String.valueOf(StringUtils.getVersionCode(this)));
        request.addParam("deviceId", this.appStorage.getDeviceId());
        request.addParam("package", getPackageName());
        request.addParam("sign", AppInfoUtils.getSign(this));
        request.addParam("localGeo", AppInfoUtils.getLocalGeo(this));
        ApiClient.postAsync(request, this);
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (this.destroyed) {
            return;
        }
        // Any other data type, or none, yields null here and is handled as a failure.
        RegisterConfig config = response.data instanceof RegisterConfig ? (RegisterConfig) response.data : null;
        // Success also requires a user in the config. A successful reply without one falls through
        // to the error text and Retry.
        if (response.isSuccess() && config != null && config.user != null) {
            this.appStorage.saveServerConfig(config);
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes this screen from the back stack, so Back from MainActivity does
            // not return here.
            finish();
            return;
        }
        String message = response.getMessage();
        // An empty server message falls back to the generic failure text.
        if (message.length() > 0) {
            this.statusText.setText(message);
        } else {
            this.statusText.setText(R.string.api_register_fail);
        }
        this.retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }
}
