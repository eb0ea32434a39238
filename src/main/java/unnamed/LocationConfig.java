package unnamed;

import java.util.List;

/**
 * The /api/location.json reply: the register settings plus locations, version, notice and text ad.
 */
public class LocationConfig extends RegisterConfig {
    public List<LocationInfo> locations;
    public VersionInfo version;
    public ActivityInfo activity;
    public String notice;
    public String noticeLink;
    public String noticeType;
    public String adTitle;
    public String adLink;
    public boolean sendSpeedStat;
    public int rateInit;
    public int rateStep;
}
