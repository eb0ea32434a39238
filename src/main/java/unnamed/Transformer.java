/*
 * Computes a new object from a given state and a call context.
 */
package unnamed;

import ads_mobile_sdk.CallContext;

public interface Transformer {
  Object transform(Object state, CallContext key);
}
