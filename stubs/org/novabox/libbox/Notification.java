// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): a notice the engine asks the platform to show.
package org.novabox.libbox;

public class Notification {
    public String title;

    public String getTitle() {
        return title;
    }
}
