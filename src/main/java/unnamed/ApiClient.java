/*
 * Sends the app's API requests to a list of server URLs and maps the replies onto typed result
 * objects. postEncrypted builds the request body, encrypts it with CryptoUtil.key and
 * Base64-encodes it. It then posts to each URL in turn until one reply decrypts to non-empty text.
 * When every URL fails, postWithBackup gets a newline-separated server list from three backup
 * addresses, or failing those from a DNS-over-HTTPS lookup, and runs one more pass with it.
 * parseResponse turns a decrypted JSON reply into an ApiResponse chosen by the request path, and
 * postAsync hands a request to RequestTask on a new thread.
 */
package unnamed;

import android.os.Handler;
import android.util.Base64;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiClient {
    /**
     * Each backup address is decrypted once, when the class loads. postWithBackup fetches them in
     * this order and stops at the first one that yields non-empty text.
     */
    public static final String backupUrl1 = CryptoUtil.decryptFromBase64("");
    public static final String backupUrl2 = CryptoUtil.decryptFromBase64("");
    public static final String backupUrl3 = CryptoUtil.decryptFromBase64("");
    /**
     * Set in the static block and left null if parsing throws IllegalArgumentException. It is
     * passed as the content type of every encrypted POST body built in postEncrypted.
     */
    public static final ContentType jsonMediaType;
    public static Handler handler;
    /**
     * Filled by createClient on its first successful call and reused by later builds. It stays
     * null while ClientFactory.createConfig throws, so the next createClient call tries again.
     */
    public static ClientConfig clientConfig;
    /**
     * Shared client created on first use by getClient. fetchText, postEncrypted and the DNS lookup
     * all obtain it there, so its 3-second connect timeout applies to each of them unless this
     * public field is replaced.
     */
    public static HttpClient client;

    static {
        ContentType mediaType = null;
        try {
            mediaType = ContentTypes.parse("application/json; charset=utf-8");
        } catch (IllegalArgumentException e) {
            // an invalid media type leaves the field null
        }
        jsonMediaType = mediaType;
        try {
            ContentTypes.parse("text/html; charset=utf-8");
        } catch (IllegalArgumentException e) {
            // result is not kept
        }
    }

    /**
     * Downloads a URL's body as text. It returns null on a non-successful status, a missing body
     * or any exception, so callers only need an emptiness check.
     */
    public static String fetchText(String url) {
        try {
            AppLogger.log("request backup: " + url);
            HttpClient httpClient = getClient();
            RequestBuilder builder = new RequestBuilder();
            builder.url(url);
            // Asks the server to close the connection after this response instead of keeping it
            // open for reuse.
            builder.headers.set("Connection", "close");
            HttpResponse resp = new HttpCall(httpClient, new HttpRequest(builder)).execute();

            if (resp.successful) {
                HttpResponseBody body = resp.body;
                if (body != null) {
                    return body.string();
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one client; later calls return the
     * same instance.
     */
    public static synchronized HttpClient getClient() {
        if (client == null) {
            client = createClient(3L);
        }
        return client;
    }

    /**
     * Builds a client with the given connect timeout and a fixed read timeout of 5, both converted
     * by TimeoutUtil.toMillis. The shared ClientConfig is created under the class lock on the
     * first call and reused afterwards. If building from it throws, a plain HttpClientBuilder with
     * the same timeouts is used instead, so a client is returned even when configuration fails.
     */
    public static HttpClient createClient(long seconds) {
        try {
            ClientConfig clientConfig;
            synchronized (ApiClient.class) {
                if (ApiClient.clientConfig == null) {
                    try {
                        ApiClient.clientConfig = ClientFactory.createConfig();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Copied to a local inside the lock, so the builder below sees one value even if
                // another thread changes the field afterwards.
                clientConfig = ApiClient.clientConfig;
            }
            HttpClientBuilder builder = ClientFactory.newBuilder(clientConfig);
            builder.connectTimeout = TimeoutUtil.toMillis(seconds);
            builder.readTimeout = TimeoutUtil.toMillis(5L);
            return new HttpClient(builder);
        } catch (Exception e) {
            e.printStackTrace();
            HttpClientBuilder builder = new HttpClientBuilder();
            builder.connectTimeout = TimeoutUtil.toMillis(seconds);
            builder.readTimeout = TimeoutUtil.toMillis(5L);
            return new HttpClient(builder);
        }
    }

    /**
     * Parses a decrypted reply. A missing or non-integer top-level status throws JSONException to
     * the caller, while msg is optional. request.path picks the result class for data; a path not
     * listed below leaves data null.
     */
    public static ApiResponse parseResponse(ApiRequest request, String body) throws JSONException {
        AppLogger.log("response: \n" + body);

        ApiResponse apiResponse = new ApiResponse();
        JSONObject json = new JSONObject(body);
        // code and status receive the same value.
        apiResponse.code = apiResponse.status = json.getInt("status");
        if (json.has("msg")) {
            apiResponse.msg = json.getString("msg");
        }
        if (!json.has("data")) {
            return apiResponse;
        }
        // optJSONObject returns null when data is an array, a string or JSON null, so such replies
        // return here with data still null.
        if (json.optJSONObject("data") == null) {
            return apiResponse;
        }
        String path = request.path;
        JSONObject data;

        if (path.equals("/api/register.json")) {
            data = json.getJSONObject("data");
            RegisterConfig config = new RegisterConfig();
            config.products = new ArrayList<>();
            // Each optional field is read only when present. A wrongly typed value throws, which
            // stops reading the fields after it; the exception is caught below, and config still
            // keeps the fields already set and is returned.
            try {
                if (data.has("connectAd")) {
                    config.connectAd = data.getBoolean("connectAd");
                }
                if (data.has("connectAdShowAtOpen")) {
                    config.connectAdShowAtOpen = data.getBoolean("connectAdShowAtOpen");
                }
                if (data.has("splashAd")) {
                    config.splashAd = data.getBoolean("splashAd");
                }
                if (data.has("bannerAd1")) {
                    config.bannerAd1 = data.getBoolean("bannerAd1");
                }
                if (data.has("bannerAd1Size")) {
                    config.bannerAd1Size = data.getString("bannerAd1Size");
                }
                if (data.has("bannerAd2")) {
                    config.bannerAd2 = data.getBoolean("bannerAd2");
                }
                if (data.has("bannerAd2Back")) {
                    config.bannerAd2Back = data.getBoolean("bannerAd2Back");
                }
                if (data.has("splashTime")) {
                    config.splashTime = data.getInt("splashTime");
                }
                if (data.has("checkingTime")) {
                    config.checkingTime = data.getInt("checkingTime");
                }
                if (data.has("user")) {
                    config.user = new UserInfo(data.getJSONObject("user"));
                }
                // Products are appended in array order. The list was created empty above, so it is
                // non-null even when the key is missing.
                if (data.has("products")) {
                    JSONArray productArr = data.getJSONArray("products");
                    for (int i = 0; i < productArr.length(); ++i) {
                        config.products.add(new ProductInfo(productArr.getJSONObject(i)));
                    }
                }
                if (data.has("preferGw2")) {
                    config.preferGw2 = data.getString("preferGw2");
                }
                if (data.has("fullAd1")) {
                    config.fullAd1 = data.getString("fullAd1");
                }
                // the following values are read but not kept
                if (data.has("fullAd2")) {
                    data.getString("fullAd2");
                }
                if (data.has("fullAdOn1")) {
                    config.fullAdOn1 = data.getString("fullAdOn1");
                }
                if (data.has("fullAdOn2")) {
                    data.getString("fullAdOn2");
                }
                if (data.has("nativeAd1")) {
                    data.getString("nativeAd1");
                }
                if (data.has("nativeAd2")) {
                    data.getString("nativeAd2");
                }
                if (data.has("nativeAdOn1")) {
                    data.getString("nativeAdOn1");
                }
                if (data.has("nativeAdOn2")) {
                    data.getString("nativeAdOn2");
                }
                if (data.has("baAd1")) {
                    config.baAd1 = data.getString("baAd1");
                }
                if (data.has("baAd2")) {
                    data.getString("baAd2");
                }
                if (data.has("baAdOn1")) {
                    config.baAdOn1 = data.getString("baAdOn1");
                }
                if (data.has("baAdOn2")) {
                    data.getString("baAdOn2");
                }
                if (data.has("fullGapTime")) {
                    config.fullGapTime = data.getLong("fullGapTime");
                }
                if (data.has("openGapTime")) {
                    config.openGapTime = data.getLong("openGapTime");
                }
                if (data.has("showContinueScreen")) {
                    config.showContinueScreen = data.getBoolean("showContinueScreen");
                }
                if (data.has("proxySelf")) {
                    config.proxySelf = data.getBoolean("proxySelf");
                }
                if (data.has("subsSku")) {
                    config.subsSku = data.getString("subsSku");
                }
                if (data.has("subsTxt")) {
                    config.subsTxt = data.getString("subsTxt");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            apiResponse.data = config;
        } else if (path.equals("/api/reset.json") ||
                path.equals("/api/setShareDone.json") ||
                path.equals("/api/connectionLog.json") ||
                path.equals("/api/smsLoginRegister.json") ||
                path.equals("/api/googleSignIn.json") ||
                path.equals("/api/payment/applyGooglePayment.json") ||
                path.equals("/api/payment/applyGoogleSubs.json") ||
                path.equals("/api/payment/applyRecoverPayment.json") ||
                path.equals("/api/speedStat.json") ||
                path.equals("/api/accountDeleteRequest.json")) {
            // Each of these paths answers with a user record as the whole data object.
            data = json.getJSONObject("data");
            apiResponse.data = new UserInfo(data);

        } else if (path.equals("/api/location.json")) {
            data = json.getJSONObject("data");
            LocationConfig config = new LocationConfig();
            config.locations = new ArrayList<>();
            config.products = new ArrayList<>();
            // Reads fields one by one like the register branch, adding locations, version,
            // activity, notice, speed-stat and rating fields. An exception again keeps whatever
            // was read before it.
            try {
                if (data.has("connectAd")) {
                    config.connectAd = data.getBoolean("connectAd");
                }
                if (data.has("connectAdShowAtOpen")) {
                    config.connectAdShowAtOpen = data.getBoolean("connectAdShowAtOpen");
                }
                if (data.has("splashAd")) {
                    config.splashAd = data.getBoolean("splashAd");
                }
                if (data.has("bannerAd1")) {
                    config.bannerAd1 = data.getBoolean("bannerAd1");
                }
                if (data.has("bannerAd1Size")) {
                    config.bannerAd1Size = data.getString("bannerAd1Size");
                }
                if (data.has("bannerAd2")) {
                    config.bannerAd2 = data.getBoolean("bannerAd2");
                }
                if (data.has("bannerAd2Back")) {
                    config.bannerAd2Back = data.getBoolean("bannerAd2Back");
                }
                if (data.has("splashTime")) {
                    config.splashTime = data.getInt("splashTime");
                }
                if (data.has("checkingTime")) {
                    config.checkingTime = data.getInt("checkingTime");
                }
                if (data.has("user")) {
                    config.user = new UserInfo(data.getJSONObject("user"));
                }
                if (data.has("locations")) {
                    JSONArray locArr = data.getJSONArray("locations");
                    for (int i = 0; i < locArr.length(); ++i) {
                        config.locations.add(new LocationInfo(locArr.getJSONObject(i)));
                    }
                }
                if (data.has("products")) {
                    JSONArray productArr = data.getJSONArray("products");
                    for (int i = 0; i < productArr.length(); ++i) {
                        config.products.add(new ProductInfo(productArr.getJSONObject(i)));
                    }
                }
                if (data.has("version")) {
                    config.version = new VersionInfo(data.getJSONObject("version"));
                }
                if (data.has("activity")) {
                    config.activity = new ActivityInfo(data.getJSONObject("activity"));
                }
                if (data.has("notice")) {
                    config.notice = data.getString("notice");
                }
                if (data.has("noticeLink")) {
                    config.noticeLink = data.getString("noticeLink");
                }
                if (data.has("noticeType")) {
                    config.noticeType = data.getString("noticeType");
                }
                if (data.has("sendSpeedStat")) {
                    config.sendSpeedStat = data.getBoolean("sendSpeedStat");
                }
                if (data.has("showContinueScreen")) {
                    config.showContinueScreen = data.getBoolean("showContinueScreen");
                }
                if (data.has("proxySelf")) {
                    config.proxySelf = data.getBoolean("proxySelf");
                }
                if (data.has("preferGw2")) {
                    config.preferGw2 = data.getString("preferGw2");
                }
                if (data.has("adTitle")) {
                    config.adTitle = data.getString("adTitle");
                }
                if (data.has("adLink")) {
                    config.adLink = data.getString("adLink");
                }
                if (data.has("fullAd1")) {
                    config.fullAd1 = data.getString("fullAd1");
                }
                // the following values are read but not kept
                if (data.has("fullAd2")) {
                    data.getString("fullAd2");
                }
                if (data.has("fullAdOn1")) {
                    config.fullAdOn1 = data.getString("fullAdOn1");
                }
                if (data.has("fullAdOn2")) {
                    data.getString("fullAdOn2");
                }
                if (data.has("nativeAd1")) {
                    data.getString("nativeAd1");
                }
                if (data.has("nativeAd2")) {
                    data.getString("nativeAd2");
                }
                if (data.has("nativeAdOn1")) {
                    data.getString("nativeAdOn1");
                }
                if (data.has("nativeAdOn2")) {
                    data.getString("nativeAdOn2");
                }
                if (data.has("baAd1")) {
                    config.baAd1 = data.getString("baAd1");
                }
                if (data.has("baAd2")) {
                    data.getString("baAd2");
                }
                if (data.has("baAdOn1")) {
                    config.baAdOn1 = data.getString("baAdOn1");
                }
                if (data.has("baAdOn2")) {
                    data.getString("baAdOn2");
                }
                if (data.has("fullGapTime")) {
                    config.fullGapTime = data.getLong("fullGapTime");
                }
                if (data.has("openGapTime")) {
                    config.openGapTime = data.getLong("openGapTime");
                }
                if (data.has("subsSku")) {
                    config.subsSku = data.getString("subsSku");
                }
                if (data.has("subsTxt")) {
                    config.subsTxt = data.getString("subsTxt");
                }
                if (data.has("rateInit")) {
                    config.rateInit = data.getInt("rateInit");
                }
                if (data.has("rateStep")) {
                    config.rateStep = data.getInt("rateStep");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            apiResponse.data = config;

        } else if (path.equals("/api/speedTestData.json")) {
            data = json.getJSONObject("data");
            SpeedTestData speedData = new SpeedTestData();
            speedData.speedTests = new ArrayList<>();
            try {
                if (data.has("speedTest")) {
                    JSONArray arr = data.getJSONArray("speedTest");
                    for (int i = 0; i < arr.length(); ++i) {
                        // Each array entry becomes its own SpeedTestData, collected in the list of
                        // the outer one.
                        speedData.speedTests.add(new SpeedTestData(arr.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            apiResponse.data = speedData;

        } else if (path.equals("/api/acquire.json")) {
            data = json.getJSONObject("data");
            AcquireConfig acquireConfig = new AcquireConfig();
            // Both fields refer to one list, so groups added below are also visible through
            // gateways.
            acquireConfig.gateways = acquireConfig.gatewayGroups = new ArrayList<>();
            try {
                if (data.has("enableDebug")) {
                    // debugEnabled and enableDebug get the same value.
                    acquireConfig.debugEnabled = acquireConfig.enableDebug = data.getBoolean("enableDebug");
                }
                if (data.has("geo")) {
                    acquireConfig.geo = data.getString("geo");
                }
                if (data.has("userIp")) {
                    acquireConfig.userIp = data.getString("userIp");
                }
                if (data.has("user")) {
                    acquireConfig.user = new UserInfo(data.getJSONObject("user"));
                }
                if (data.has("gatewayGroups")) {
                    JSONArray arr = data.getJSONArray("gatewayGroups");
                    for (int i = 0; i < arr.length(); ++i) {
                        acquireConfig.gatewayGroups.add(new GatewayGroup(arr.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            apiResponse.data = acquireConfig;

        } else if (path.equals("/api/ticket/listTicket.json") ||
                path.equals("/api/ticket/new.json") ||
                path.equals("/api/ticket/reply.json") ||
                path.equals("/api/ticket/ticketDetail.json")) {
            // The four ticket paths share one shape: an optional tickets array turned into
            // TicketInfo objects in order.
            data = json.getJSONObject("data");
            TicketList ticketList = new TicketList();
            ticketList.tickets = new ArrayList<>();
            try {
                if (data.has("tickets")) {
                    JSONArray arr = data.getJSONArray("tickets");
                    for (int i = 0; i < arr.length(); ++i) {
                        ticketList.tickets.add(new TicketInfo(arr.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            apiResponse.data = ticketList;

        } else if (path.equals("/api/ticket/setViewed.json")) {
            data = json.getJSONObject("data");
            apiResponse.data = new UserInfo(data);

        } else if (path.equals("/api/faq.json") || path.equals("/api/privacy.json")) {
            data = json.getJSONObject("data");
            // FAQ and privacy replies carry one optional content string; without it, content keeps
            // its default.
            FaqContent content = new FaqContent();
            try {
                if (data.has("content")) {
                    content.content = data.getString("content");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            apiResponse.data = content;
        }

        return apiResponse;
    }

    /**
     * Returns the first reply that decrypts to non-empty text, or null when no URL gives one. For
     * example, with urls [a, b] where a answers with status 500, a is added to failedUrls and b is
     * tried next. If b's reply decrypts, its text is returned and b is not recorded.
     */
    public static String postEncrypted(ApiRequest request) {
        List<String> failedUrls = request.failedUrls;
        HttpClient client = getClient();
        // Iterates a snapshot, so changes made to request.urls during the loop do not affect this
        // pass.
        List<String> urlCopy = new CopyOnWriteArrayList<>(request.urls);
        for (String url : urlCopy) {
            try {
                // The body is rebuilt and encrypted again for each URL attempt.
                String content = request.body();
                AppLogger.log("request: " + content);

                String encryptedData = null;
                try {
                    Cipher cipher = Cipher.getInstance("DES");
                    cipher.init(Cipher.ENCRYPT_MODE, CryptoUtil.key);
                    byte[] bytes = content.getBytes();
                    byte[] encryptedBytes = cipher.doFinal(bytes);
                    // Base64.DEFAULT inserts line breaks into longer output, and the body is sent
                    // with them.
                    encryptedData = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppLogger.log("request data: " + encryptedData);

                String appUrl = UrlResolver.resolve(url);
                AppLogger.log("request url: " + appUrl + request.path);
                AppLogger.log("full url: " + request.fullUrl());
                try {
                    URI uri = new URI(appUrl);
                    // A URL without a scheme or host, or with a port outside 0 to 65535, is
                    // skipped without being added to failedUrls. A URL whose request fails, by
                    // contrast, is recorded.
                    if (uri.getScheme() == null || uri.getHost() == null ||
                            (uri.getPort() != -1 && (uri.getPort() < 0 || uri.getPort() > 65535))) {
                        AppLogger.log("url is not valid");
                        continue;
                    }
                } catch (Exception ignored) {
                    AppLogger.log("url is not valid");
                    continue;
                }

                HttpRequestBody requestBody = HttpRequestBody.create(jsonMediaType, encryptedData);
                RequestBuilder builder = new RequestBuilder();
                builder.url(appUrl);
                builder.headers.set("Connection", "close");
                builder.method("POST", requestBody);
                HttpResponse resp = new HttpCall(client, new HttpRequest(builder)).execute();

                // Non-success statuses and empty decryption results are thrown, so the catch below
                // records the URL as failed and the loop moves on to the next one.
                if (!resp.successful) {
                    throw new IOException("status code: " + resp.code);
                }
                String result = resp.body.string();
                String plainData = CryptoUtil.decryptFromBase64(result);
                if (StringUtils.isEmpty(plainData)) {
                    throw new IOException("decryptFromBase64 error");
                }
                return plainData;
            } catch (Throwable t) {
                failedUrls.add(url);
                AppLogger.logError(t);
            }
        }
        return null;
    }

    /**
     * Retries through backup servers when postEncrypted returns empty text. Sources are tried in
     * order: the three backup addresses, then a DNS-over-HTTPS query. The first non-empty text is
     * read as newline-separated URLs, which replace request.urls for one more postEncrypted pass.
     * failedUrls keeps entries from both passes.
     */
    public static String postWithBackup(ApiRequest request) {
        String respStr = postEncrypted(request);
        if (StringUtils.isEmpty(respStr)) {
            // all known servers failed: look for backup server addresses
            String backupData = fetchText(backupUrl1);
            if (StringUtils.isEmpty(backupData)) {
                backupData = fetchText(backupUrl2);
            }

            if (StringUtils.isEmpty(backupData)) {
                backupData = fetchText(backupUrl3);
            }

            if (StringUtils.isEmpty(backupData)) {
                try {
                    AppLogger.log("getBackupServerByDns");
                    HttpClient httpClient = getClient();
                    RequestBuilder builder = new RequestBuilder();
                    // The query URL comes from AppConfig, and the accept header asks for the JSON
                    // form of the DNS answer that is read below.
                    builder.url(AppConfig.dohUrl);
                    builder.headers.set("Connection", "close");
                    builder.headers.set("accept", "application/dns-json");
                    HttpResponse resp = new HttpCall(httpClient, new HttpRequest(builder)).execute();

                    if (resp.successful) {
                        HttpResponseBody body = resp.body;
                        if (body != null) {
                            String result = body.string();
                            JSONObject json = new JSONObject(result);
                            // A reply without an Answer array throws here and ends in the catch,
                            // with backupData set to null.
                            JSONArray answers = json.getJSONArray("Answer");
                            if (answers.length() > 0) {
                                // Only the data field of the first answer record is used.
                                JSONObject answer = answers.getJSONObject(0);
                                backupData = answer.getString("data");
                                AppLogger.log("get IP: " + backupData);
                            } else {
                                backupData = null;
                            }
                        } else {
                            backupData = null;
                        }
                    } else {
                        backupData = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    backupData = null;
                }
            }

            AppLogger.log("backup data: " + backupData);
            if (!StringUtils.isEmpty(backupData)) {
                // split drops trailing empty strings, so text made only of newlines gives an empty
                // array and no retry. Text such as "a\nb" gives two URLs, tried in that order.
                String[] urls = backupData.split("\n");
                if (urls.length > 0) {
                    // A fresh synchronized list replaces the old URLs, so the retry tries only the
                    // backup servers.
                    request.urls = Collections.synchronizedList(new ArrayList<>());
                    for (String u : urls) {
                        request.urls.add(u);
                    }
                    respStr = postEncrypted(request);
                }
            }
        }
        return respStr;
    }

    public static void postAsync(ApiRequest request, ResponseCallback callback) {
        // Returns at once; each call starts a new thread that runs RequestTask with the request
        // and callback.
        new Thread(new RequestTask(5, request, callback)).start();
    }
}
