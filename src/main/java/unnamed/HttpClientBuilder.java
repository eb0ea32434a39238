package unnamed;

/**
 * Settings for a new HttpClient. Timeouts are in milliseconds (TimeoutUtil.toMillis); config may be null.
 */
public class HttpClientBuilder {
    public long connectTimeout;
    public long readTimeout;
    public ClientConfig config;
}
