/*
 * Pairs a client with one request and runs it on the calling thread, returning a reply already
 * read in full.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Response;

public class HttpCall {
    public final HttpClient client;
    public final HttpRequest request;

    public HttpCall(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Sends the request and reads the whole reply before returning.
     */
    public HttpResponse execute() throws IOException {
        // Try-with-resources closes the OkHttp response and frees its connection once HttpResponse
        // has copied the body into a string.
        try (Response response = client.okHttpClient.newCall(request.request).execute()) {
            return new HttpResponse(response);
        }
    }
}
