// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): engine setup, config check and the command
// server. This stand-in has no proxy protocols: it serves the config's SOCKS inbound with direct
// outbound (see CommandServer).
package org.novabox.libbox;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class Libbox {
    static SetupOptions setupOptions;

    public static void setup(SetupOptions options) {
        setupOptions = options;
    }

    public static CommandServer newCommandServer(CommandServerHandler handler, PlatformInterface platform) {
        return new CommandServer(handler, platform);
    }

    /**
     * Rejects a config that is not a JSON object.
     */
    public static void checkConfig(String config) throws IOException {
        parse(config);
    }

    public static String version() {
        return "stand-in";
    }

    static JSONObject parse(String config) throws IOException {
        try {
            return new JSONObject(config);
        } catch (JSONException e) {
            throw new IOException("invalid config: " + e.getMessage(), e);
        }
    }
}
