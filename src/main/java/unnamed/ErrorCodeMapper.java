package unnamed;

import android.content.Context;

import com.lantelor.supervpnpayment.logic.VpnStateService;

/**
 * The number that the status and log reports send to the server for each error state. 0 means no
 * error. The context is part of the callers' signature and not needed for the mapping.
 */
public class ErrorCodeMapper {
    public static int mapErrorCode(VpnStateService.ErrorState error, Context context) {
        if (error == null) {
            return 0;
        }
        switch (error) {
            case NO_ERROR:
                return 0;
            case AUTH_FAILED:
                return 1;
            case PEER_AUTH_FAILED:
                return 2;
            case LOOKUP_FAILED:
                return 3;
            case UNREACHABLE:
                return 4;
            case CERTIFICATE_UNAVAILABLE:
                return 5;
            case GENERIC_ERROR:
                return 6;
            case CHARON_START_ERROR:
                return 7;
            case SING_BOX_ERROR:
                return 8;
            case API_FAIL:
                return 11;
            case ACQUIRE_FAIL:
                return 12;
            case ACQUIRE_RETURN_EMPTY:
                return 13;
            case GATEWAY_OBTAIN_EMPTY:
                return 14;
            case VIP_EXPIRED:
                return 21;
            case WRONG_SIGN_IN_PASSWORD:
                return 22;
            case PURCHASE_REQUIRED:
                return 23;
            default:
                return -1;
        }
    }
}
