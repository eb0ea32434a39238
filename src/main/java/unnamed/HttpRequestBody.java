/*
 * Wraps an OkHttp request body made from text.
 */
package unnamed;

import okhttp3.RequestBody;

public class HttpRequestBody {
    public final RequestBody requestBody;

    public HttpRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public static HttpRequestBody create(ContentType contentType, String content) {
        // A null content type leaves the body without one, and OkHttp then encodes the text as
        // UTF-8.
        return new HttpRequestBody(RequestBody.create(content, contentType == null ? null : contentType.mediaType));
    }
}
