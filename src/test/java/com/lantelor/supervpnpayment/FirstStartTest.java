/*
 * Runs the app under Robolectric against a local ApiServer owned by a Device, which is created
 * fresh in setUp and stopped in tearDown. Each test launches the app and waits with runUntil for a
 * screen state. It then checks the views of the top activity against what the server recorded
 * (requests, users) and what AppConfig saved. The failure tests note the server's port and stop
 * the server before launch. Later they start a new ApiServer on that port and press the screen's
 * retry button.
 */
package com.lantelor.supervpnpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lantelor.supervpnpayment.activity.AutoRegisterActivity;
import com.lantelor.supervpnpayment.activity.MainActivity;

import unnamed.AppConfig;
import unnamed.LocationInfo;
import unnamed.stub.ApiServer;

/**
 * A fresh install registers and opens the main screen with the server's
 * locations; when the server cannot be reached, the register screen and the main screen say so and
 * their retry works once the server is back.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /**
     * False both when the top activity has no such view and when the view is hidden, so a negated
     * check passes in either case.
     */
    private boolean visible(int id) {
        View view = device.top().findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private boolean mainShown() {
        // Needs main_wrapper visible as well, so a MainActivity still showing its loading or retry
        // state does not count.
        return device.top() instanceof MainActivity && visible(R.id.main_wrapper);
    }

    /**
     * Keeps the list order, so comparing against List.of also checks the order; an element that is
     * not a LocationInfo throws ClassCastException.
     */
    private static List<String> ids(List<?> locations) {
        List<String> ids = new ArrayList<>();
        for (Object location : locations) {
            ids.add(((LocationInfo) location).id);
        }
        return ids;
    }

    /** The first call the server received on that path. */
    private static ApiServer.Request first(ApiServer server, String path) {
        // Iterates under the list's own monitor, which keeps out only writers that synchronize on
        // the same list.
        synchronized (server.requests) {
            for (ApiServer.Request request : server.requests) {
                if (request.path.equals(path)) {
                    return request;
                }
            }
        }
        // Fails here with the missing path, instead of returning null and failing later on a
        // dereference.
        throw new AssertionError("no request to " + path);
    }

    /** Brings the stub server back on the port the app was using. */
    private ApiServer restartServer(int port) throws Exception {
        // The same port lets the app, still set to the old address, reach the new server; the key
        // is the app's own api_key string.
        ApiServer server = new ApiServer(port, device.app.getString(R.string.api_key));
        server.start();
        // Later checks through device.server then read the new server's records.
        device.server = server;
        return server;
    }

    @Test
    public void freshInstallRegistersAndShowsServerLocations() throws Exception {
        // Inserted ahead of the server's default entries, which the assertion below shows are us
        // then de; the main screen should select this first one.
        device.server.locations.add(0, new ApiServer.Location("fr", "France", "fr", false));
        device.launch();
        assertTrue(device.runUntil(this::mainShown, 5000));

        // Index 0: registration must be the very first call the server received.
        ApiServer.Request register = device.server.requests.get(0);
        assertEquals("/api/register.json", register.path);
        AppConfig config = AppConfig.getInstance(device.app);
        assertEquals(config.getDeviceId(), register.params.getString("deviceId"));
        // The username saved in AppConfig finds the server's account, and the saved password must
        // match it.
        ApiServer.User user = device.server.users.get(config.user.username);
        assertEquals(user.password, config.user.password);
        ApiServer.Request location = first(device.server, "/api/location.json");
        assertEquals(user.username, location.params.getString("username"));

        // the register screen is gone; the main screen lists the server's locations, first selected
        assertEquals(1, device.stack.size());
        MainActivity main = (MainActivity) device.top();
        assertEquals(List.of("fr", "us", "de"), ids(main.locationList));
        assertEquals("France", device.text(R.id.textCountry));
        assertEquals("fr", config.getCurrentLocation());
    }

    @Test
    public void registerSaysServerUnreachableAndRetries() throws Exception {
        // Read before stopping so restartServer can bring a server back on the same port.
        int port = device.server.getPort();
        device.server.stop();
        device.launch();
        assertTrue(device.runUntil(() -> device.top() instanceof AutoRegisterActivity
                && visible(R.id.api_register_retry), 5000));
        assertEquals(device.app.getString(R.string.api_register_fail), device.text(R.id.api_register_status));
        assertNull(AppConfig.getInstance(device.app).user);

        ApiServer server = restartServer(port);
        device.click(R.id.api_register_retry);
        assertTrue(device.runUntil(this::mainShown, 5000));
        // Exactly one account, so the retry registered once on the new server.
        assertEquals(1, server.users.size());
        assertEquals("United States", device.text(R.id.textCountry));
    }

    @Test
    public void mainScreenShowsRetryWhenLocationsFailAndRetryFetchesAgain() throws Exception {
        // a stored account (registered earlier), no location picked yet
        ApiServer.User user = new ApiServer.User();
        // Only the server gets this object, after the restart; the app's copy is the JSON written
        // to preferences below with the same values.
        user.username = "u-stored";
        user.password = "pw-stored";
        device.app.getSharedPreferences("app", 0).edit()
                .putString("KEY_USER", "{\"username\":\"u-stored\",\"password\":\"pw-stored\"}").commit();
        // Drops the cached AppConfig so the launch reads the preferences just written.
        AppConfig.instance = null;
        int port = device.server.getPort();
        device.server.stop();

        device.launch();
        // With a saved user the register screen is skipped, and the failed location fetch leaves
        // only the retry view showing.
        assertTrue(device.runUntil(() -> device.top() instanceof MainActivity && visible(R.id.retry_wrapper), 5000));
        assertTrue(!visible(R.id.main_wrapper) && !visible(R.id.loading_wrapper));

        ApiServer server = restartServer(port);
        // Added after the restart, because the new server starts without this account and the
        // location call must match it.
        server.users.put(user.username, user);
        device.click(R.id.btnRetry);
        assertTrue(device.runUntil(this::mainShown, 5000));
        assertTrue(!visible(R.id.retry_wrapper));
        // The retry sends the stored password rather than registering anew.
        assertEquals("pw-stored", first(server, "/api/location.json").params.getString("password"));
        assertEquals(List.of("us", "de"), ids(((MainActivity) device.top()).locationList));
        assertEquals("United States", device.text(R.id.textCountry));
    }
}
