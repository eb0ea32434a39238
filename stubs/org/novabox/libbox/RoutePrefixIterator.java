// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): a single-pass list of route prefixes.
package org.novabox.libbox;

public interface RoutePrefixIterator {
    boolean hasNext();

    RoutePrefix next();
}
