package unnamed;

import com.lantelor.supervpnpayment.logic.CharonVpnService;

/**
 * Sends the debug log of a failed connection attempt (the app log and the engine's log) with its
 * mapped error code through /api/connectionLog.json, as report kind 2. CharonVpnService posts it
 * only when the last acquire reply enabled debugging.
 */
public class LogReportJob implements Runnable {
    public final AppConfig config;
    public final CharonVpnService service;
    public final int errorCode;
    public final StringBuilder log;

    public LogReportJob(AppConfig config, CharonVpnService service, int errorCode, StringBuilder log) {
        this.config = config;
        this.service = service;
        this.errorCode = errorCode;
        this.log = log;
    }

    @Override
    public void run() {
        ApiRequest request = StatusReportJob.newRequest(this.config, this.service, 2);
        if (request == null) {
            return;
        }
        request.addParam("errorCode", String.valueOf(this.errorCode));
        request.addParam("log", this.log.toString());
        StatusReportJob.send(request);
    }
}
