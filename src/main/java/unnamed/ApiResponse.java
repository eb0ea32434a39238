package unnamed;

/**
 * The reply envelope: status (also kept as code) and msg, plus the data ApiClient.parseResponse
 * builds for the path. Status 1 is success; a failed or unreadable reply is given to callbacks as
 * status STATUS_NETWORK_ERROR.
 */
public class ApiResponse {
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_NETWORK_ERROR = -1;

    public int status;
    public int code;
    public String msg;
    public String extraMessage;
    public Object data;

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    /**
     * The server's message, or "" when it sent none.
     */
    public String getMessage() {
        return msg == null ? "" : msg;
    }
}
