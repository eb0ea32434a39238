/*
 * Public fields that ApiClient.parseResponse fills from the register reply. LocationConfig extends
 * this class, so the location reply carries these settings plus its own.
 */
package unnamed;

import java.util.List;

/**
 * The /api/register.json reply (ApiClient.parseResponse reads the keys named like the fields).
 */
public class RegisterConfig {
    /**
     * The account as the server now has it, the same UserInfo type that purchase replies carry.
     */
    public UserInfo user;
    public List<ProductInfo> products;
    public boolean connectAd;
    public boolean connectAdShowAtOpen;
    public boolean splashAd;
    public boolean bannerAd1;
    public boolean bannerAd2;
    public boolean bannerAd2Back;
    public boolean showContinueScreen;
    public boolean proxySelf;
    public String bannerAd1Size;
    public String preferGw2;
    public String fullAd1;
    public String fullAdOn1;
    public String baAd1;
    public String baAdOn1;
    public String subsSku;
    public String subsTxt;
    public int splashTime;
    public int checkingTime;
    public long fullGapTime;
    public long openGapTime;
}
