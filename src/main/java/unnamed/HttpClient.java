/*
 * Turns HttpClientBuilder settings into an OkHttpClient that uses millisecond timeouts.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClient {
    public final OkHttpClient okHttpClient;

    public HttpClient(HttpClientBuilder builder) {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS);
        okBuilder.readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS);
        // Without a config, the client gets its own pool instead of sharing the pool from
        // ClientFactory.
        if (builder.config != null) {
            okBuilder.connectionPool(builder.config.connectionPool);
        }
        this.okHttpClient = okBuilder.build();
    }
}
