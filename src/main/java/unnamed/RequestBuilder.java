package unnamed;

import okhttp3.Headers;

/**
 * Collects a request: url, headers and method (GET without a body unless method() is called).
 */
public class RequestBuilder {
    public String url;
    public final Headers.Builder headers = new Headers.Builder();
    public String method = "GET";
    public HttpRequestBody body;

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder method(String method, HttpRequestBody body) {
        this.method = method;
        this.body = body;
        return this;
    }
}
