/*
 * Routes a click to one of several screens, using an integer type fixed at construction that picks
 * the branch and the class the stored target is cast to. Types 0 to 6 each handle one screen's
 * button, and any other type, including the 7 set by the PageController constructor, calls
 * onButtonClick on a PageController. Most branches only call into the target. Branches 3, 4 and 6
 * also write preferences, show or hide views, or build and send a ticket reply request.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.activity.AutoRegisterActivity;
import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.activity.ReportActivity;
import com.lantelor.supervpnpayment.activity.SmartRouteActivity;
import com.lantelor.supervpnpayment.activity.TicketActivity;
import com.lantelor.supervpnpayment.activity.TicketDetailActivity;

import java.util.Objects;

public final class DispatchingClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick. The target must be an instance of the class that branch casts
     * to, or the click throws ClassCastException.
     */
    public final int type;
    public final Object target;

    @Override
    public final void onClick(View v) {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                AutoRegisterActivity.handleClick((AutoRegisterActivity) obj);
                return;
            case 1:
                int mode = MainActivity.mode;
                ((MainActivity) ((ActivityHolder) obj).activity).reload(true);
                return;
            case 2:
                // Flips the toggle between states 1 and 2
                ToggleView target = (ToggleView) obj;
                int state = target.state;
                if (state == 2) {
                    target.setState(1);
                } else if (state == 1) {
                    target.setState(2);
                }
                // The view is refreshed even when the state was neither 1 nor 2 and so was left
                // unchanged.
                target.refresh(target.getView());
                return;
            case 3:
                ReportActivity reportActivity = (ReportActivity) obj;
                reportActivity.analytics.logEvent(null, "rate_click");
                // The rated flag is stored before the view is hidden, and updateViews runs last so
                // it sees both the stored flag and the hidden rate view.
                PrefsUtil.putBoolean(reportActivity.settings.preferences, "KEY_RATED_5", true);
                reportActivity.rateView.setVisibility(View.GONE);
                reportActivity.updateViews();
                return;
            case 4:
                // The clicked view is cast to CheckBox, so type 4 must only be attached to a
                // checkbox. Checked stores true and hides the route settings; unchecked stores
                // false and shows them again.
                if (((CheckBox) v).isChecked()) {
                    SmartRouteActivity smartRouteActivity = (SmartRouteActivity) obj;
                    PrefsUtil.putBoolean(smartRouteActivity.settings.preferences, "KEY_SMART_PROXY_ENABLE", true);
                    smartRouteActivity.routeSettingsView.setVisibility(View.GONE);
                } else {
                    SmartRouteActivity smartRouteActivity = (SmartRouteActivity) obj;
                    PrefsUtil.putBoolean(smartRouteActivity.settings.preferences, "KEY_SMART_PROXY_ENABLE", false);
                    smartRouteActivity.routeSettingsView.setVisibility(View.VISIBLE);
                }
                return;
            case 5:
                TicketActivity ticketActivity = (TicketActivity) obj;
                int ticketMode = TicketActivity.mode;
                ticketActivity.handleClick();
                return;
            case 6:
                TicketDetailActivity ticketDetailActivity = (TicketDetailActivity) obj;
                String replyContent = ticketDetailActivity.replyInput.getText().toString();
                // Only an exactly empty reply is refused; text made of spaces is not empty and is
                // sent.
                if (!replyContent.equals("")) {
                    UserSession userSession = ticketDetailActivity.client.session;
                    // The request carries the session's credentials and login type, the device
                    // channel and alias, the ticket id and the reply text, with fromUser set to
                    // "true".
                    ApiRequest apiRequest = new ApiRequest();
                    apiRequest.baseUrl = ticketDetailActivity.client.getServerUrl();
                    apiRequest.path = "/api/ticket/reply.json";
                    apiRequest.addParam("username", userSession.username);
                    apiRequest.addParam("password", userSession.password);
                    apiRequest.addParam("signInUsername", userSession.signInUsername);
                    apiRequest.addParam("signInPassword", userSession.signInPassword);
                    apiRequest.addParam("loginType", userSession.loginType + "");
                    apiRequest.addParam("platform", "a");
                    apiRequest.addParam("channel", DeviceInfo.getChannel(ticketDetailActivity));
                    apiRequest.addParam("alias", DeviceInfo.getAlias(ticketDetailActivity));
                    apiRequest.addParam("ticketId", ticketDetailActivity.ticketId);
                    apiRequest.addParam("fromUser", "true");
                    apiRequest.addParam("content", replyContent);
                    // The request is handed off with the activity's replyCallback; this method
                    // returns without waiting for the result.
                    ApiClient.send(apiRequest, ticketDetailActivity.replyCallback);
                    return;
                }
                Toast.makeText(ticketDetailActivity, R.string.error_content_empty, Toast.LENGTH_SHORT).show();
                return;
            default:
                ((PageController) obj).onButtonClick();
                return;
        }
    }

    /**
     * Neither argument is checked, so a null target or an unknown type only fails when a click
     * arrives.
     */
    public DispatchingClickListener(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    /**
     * A null controller fails here with NullPointerException rather than later on click.
     */
    public DispatchingClickListener(PageController pageController) {
        this.type = 7;
        Objects.requireNonNull(pageController);
        this.target = pageController;
    }
}
