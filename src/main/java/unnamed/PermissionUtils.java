/*
 * Thin wrappers that check and request runtime permissions through the androidx compat helpers.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission check and request, through the androidx compat helpers.
 */
public class PermissionUtils {

    public static int checkSelfPermission(Context context, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The result arrives later in the activity's onRequestPermissionsResult with this
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
