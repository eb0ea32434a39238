package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.logic.CharonVpnService;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * MainActivity's delayed and background tasks, by mode:
 * 0 end of the splash (MainActivity.splashHideTask), 1 redraw the connection state,
 * 2 the VIP countdown (MainActivity.vipTimerTask), 3 the next poll of waitForFullAd,
 * 4 end of a fake-mode connect, 5 start-up work on its own thread, 6 show the main layout,
 * 7 the first ad loads, posted to the main thread by mode 5.
 */
public class TaskRunnable implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public TaskRunnable(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        if (activity.destroyed) {
            return;
        }
        switch (this.mode) {
            case 0:
                endSplash(activity);
                break;
            case 1:
                if (activity.vpnService != null) {
                    activity.updateConnectionState();
                }
                break;
            case 2:
                countDown(activity);
                break;
            case 3:
                activity.waitForFullAd();
                break;
            case 4: {
                // The service, started with KEY_START_ONLY, now only reports CONNECTED.
                Intent intent = new Intent(activity, CharonVpnService.class);
                intent.putExtra(CharonVpnService.KEY_FAKE_MODE, true);
                activity.startService(intent);
                break;
            }
            case 5:
                // The ad SDK stand-in needs no set-up; the first loads run on the main thread.
                activity.handler.post(new TaskRunnable(activity, 7));
                break;
            case 6:
                MainActivity.showMainLayout(activity);
                break;
            case 7:
                activity.loadSplashAd();
                activity.loadFullAd();
                activity.loadBannerAd();
                break;
            default:
                break;
        }
    }

    /**
     * The splash stays for splashDelay ms from splashStartTime, unless the app-open ad has loaded
     * before that: the ad is then shown at once. Either way the splash gives way to the drawer
     * layout, and the action bar shows again; until then the check runs again every 100 ms.
     */
    public void endSplash(MainActivity activity) {
        long now = Calendar.getInstance().getTimeInMillis();
        SplashAdState splashAd = activity.splashAd;
        if (splashAd != null && splashAd.loaded) {
            activity.lastSplashAdTime = now;
            splashAd.show();
        } else if (now - activity.splashStartTime < activity.splashDelay) {
            activity.handler.removeCallbacks(this);
            activity.handler.postDelayed(this, 100);
            return;
        }
        activity.splashLayout.setVisibility(View.GONE);
        activity.drawerLayout.setVisibility(View.VISIBLE);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Shows the VIP time left, vipRemainingSeconds counted down from vipTimerStart (both in
     * seconds), once a second. When it runs out during the countdown, the account is fetched again
     * so the VIP state follows the server.
     */
    public void countDown(MainActivity activity) {
        long now = new Date().getTime() / 1000;
        long left = activity.vipRemainingSeconds - (now - activity.vipTimerStart);
        if (left > 0) {
            activity.vipTimerText.setText(formatDuration(left));
            activity.handler.postDelayed(this, 1000);
            return;
        }
        activity.vipTimerText.setText("");
        if (activity.vipRemainingSeconds > 0) {
            activity.vipRemainingSeconds = 0;
            activity.fetchLocations(false);
        }
    }

    /** For example 93784 s gives "1d 02:03:04" and 3661 s gives "01:01:01". */
    public static String formatDuration(long seconds) {
        long days = seconds / 86400;
        String time = String.format(Locale.US, "%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
        return days > 0 ? days + "d " + time : time;
    }
}
