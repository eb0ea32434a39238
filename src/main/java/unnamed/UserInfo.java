/*
 * Carries the account between the server's JSON and the app: the constructor reads each field by
 * its own key, and toJson writes the same keys back, so a UserInfo built from toJson() gets the
 * same values again. A missing or JSON-null string reads as null, a missing number as 0, and
 * vipInfo as null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account as the server gives it (JSON keys = field names). Times are epoch seconds from the
 * server. loginType 1 is Google sign-in. vipType: 0 time-based (VIP while vipEndTime is ahead of
 * serverTime and vipInfo is present), 1 always VIP, 2 trial (until expireTime).
 */
public class UserInfo {
    public String username;
    public String password;
    public String signInUsername;
    public String signInPassword;
    public int loginType;
    public String email;
    public int vipType;
    public Object vipInfo;
    public long vipEndTime;
    public long serverTime;
    public long expireTime;
    public long autoDisconnectSeconds;

    public UserInfo(JSONObject json) {
        this.username = StringUtils.optString(json, "username");
        this.password = StringUtils.optString(json, "password");
        this.signInUsername = StringUtils.optString(json, "signInUsername");
        this.signInPassword = StringUtils.optString(json, "signInPassword");
        this.loginType = json.optInt("loginType");
        this.email = StringUtils.optString(json, "email");
        this.vipType = json.optInt("vipType");
        // opt alone would hand back JSONObject.NULL for a JSON null; the isNull check turns that,
        // and a missing key, into Java null, so callers can test vipInfo against null.
        this.vipInfo = json.isNull("vipInfo") ? null : json.opt("vipInfo");
        this.vipEndTime = json.optLong("vipEndTime");
        this.serverTime = json.optLong("serverTime");
        this.expireTime = json.optLong("expireTime");
        this.autoDisconnectSeconds = json.optLong("autoDisconnectSeconds");
    }

    /**
     * Builds a new object on each call. If a put throws, the keys after it are left out and the
     * partial object is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            json.put("signInUsername", signInUsername);
            json.put("signInPassword", signInPassword);
            json.put("loginType", loginType);
            json.put("email", email);
            json.put("vipType", vipType);
            // A null value removes the key rather than storing JSON null, so null fields are
            // absent from the output, and the constructor reads an absent key back as null, as it
            // does for the string fields.
            json.put("vipInfo", vipInfo);
            json.put("vipEndTime", vipEndTime);
            json.put("serverTime", serverTime);
            json.put("expireTime", expireTime);
            json.put("autoDisconnectSeconds", autoDisconnectSeconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
