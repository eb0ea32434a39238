// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): whether a system HTTP proxy is available and enabled.
package org.novabox.libbox;

public class SystemProxyStatus {
    public boolean available;
    public boolean enabled;

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
