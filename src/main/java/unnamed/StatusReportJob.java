package unnamed;

import android.content.Context;

import com.lantelor.supervpnpayment.logic.CharonVpnService;

/**
 * Tells the server how a connection attempt went, through /api/connectionLog.json. kind 0: the
 * gateway connected; kind 1: it failed, with the mapped error code, the failed gateway type and
 * whether the failure ended the attempt ("true") or a fallback follows ("false"). The post runs on
 * its own thread; the reply is only logged. Nothing is sent without a stored account.
 */
public class StatusReportJob implements Runnable {
    public static final String PATH = "/api/connectionLog.json";

    public final AppConfig config;
    public final String gateway;
    public final CharonVpnService service;
    public final int kind;
    public final int errorCode;
    public final String failedType;
    public final String isDisconnect;

    public StatusReportJob(AppConfig config, String gateway, CharonVpnService service, int kind, int errorCode, String failedType, String isDisconnect) {
        this.config = config;
        this.gateway = gateway;
        this.service = service;
        this.kind = kind;
        this.errorCode = errorCode;
        this.failedType = failedType;
        this.isDisconnect = isDisconnect;
    }

    @Override
    public void run() {
        ApiRequest request = newRequest(this.config, this.service, this.kind);
        if (request == null) {
            return;
        }
        request.addParam("gateway", this.gateway);
        request.addParam("errorCode", String.valueOf(this.errorCode));
        request.addParam("failedType", this.failedType);
        request.addParam("isDisconnect", this.isDisconnect);
        request.addParam("smartRoute", String.valueOf(this.service.isUsingSmartRoute()));
        send(request);
    }

    /**
     * A report request with the account, the app and the location last connected to; null when
     * no account is stored.
     */
    public static ApiRequest newRequest(AppConfig config, Context context, int kind) {
        UserInfo user = config.userInfo;
        if (user == null) {
            return null;
        }
        ApiRequest request = new ApiRequest();
        request.baseUrl = config.buildBaseUrl();
        request.path = PATH;
        request.addParam("username", user.username);
        request.addParam("password", user.password);
        request.addParam("signInUsername", user.signInUsername);
        request.addParam("signInPassword", user.signInPassword);
        request.addParam("platform", "a");
        request.addParam("channel", AppInfoUtils.getChannel(context));
        request.addParam("alias", AppInfoUtils.getAlias(context));
        request.addParam("appVersionCode", StringUtils.getVersionCode(context) + "");
        request.addParam("deviceId", config.getDeviceId());
        request.addParam("location", config.getLastLocation());
        request.addParam("kind", String.valueOf(kind));
        return request;
    }

    public static void send(ApiRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = ApiClient.postWithBackup(request);
                AppLogger.log("report " + request.params.get("kind") + (reply == null ? " not sent" : " sent"));
            }
        }).start();
    }
}
