package unnamed;

import okhttp3.Request;

public class HttpRequest {
    public final Request request;

    /**
     * @throws IllegalArgumentException if the builder's url is not a valid http or https URL
     */
    public HttpRequest(RequestBuilder builder) {
        Request.Builder okBuilder = new Request.Builder();
        okBuilder.url(builder.url);
        okBuilder.headers(builder.headers.build());
        okBuilder.method(builder.method, builder.body == null ? null : builder.body.requestBody);
        this.request = okBuilder.build();
    }
}
