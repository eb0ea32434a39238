// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): the app's callbacks for the command server.
package org.novabox.libbox;

public interface CommandServerHandler {
    void serviceStop();

    void serviceReload();

    void setSystemProxyEnabled(boolean enabled);

    SystemProxyStatus getSystemProxyStatus();

    void writeDebugMessage(String message);

    int connectSSHAgent();

    void triggerNativeCrash();
}
