/*
 * Builds the one shared connection pool and hands out HttpClientBuilder instances that carry it.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;

public class ClientFactory {

    public static ClientConfig createConfig() {
        // The pool keeps at most 5 idle connections, each for up to 5 minutes.
        return new ClientConfig(new ConnectionPool(5, 5, TimeUnit.MINUTES));
    }

    public static HttpClientBuilder newBuilder(ClientConfig config) {
        HttpClientBuilder builder = new HttpClientBuilder();
        builder.config = config;
        return builder;
    }
}
