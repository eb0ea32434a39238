package unnamed;

import okhttp3.ConnectionPool;

/**
 * The configuration that every HttpClient built by ClientFactory shares: one connection pool.
 */
public class ClientConfig {
    public final ConnectionPool connectionPool;

    public ClientConfig(ConnectionPool connectionPool) {
        this.connectionPool = connectionPool;
    }
}
