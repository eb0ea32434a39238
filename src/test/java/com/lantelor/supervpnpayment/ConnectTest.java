package com.lantelor.supervpnpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.activity.ui.BtnConnectSuper;
import com.lantelor.supervpnpayment.logic.VpnStateService;

import unnamed.AppLogger;
import unnamed.UserInfo;
import unnamed.stub.ApiServer;

/**
 * Connect and disconnect through the app's own start: the launcher intent, a tap on the
 * connect button, the stub API server's gateways on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private Device device;
    private MainActivity main;
    private final List<Socket> accepted = new ArrayList<>();
    private ServerSocket listener;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() throws Exception {
        device.stop();
        if (listener != null) {
            listener.close();
        }
    }

    private void launch() {
        device.launch();
        main = (MainActivity) device.top();
        assertTrue(device.runUntil(() -> !main.locationList.isEmpty(), 5000));
        assertEquals(str(R.string.vpn_idle), device.text(R.id.textStatus));
    }

    private String str(int id) {
        return device.app.getString(id);
    }

    private String button() {
        return ((BtnConnectSuper) main.findViewById(R.id.btnConnectCommon)).button.getText().toString();
    }

    private boolean showing(int status, int button) {
        return str(status).equals(device.text(R.id.textStatus)) && str(button).equals(button());
    }

    private boolean disabled() {
        return main.vpnService.getState() == VpnStateService.State.DISABLED;
    }

    private void tapConnect() {
        device.click(R.id.btnConnectCommon);
    }

    /** The status reports that reached the server, each as "kind/errorCode/failedType/isDisconnect". */
    private List<String> reports() {
        List<String> reports = new ArrayList<>();
        synchronized (device.server.requests) {
            for (ApiServer.Request request : device.server.requests) {
                JSONObject p = request.params;
                if (request.path.equals("/api/connectionLog.json")) {
                    reports.add(p.optString("kind") + "/" + p.optString("errorCode") + "/" + p.optString("failedType")
                            + "/" + p.optString("isDisconnect"));
                }
            }
        }
        return reports;
    }

    private int acquires() {
        int count = 0;
        synchronized (device.server.requests) {
            for (ApiServer.Request request : device.server.requests) {
                if (request.path.equals("/api/acquire.json")) count++;
            }
        }
        return count;
    }

    /** A TCP gateway on this machine: it accepts and keeps each connection. */
    private ApiServer.Gateway tcpGateway() throws Exception {
        listener = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = listener.accept();
                    synchronized (accepted) {
                        accepted.add(socket);
                    }
                }
            } catch (Exception ignore) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        return new ApiServer.Gateway(2, "127.0.0.1", listener.getLocalPort());
    }

    private static int closedPort() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    /** Connecting through a sing-box gateway, the status report, and the free user's auto-disconnect. */
    @Test
    public void singBoxGatewayConnectsReportsAndAutoDisconnects() throws Exception {
        device.server.freeAutoDisconnectSeconds = 4;
        launch();
        tapConnect();
        assertTrue(device.runUntil(() -> showing(R.string.vpn_connected, R.string.btn_disconnect), 8000));
        // the device dozes: sing-box is paused
        shadowOf(device.app.getSystemService(PowerManager.class)).setIsDeviceIdleMode(true);
        device.app.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        device.run(50);
        assertTrue(AppLogger.buffer.entries.contains("pause..."));
        assertTrue(device.runUntil(() -> reports().contains("0/0//"), 4000));
        assertTrue(device.runUntil(() -> showing(R.string.vpn_idle, R.string.btn_connect), 3000));
        assertEquals(str(R.string.vpn_disconnect_msg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Connecting and disconnecting with a TCP gateway: the sing-box gateway before it does not answer its check, so
     * the service falls back to the TCP gateway; Disconnect closes the connection.
     */
    @Test
    public void fallsBackToTcpGatewayAndDisconnects() throws Exception {
        device.server.gateways.get(0).url = "http://127.0.0.1:" + closedPort() + "/ping";
        device.server.gateways.add(tcpGateway());
        launch();
        tapConnect();
        assertTrue(device.runUntil(() -> showing(R.string.vpn_connected, R.string.btn_disconnect), 8000));
        assertEquals(1, accepted.size());
        device.click(R.id.btnConnectCommon);
        assertTrue(device.runUntil(() -> showing(R.string.vpn_idle, R.string.btn_connect), 3000));
        assertTrue(disabled());
        accepted.get(0).setSoTimeout(2000);
        assertEquals(-1, accepted.get(0).getInputStream().read());
        // the sing-box gateway's failure went out as not final
        assertTrue(device.runUntil(() -> reports().contains("1/4/4/false"), 4000));
    }

    /**
     * The API's refusals: -15 shows the VIP dialog, -11 only its message, -13 signs the
     * Google account out; each clears its error. Any other code leaves the error state showing.
     */
    @Test
    public void acquireRefusals() throws Exception {
        launch();
        device.server.acquireStatus = -15;
        tapConnect();
        assertTrue(device.runUntil(() -> main.vipDialog != null && main.vipDialog.isShowing(), 3000));
        main.vipDialog.dismiss();

        device.server.acquireStatus = -11;
        tapConnect();
        assertTrue(device.runUntil(() -> "Acquire refused (-11)".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(device.runUntil(() -> disabled() && showing(R.string.vpn_idle, R.string.btn_connect), 2000));
        assertFalse(main.vipDialog.isShowing());

        device.server.acquireStatus = -4;
        tapConnect();
        assertTrue(device.runUntil(() -> "Acquire refused (-4)".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(device.runUntil(() -> disabled() && showing(R.string.vpn_error, R.string.btn_connect), 2000));

        // a Google sign-in that the server no longer knows
        device.server.acquireStatus = 0;
        UserInfo user = main.appStorage.user;
        user.loginType = 1;
        user.signInUsername = "gone@example.com";
        user.signInPassword = "stale";
        main.appStorage.saveUserInfo(user);
        tapConnect();
        assertTrue(device.runUntil(() -> main.appStorage.user.loginType == 0, 3000));
        assertNull(main.appStorage.user.signInUsername);
        assertEquals(VpnStateService.ErrorState.NO_ERROR, main.vpnService.getErrorState());
        // error reports for -11, -4 and -13; none for -15
        assertTrue(device.runUntil(() -> reports().size() == 3, 4000));
        assertEquals(3, reports().size());
    }

    /**
     * The gateways: none reachable (after a failed report for it), none usable without the
     * native UDP library (right after a torn-down attempt), none given. Each shows the error state,
     * and a tap after it starts a new attempt.
     */
    @Test
    public void gatewayErrors() throws Exception {
        device.server.gateways.set(0, new ApiServer.Gateway(2, "127.0.0.1", closedPort()));
        launch();
        tapConnect();
        assertTrue(device.runUntil(() -> showing(R.string.vpn_error, R.string.btn_connect), 3000));

        device.server.gateways.set(0, new ApiServer.Gateway(0, "127.0.0.1", 500));
        tapConnect();
        assertTrue(device.runUntil(() -> acquires() == 2 && showing(R.string.vpn_error, R.string.btn_connect), 3000));

        device.server.gateways.clear();
        tapConnect();
        assertTrue(device.runUntil(() -> acquires() == 3 && showing(R.string.vpn_error, R.string.btn_connect), 3000));
        assertEquals(str(R.string.try_another), ShadowToast.getTextOfLatestToast());
        assertTrue(device.runUntil(() -> reports().size() == 3, 4000));
    }

    /** Fake mode shows connecting, then Connected after 2.5 s, without asking for gateways. */
    @Test
    public void fakeModeConnectsAfterDelay() throws Exception {
        launch();
        main.appStorage.prefs.edit().putBoolean("KEY_FAKE_MODE", true).commit();
        tapConnect();
        device.run(2000);
        assertTrue(showing(R.string.vpn_connecting, R.string.btn_connecting));
        assertTrue(device.runUntil(() -> showing(R.string.vpn_connected, R.string.btn_disconnect), 1000));
        assertEquals(0, acquires());
    }
}
