package com.lantelor.supervpnpayment.activity;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.BannerAdState;

public class ExApplication extends Application {

    public static Context appContext;
    public static WifiManager wifiManager;
    public static BannerAdState bannerAdState;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // API replies reach their callbacks on the main thread.
        ApiClient.handler = new Handler(Looper.getMainLooper());
        // the settings store also sets the API body key and the DNS fallback address
        AppConfig.getInstance(this);
    }
}
