package unnamed;

import android.os.Bundle;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * One ad request: the ad unit and the request options. MainActivity passes empty options; the ad
 * SDK stand-in reads only the unit id.
 */
public class AdRequestParams {

    public final String adUnitId;
    public final LinkedHashSet keywords;
    public final String contentUrl;
    public final LinkedHashMap extras;
    public final Bundle generalParams;
    public final HashSet defaultExtras;
    public final HashSet neighboringContent;
    public final LinkedHashMap requestAgent;
    public final String publisherId;

    public AdRequestParams(String adUnitId, LinkedHashSet keywords, String contentUrl, LinkedHashMap extras, Bundle generalParams, HashSet defaultExtras, HashSet neighboringContent, LinkedHashMap requestAgent, String publisherId) {
        this.adUnitId = adUnitId;
        this.keywords = keywords;
        this.contentUrl = contentUrl;
        this.extras = extras;
        this.generalParams = generalParams;
        this.defaultExtras = defaultExtras;
        this.neighboringContent = neighboringContent;
        this.requestAgent = requestAgent;
        this.publisherId = publisherId;
    }
}
