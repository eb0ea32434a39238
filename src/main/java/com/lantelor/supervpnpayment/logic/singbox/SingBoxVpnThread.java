/*
 * Runs one sing-box VPN session on its own thread for a profile's gateway and reports the result
 * to the owning VPN service. run() sets up libbox and starts a command server with a platform
 * interface. It then writes the gateway's resolved config to disk, validates it and starts the
 * service with it. Finally it checks connectivity on the SOCKS port and either marks the service
 * connected or asks it to try a fallback gateway. The command server and platform are shared
 * state, created and cleared under the instance lock by startSingBox and stopSingBox. The Handler
 * callbacks, pause and wake all act on that same server.
 */
package com.lantelor.supervpnpayment.logic.singbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.util.Log;

import com.lantelor.supervpnpayment.data.VpnProfile;
import com.lantelor.supervpnpayment.logic.CharonVpnService;
import com.lantelor.supervpnpayment.logic.VpnStateService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.novabox.libbox.CommandServer;
import org.novabox.libbox.CommandServerHandler;
import org.novabox.libbox.Libbox;
import org.novabox.libbox.OverrideOptions;
import org.novabox.libbox.SetupOptions;
import org.novabox.libbox.SystemProxyStatus;

import unnamed.StringUtils;
import unnamed.NetworkChecker;
import unnamed.BypassAppList;
import unnamed.AppLogger;
import unnamed.GatewayVo;
import unnamed.AppConfig;

public class SingBoxVpnThread extends Thread {
    private static final String TAG = "SingBoxVpnService";
    private static final String LOG_FILE = "box.log";

    private final AppConfig config;
    private final VpnProfile vpnProfile;
    private final CharonVpnService mVpnService;
    private final GatewayVo gateway;

    private AndroidPlatformInterface platform;
    private CommandServer commandServer;
    private boolean initialized;

    public SingBoxVpnThread(CharonVpnService charonVpnService, VpnProfile vpnProfile, AppConfig config) {
        this.mVpnService = charonVpnService;
        this.config = config;
        this.vpnProfile = vpnProfile;
        this.gateway = vpnProfile.getGatewayVo();
        // Hands this instance to the profile during construction, before the thread is started.
        vpnProfile.setSingBoxConnection(this);
    }

    /**
     * Called back by the platform while it builds the VPN interface. A VpnService.Builder throws
     * if it is given both allowed and disallowed apps, so each branch uses only one kind. A
     * package that is not installed is skipped, so one missing app does not stop the tunnel from
     * being built.
     */
    private synchronized void configAllowApps(VpnService.Builder builder) {
        final SharedPreferences preferences = config.preferences;
        final boolean allowGoogleService = preferences.getBoolean("KEY_PROXY_GMS_ENABLE", false);
        if (config.isBypassEnabled()) {
            Set<String> bypassPackages = BypassAppList.bypassPackages;
            // Bypass mode turns the selected apps into an allow-list. For example, with
            // selectedApps {a, b} where b is on the bypass list, only a is routed through the
            // tunnel.
            for (String s : config.selectedApps) {
                if (!bypassPackages.contains(s) && !mVpnService.getPackageName().equals(s)) {
                    try {
                        builder.addAllowedApplication(s);
                    } catch (PackageManager.NameNotFoundException ignore) {
                    }
                }
            }
            // With KEY_PROXY_GMS_ENABLE set, the Google service, system and download packages are
            // also allowed, so their traffic enters the tunnel too.
            if (allowGoogleService) {
                try {
                    builder.addAllowedApplication("com.google.android.gms");
                } catch (Exception ignore) {
                }
                try {
                    builder.addAllowedApplication("android");
                } catch (Exception ignore) {
                }
                try {
                    builder.addAllowedApplication("com.google.android.gsf");
                } catch (Exception ignore) {
                }
                try {
                    builder.addAllowedApplication("com.android.providers.downloads");
                } catch (Exception ignore) {
                }
                try {
                    builder.addAllowedApplication("com.android.providers.downloads.ui");
                } catch (Exception ignore) {
                }
            }
        } else {
            // Otherwise every app is tunneled except the bypass list and this app itself, plus the
            // GMS processes and "android" when Google proxying is off.
            Set<String> bypassPackages = BypassAppList.bypassPackages;
            for (String s : bypassPackages) {
                try {
                    builder.addDisallowedApplication(s);
                } catch (PackageManager.NameNotFoundException ignore) {
                }
            }
            try {
                builder.addDisallowedApplication(mVpnService.getPackageName());
            } catch (Exception ignore) {
            }
            if (!allowGoogleService) {
                for (String s : CharonVpnService.GMS_PROCESS) {
                    try {
                        builder.addDisallowedApplication(s);
                    } catch (Exception ignore) {
                    }
                }
                try {
                    builder.addDisallowedApplication("android");
                } catch (Exception ignore) {
                }
                try {
                    builder.addDisallowedApplication(mVpnService.getPackageName());
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Reads from the same work directory that startSingBox passes to libbox as its working path,
     * and ends every line with a newline.
     */
    public static StringBuilder getLogs(Context context) {
        File baseDir = new File(context.getFilesDir(), "singbox");
        File boxLog = new File(new File(baseDir, "work"), LOG_FILE);

        List<String> lines = AppLogger.readLastLines(boxLog);

        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            builder.append(line).append("\n");
        }
        return builder;
    }

    /**
     * Rewrites singbox/config.json on every start. It relies on startSingBox having created the
     * singbox directory first, or the FileOutputStream fails.
     */
    private String loadConfig() throws IOException {
        File file = new File(mVpnService.getFilesDir(), "singbox/config.json");
        String configJson = gateway.resolvedConfig;
        // A blank config is replaced with an empty string before it is logged and written.
        if (StringUtils.isBlank(configJson)) {
            configJson = "";
        }
        // The config carries server credentials, so only its size is logged.
        AppLogger.info("connecting config: " + configJson.length() + " chars");
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(configJson.getBytes(StandardCharsets.UTF_8));
        }
        return configJson;
    }

    private static byte[] readAllBytes(File file) throws IOException {
        try (FileInputStream input = new FileInputStream(file);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }

    @Override
    public void run() {
        try {
            startSingBox();
            // The port defaults to 1080. For example, "2080" gives 2080, while a missing or
            // non-numeric value makes parseInt throw, which is printed and leaves 1080.
            String socksPort = gateway.variables.get("@SOCKS_PORT");
            int port = 1080;
            try {
                port = Integer.parseInt(socksPort);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only this check decides between CONNECTED and fallback; a successful startSingBox on
            // its own never marks the service connected.
            boolean connected = NetworkChecker.checkNetwork(port, gateway.host, gateway.url);
            if (connected) {
                AppLogger.info("network check success:" + socksPort);
                mVpnService.setLastConnectionTime(System.currentTimeMillis());
                mVpnService.setState(VpnStateService.State.CONNECTED);
            } else {
                AppLogger.info("network check failed:" + socksPort);
                mVpnService.tryFallbackGateway(VpnStateService.ErrorState.UNREACHABLE);
            }
        } catch (Exception e) {
            AppLogger.error(e);
            stopSingBox();
            mVpnService.tryFallbackGateway(VpnStateService.ErrorState.SING_BOX_ERROR);
        }
    }

    public void resetNetwork() {
    }

    /**
     * Shares the lock with startSingBox. Each close step has its own try so that one failure
     * cannot leave fields set. Clearing the fields makes a second call a no-op and lets a later
     * start run again.
     */
    public synchronized void stopSingBox() {
        initialized = false;
        DefaultNetworkMonitor.stop();
        if (commandServer != null) {
            try {
                commandServer.closeService();
            } catch (Exception e) {
                AppLogger.info("closeService:");
                AppLogger.error(e);
            }
            try {
                commandServer.close();
            } catch (Exception e) {
                AppLogger.error(e);
            }
            commandServer = null;
        }
        if (platform != null) {
            platform.closeTun();
            platform = null;
        }
        AppLogger.info("sing-box stopped");
    }

    /**
     * The order matters: directories, then libbox setup, then platform and server, then config.
     * Any exception propagates to run with commandServer possibly already set, and run clears it
     * through stopSingBox.
     */
    private synchronized void startSingBox() throws IOException {
        AppLogger.info("startSingBox...");
        // A second start on a running instance is ignored rather than creating a second server.
        if (commandServer != null) {
            AppLogger.info("CommandServer already started");
            return;
        }

        File baseDir = new File(mVpnService.getFilesDir(), "singbox");
        File work = new File(baseDir, "work");
        File temp = new File(mVpnService.getCacheDir(), "singbox");
        //noinspection ResultOfMethodCallIgnored
        baseDir.mkdirs();
        //noinspection ResultOfMethodCallIgnored
        work.mkdirs();
        //noinspection ResultOfMethodCallIgnored
        temp.mkdirs();

        SetupOptions setupOptions = new SetupOptions();
        setupOptions.setBasePath(baseDir.getAbsolutePath());
        setupOptions.setWorkingPath(work.getAbsolutePath());
        setupOptions.setTempPath(temp.getAbsolutePath());
        setupOptions.setFixAndroidStack(true);
        setupOptions.setDebug(false);
        setupOptions.setLogMaxLines(1500L);
        setupOptions.setAppVersion("1.0");
        setupOptions.setAppMarketingVersion("1.0");
        Libbox.setup(setupOptions);

        // The callback runs configAllowApps, which locks this thread object, when the platform
        // asks which apps to route.
        platform = new AndroidPlatformInterface(mVpnService, vpnProfile, new AndroidPlatformInterface.AppAllowConfigJob() {
            @Override
            public void config(VpnService.Builder builder) {
                configAllowApps(builder);
            }
        });
        commandServer = Libbox.newCommandServer(new Handler(), platform);
        commandServer.start();

        String configJson = loadConfig();
        // Validation comes before startOrReloadService, so a bad config throws here and the
        // service is never started with it.
        Libbox.checkConfig(configJson);
        commandServer.startOrReloadService(configJson, new OverrideOptions());

        initialized = true;

        AppLogger.info("sing-box started; version=" + Libbox.version());
    }

    /**
     * Does nothing before start or after stop, because commandServer is null then.
     */
    public void pause() {
        AppLogger.info("pause...");
        if (commandServer != null) {
            commandServer.pause();
        }
    }

    public void wake() {
        AppLogger.info("wake...");
        if (commandServer != null) {
            commandServer.wake();
        }
    }

    /**
     * Receives libbox's service callbacks. Features this app does not support answer with fixed
     * values: system proxy is reported as unavailable and disabled, and the SSH agent returns -1.
     */
    public final class Handler implements CommandServerHandler {

        private Handler() {
        }

        @Override
        public void serviceStop() {
            // A stop from libbox tears down local state and reports DISABLED, rather than trying a
            // fallback as run does on errors.
            stopSingBox();
            mVpnService.setState(VpnStateService.State.DISABLED);
        }

        @Override
        public void serviceReload() {
            AppLogger.info("serviceReload callback");
        }

        @Override
        public void setSystemProxyEnabled(boolean enabled) {
            AppLogger.info("setSystemProxyEnabled ignored: " + enabled);
        }

        @Override
        public SystemProxyStatus getSystemProxyStatus() {
            SystemProxyStatus status = new SystemProxyStatus();
            status.setAvailable(false);
            status.setEnabled(false);
            return status;
        }

        @Override
        public void writeDebugMessage(String message) {
            Log.d(TAG, message);
        }

        @Override
        public int connectSSHAgent() {
            return -1;
        }

        @Override
        public void triggerNativeCrash() {
            // Raises a Java exception on the calling thread in place of a native crash.
            throw new RuntimeException("Native crash requested");
        }
    }
}
