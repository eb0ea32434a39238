package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.logic.CharonVpnService;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

/**
 * What the API requests tell the server about this install.
 */
public class AppInfoUtils {

    /**
     * The tail of the charon log, or null when there is none.
     */
    public static String getErrorLog(Context context) {
        File file = new File(CharonVpnService.getLogFile(context));
        if (!file.exists()) {
            return null;
        }
        List lines = AppLogger.readLastLines(file);
        StringBuilder log = new StringBuilder();
        for (Object line : lines) {
            log.append(line).append("\n");
        }
        return log.toString();
    }

    /**
     * The distribution channel (string resource api_channel).
     */
    public static String getChannel(Context context) {
        return context.getString(R.string.api_channel);
    }

    /**
     * The app's name towards the server (string resource api_alias).
     */
    public static String getAlias(Context context) {
        return context.getString(R.string.api_alias);
    }

    /**
     * SHA-1 of the app's signing certificate as hex, or "" when it cannot be read.
     */
    public static String getSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The device's country: the SIM's if known, otherwise the locale's (upper case, may be "").
     */
    public static String getLocalGeo(Context context) {
        String country = null;
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                country = telephony.getSimCountryIso();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }
}
