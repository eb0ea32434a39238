// Stand-in for the mobile ad SDK: the load callback, answered on the main thread.
package unnamed.adsdk;

public interface AdLoadListener<T> {

    void onAdLoaded(T ad);

    void onAdFailedToLoad(String error);
}
