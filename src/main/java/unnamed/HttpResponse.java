package unnamed;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A reply that has been read completely: successful is true for a 2xx code.
 */
public class HttpResponse {
    public final boolean successful;
    public final int code;
    public final HttpResponseBody body;

    public HttpResponse(Response response) throws IOException {
        this.successful = response.isSuccessful();
        this.code = response.code();
        ResponseBody responseBody = response.body();
        this.body = responseBody == null ? null : new HttpResponseBody(responseBody.string());
    }
}
