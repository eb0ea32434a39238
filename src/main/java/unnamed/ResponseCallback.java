package unnamed;

/**
 * Receives the reply of an API request sent with {@link ApiClient#postAsync(ApiRequest, ResponseCallback)}.
 * <p>
 * {@link RequestTask} runs the request on its own thread and then calls {@link #onResponse(ApiResponse)}
 * exactly once, on the main thread (through {@link ApiClient#handler}).
 * <ul>
 * <li>Success: the server answered; {@code response.status}/{@code code} is the server's status,
 * {@code response.isSuccess()} is true for status 1, and {@code response.data} is what
 * {@link ApiClient#parseResponse} built for the path (LocationConfig, UserInfo, ...).</li>
 * <li>Failure of the server's logic: {@code isSuccess()} is false, {@code getMessage()} holds the server's msg.</li>
 * <li>No reply (every server unreachable) or an unreadable reply: {@code response} is an ApiResponse with
 * {@code status == code == ApiResponse.STATUS_NETWORK_ERROR} (-1), {@code data == null}, msg null.</li>
 * </ul>
 * The response is never null.
 */
public interface ResponseCallback {
    void onResponse(ApiResponse response);
}
