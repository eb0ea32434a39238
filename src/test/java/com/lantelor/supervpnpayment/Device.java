package com.lantelor.supervpnpayment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVpnService;

import com.lantelor.supervpnpayment.activity.ui.BtnConnectSuper;

import unnamed.stub.ApiServer;

/**
 * The device's part under Robolectric, for the start and the tests: it starts the app's own
 * activities and services as the system would, hands results back, and runs the main looper in
 * simulated time while the app's threads talk to the stub API server. Intents for other apps
 * (share sheet, store, browser, sign-in hub) are kept in {@link #outside}.
 */
public class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ShadowApplication shadowApp = shadowOf(app);
    public final Map<Class<?>, Service> services = new HashMap<>();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> outside = new ArrayList<>();
    public ApiServer server;
    private final java.util.Set<Activity> started = new java.util.HashSet<>();

    /** Starts the stub API server on 127.0.0.1 and points the app's API address setting at it. */
    public Device() throws Exception {
        server = new ApiServer(0, app.getString(R.string.api_key));
        server.start();
        app.getSharedPreferences("app", 0).edit().putString("KEY_API_URL", server.getUrl()).commit();
        // The user has given VPN consent on this device.
        ShadowVpnService.setPrepareResult(null);
        com.lantelor.supervpnpayment.activity.ExApplication.bannerAdState = null;
        // bindService(BIND_AUTO_CREATE) creates the state service on first bind
        serviceFor(com.lantelor.supervpnpayment.logic.VpnStateService.class);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Launches the app from the launcher, as a tap on its icon does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        run(500);
        return top();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && started.contains(top())) stack.get(stack.size() - 1).pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            // as on a device, an activity that finishes in onCreate is not started
            controller.create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
                started.add(controller.get());
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the device for the given milliseconds, in steps of 50 ms; the looper's clock and the
     * wall clock (which the app reads through Calendar) move together.
     */
    public void run(long millis) {
        for (long t = 0; t <= millis; t += 50) {
            step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        step();
    }

    /** Runs until the condition holds or the simulated time is over; says whether it held. */
    public boolean runUntil(BooleanSupplier condition, long maxMillis) {
        for (long t = 0; t < maxMillis; t += 50) {
            if (condition.getAsBoolean()) return true;
            run(50);
        }
        return condition.getAsBoolean();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null) {
            startService(service);
        }
        ShadowActivity.IntentForResult next;
        while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            shadowApp.getNextStartedActivity();
            ComponentName component = next.intent.getComponent();
            if (component != null && component.getClassName().startsWith(app.getPackageName())) {
                start(next.intent);
            } else {
                outside.add(next.intent);
            }
        }
        // a finished activity hands its result to the one below it, which comes back to the front
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) continue;
            ActivityController<? extends Activity> controller = stack.remove(i);
            if (started.remove(activity)) controller.pause().stop();
            controller.destroy();
            if (i > 0 && i == stack.size()) {
                ActivityController<? extends Activity> below = stack.get(i - 1);
                below.restart();
                shadowOf(below.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
                below.resume();
            }
        }
    }

    private void startService(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            Service service = serviceFor(cls);
            service.onStartCommand(intent, 0, 1);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The running instance of one of the app's services, created on first use and bindable. */
    @SuppressWarnings("unchecked")
    public Service serviceFor(Class<?> cls) {
        Service service = services.get(cls);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) cls).create().get();
            services.put(cls, service);
            IBinder binder = service.onBind(new Intent(app, cls));
            shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, cls), binder);
        }
        return service;
    }

    public String text(int id) {
        View view = top().findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    public void click(int id) {
        View view = top().findViewById(id);
        if (view instanceof BtnConnectSuper) view = ((BtnConnectSuper) view).button;
        view.performClick();
        run(100);
    }

    public void stop() {
        server.stop();
    }
}
