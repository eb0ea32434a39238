// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): a single-pass list of strings.
package org.novabox.libbox;

public interface StringIterator {
    boolean hasNext();

    String next();

    int len();
}
