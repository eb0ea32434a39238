/*
 * An f21 that keeps the JsReplyProxyBoundaryInterface from its constructor in mBoundaryInterface
 * and adds nothing else.
 */
package unnamed;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public final class JsReplyProxyAdapter extends f21 {
    public final JsReplyProxyBoundaryInterface mBoundaryInterface;

    public JsReplyProxyAdapter(JsReplyProxyBoundaryInterface jsReplyProxyBoundaryInterface) {
        this.mBoundaryInterface = jsReplyProxyBoundaryInterface;
    }
}
