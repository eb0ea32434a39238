// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): per-start overrides of the config; the app sets none.
package org.novabox.libbox;

public class OverrideOptions {
}
