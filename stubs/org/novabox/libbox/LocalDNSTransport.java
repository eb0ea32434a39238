// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): only named as a type by the app.
package org.novabox.libbox;

public interface LocalDNSTransport {
}
