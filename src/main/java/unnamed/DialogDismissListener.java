package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

/**
 * Cancel buttons: 1 the smart-route prompt, 2 the upgrade dialog, 3 the share prompt. Each closes
 * its dialog. Cancelling a forced update (VersionInfo.forceUpdate) also closes the screen that
 * showed it, since the app must not be used without the update.
 */
public class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogDismissListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.mode != 2 || !(dialog instanceof Dialog)) {
            return;
        }
        Context context = ((Dialog) dialog).getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return;
        }
        VersionInfo versionInfo = AppConfig.getInstance(context).getVersionInfo();
        if (versionInfo != null && versionInfo.forceUpdate) {
            ((Activity) context).finish();
        }
    }
}
