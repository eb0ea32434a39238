package unnamed;


/**
 * Runs an API request off the main thread (ApiClient.postAsync) and hands the reply to the callback
 * on the main thread. Mode 5 is the only mode: postWithBackup, then parseResponse. No reply, or one
 * that does not parse, reaches the callback as an ApiResponse with status STATUS_NETWORK_ERROR.
 */
public class RequestTask implements Runnable {
    public final int mode;
    public final ApiRequest request;
    public final ResponseCallback callback;

    public RequestTask(int mode, ApiRequest request, ResponseCallback callback) {
        this.mode = mode;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (mode) {
            case 5: {
                ApiResponse response = null;
                try {
                    String body = ApiClient.postWithBackup(request);
                    if (body != null) {
                        response = ApiClient.parseResponse(request, body);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                if (response == null) {
                    response = new ApiResponse();
                    response.status = ApiResponse.STATUS_NETWORK_ERROR;
                    response.code = ApiResponse.STATUS_NETWORK_ERROR;
                }
                final ApiResponse result = response;
                ApiClient.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
                break;
            }
            default:
                break;
        }
    }
}
