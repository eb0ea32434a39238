/*
 * Starts the app under Robolectric against the stub API server and prints what the user would see
 * at each stage, using Device for launching, tapping and advancing simulated time. System
 * properties decide the steps: they set the server's ad flags before launch, pick a location from
 * the location list, and tap Connect. The test prints the main screen's fields after each stage,
 * then lists the paths the server received and renders the top window to a PNG. Device owns the
 * server, so stop() comes last, after the screenshot.
 */
package com.lantelor.supervpnpayment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the stub API server on 127.0.0.1, then MainActivity from the launcher
 * intent as a device runs it; prints what the screen shows and saves target/screen.png.
 * -Dconnect=true taps Connect; -Dlocation=ID picks that location first; -Dads=true has the server
 * turn the app-open, interstitial and banner ads on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // The constructor starts the server and writes its URL into the app's preferences, so it
        // has to run before launch().
        Device device = new Device();
        System.out.println("stub API server: " + device.server.getUrl());
        // Set before launch so the server already holds these flags when the app asks;
        // Boolean.getBoolean is true only when the property "ads" equals "true" (ignoring case),
        // and false when it is absent.
        for (String flag : new String[] {"connectAd", "splashAd", "bannerAd2"}) {
            device.server.settings.put(flag, Boolean.getBoolean("ads"));
        }
        device.launch();
        // Each 50 ms step also sleeps on the wall clock, so 6000 ms gives the app's background
        // requests real time to finish.
        device.run(6000);
        print(device, "started");
        // An empty default means no location is picked.
        String location = System.getProperty("location", "");
        if (!location.isEmpty()) {
            device.click(R.id.selectLocation);
            device.run(500);
            Activity list = device.top();
            android.widget.ListView view = list.findViewById(android.R.id.list);
            // Every adapter item whose id equals the property is clicked at its own position,
            // which is also passed as the row id; a missing list just skips the loop.
            for (int i = 0; view != null && i < view.getCount(); i++) {
                if (location.equals(((unnamed.LocationInfo) view.getItemAtPosition(i)).id)) {
                    view.performItemClick(view.getChildAt(i), i, i);
                }
            }
            device.run(1000);
            print(device, "location picked");
        }
        if (Boolean.getBoolean("connect")) {
            device.click(R.id.btnConnectCommon);
            // The longer wait leaves time for the acquire request and the connection attempt to
            // settle before printing.
            device.run(15000);
            print(device, "after Connect");
        }
        StringBuilder paths = new StringBuilder();
        // Records the path of every request in the server's list order, giving a line such as "
        // /api/location.json /api/acquire.json".
        for (unnamed.stub.ApiServer.Request request : device.server.requests) {
            paths.append(' ').append(request.path);
        }
        System.out.println("API calls:" + paths);
        screenshot(device.top());
        device.stop();
    }

    static void print(Device device, String when) {
        Activity top = device.top();
        System.out.println("== screen " + when + ": " + top.getClass().getSimpleName());
        // Only a screen with the status view prints its fields; any other top activity prints just
        // its class name.
        if (top.findViewById(R.id.textStatus) != null) {
            System.out.println("status:   " + device.text(R.id.textStatus));
            System.out.println("location: " + device.text(R.id.textCountry));
            System.out.println("button:   " + ((com.lantelor.supervpnpayment.activity.ui.BtnConnectSuper)
                    top.findViewById(R.id.btnConnectCommon)).button.getText());
            System.out.println("vip:      " + device.text(R.id.vipStatusTxt) + " " + device.text(R.id.vipTimerTxt));
            // True when the ad container holds at least one child view.
            System.out.println("banner:   " + (((android.view.ViewGroup) top.findViewById(R.id.ad_wrapper)).getChildCount() > 0));
        }
    }

    /**
     * Draws the whole decor view into a bitmap of its laid-out size; a zero size, a missing target
     * directory or any other failure is caught and printed, so the run still ends and the server
     * still stops.
     */
    static void screenshot(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screenshot: " + out.getPath());
        } catch (Throwable e) {
            System.out.println("no screenshot: " + e);
        }
    }
}
