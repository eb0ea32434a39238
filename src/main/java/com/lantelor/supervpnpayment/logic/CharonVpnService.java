/*
 * Runs the VPN as an Android VpnService that asks the backend for gateways, probes and ranks them,
 * and connects through one of three engines chosen by gateway type: the native charon library for
 * types 0 and 1, TcpConnection for 2 and 3, and SingBoxVpnThread for the rest. onStartCommand and
 * the native status callbacks never start or stop a tunnel themselves; they hand a profile, or
 * null, to setNextProfile, and the run loop on mConnectionHandler stops the old connection and
 * starts the new one. That thread starts only after the bound VpnStateService arrives, and state
 * and error changes are forwarded to that service under mServiceLock. When a connection fails,
 * tryFallbackGateway pops the next ranked gateway from gatewayToConnectList until none remain.
 */
package com.lantelor.supervpnpayment.logic;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.data.VpnProfile;
import com.lantelor.supervpnpayment.logic.imc.ImcState;
import com.lantelor.supervpnpayment.logic.imc.RemediationInstruction;
import com.lantelor.supervpnpayment.logic.singbox.SingBoxVpnThread;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.AcquireConfig;
import unnamed.AcquireException;
import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.AppInfoUtils;
import unnamed.AppLogger;
import unnamed.BypassAppList;
import unnamed.ErrorCodeMapper;
import unnamed.GatewayGroup;
import unnamed.GatewayVo;
import unnamed.LogBuffer;
import unnamed.LogReportJob;
import unnamed.PathUtils;
import unnamed.PrefsUtils;
import unnamed.StatusReportJob;
import unnamed.StringUtils;
import unnamed.UserInfo;

// charon VPN service
public class CharonVpnService extends VpnService implements Runnable
{
	/**
	 * Set from the acquire response on each connect; when true, a session-ending error report also
	 * uploads the buffered app log and the connection log.
	 */
	private static boolean isEnableDebug;
	/**
	 * Status codes passed by the native library into updateStatus; CHILD_SA_UP marks the tunnel
	 * connected, CHILD_SA_DOWN triggers a teardown, and every value from AUTH_ERROR to
	 * GENERIC_ERROR sends control to tryFallbackGateway with the matching error state.
	 */
	static final int STATE_CHILD_SA_UP = 1;
	static final int STATE_CHILD_SA_DOWN = 2;
	static final int STATE_AUTH_ERROR = 3;
	static final int STATE_PEER_AUTH_ERROR = 4;
	static final int STATE_LOOKUP_ERROR = 5;
	static final int STATE_UNREACHABLE_ERROR = 6;
	static final int STATE_CERTIFICATE_UNAVAILABLE = 7;
	static final int STATE_GENERIC_ERROR = 8;
	/* the log file (relative to app directory) */
	public static final String LOG_FILE = "charon.log";
	/**
	 * Intent extra keys read by onStartCommand; KEY_LOCATION names the location sent to the
	 * acquire API, and the boolean keys select start-only, fake-connected, toggle, reconnect and
	 * user-initiated disconnect handling.
	 */
	public static final String KEY_LOCATION = "KEY_LOCATION";
	public static final String KEY_RECONNECT = "KEY_RECONNECT";
	public static final String KEY_DISCONNECT_FROM_USER = "KEY_DISCONNECT_FROM_USER";
	public static final String KEY_MAKE_FOREGROUND = "KEY_MAKE_FOREGROUND";
	public static final String KEY_START_ONLY = "KEY_START_ONLY";
	public static final String KEY_FAKE_MODE = "KEY_FAKE_MODE";
	public static final String KEY_CONNECT_OR_DISCONNECT = "KEY_CONNECT_OR_DISCONNECT";

	private static final String TAG = CharonVpnService.class.getSimpleName();
	/**
	 * Created while the service is constructed on the main thread, so runnables posted to these
	 * handlers run there; disconnectHandler holds only the auto-disconnect job and
	 * reconnectHandler only the reconnect poll, so each can be cleared with
	 * removeCallbacksAndMessages(null) without touching the other.
	 */
	private Handler handler = new Handler();
	/**
	 * Set when a teardown starts and cleared once a new connection starts or an acquire fails;
	 * while true, setErrorDisconnect, tryFallbackGateway and CHILD_SA_DOWN handling do nothing, so
	 * errors raised by the teardown itself are neither reported nor retried.
	 */
	private volatile boolean mIsDisconnecting;
	private volatile String mCurrentCertificateAlias;
	private Handler disconnectHandler = new Handler();
	private Handler reconnectHandler = new Handler();
	/**
	 * Posted by disconnectDelay to end a session after the user's auto-disconnect time; it acts
	 * only if the state service still reports CONNECTED, so a job firing after a manual disconnect
	 * does nothing.
	 */
	public class DisconnectJob implements Runnable{
		private DisconnectJob() {
		}

		@Override
		public void run() {
			if (mService != null && mService.getState() == VpnStateService.State.CONNECTED) {
                AppLogger.log("DisconnectJob running....");
				Toast.makeText(context, R.string.vpn_disconnect_msg, Toast.LENGTH_SHORT).show();
				setNextProfile(null);
			}
		}
	}
	/**
	 * Polls until the previous tunnel has reached DISABLED before acquiring a new one, so a new
	 * connection does not start while the old teardown is still running. It reposts itself every
	 * 300 ms up to 20 times, about 6 seconds; if DISABLED never appears, no reconnect is made.
	 */
	public class ReconnectJob implements Runnable{
		private String location;
		private int count;
		public ReconnectJob(String location){
			this.location = location;
			this.count = 0;
		}
		@Override
		public void run() {
			if(mService.getState() == VpnStateService.State.DISABLED){
				acquireVpnAndConnect(location);
			}else{
				if(count < 20){
					reconnectHandler.postDelayed(this, 300);
					count++;
				}
			}
		}

	}
	/* use a separate thread for charon to allow the plugin to do blocking calls */
	private Thread mConnectionHandler;
	/* the currently active profile and a new one to start */
	private VpnProfile mCurrentProfile, mNextProfile;
	/* update of the profile is pending */
	private volatile boolean mProfileUpdated;
	/* whether or not the handler thread should terminate */
	private volatile boolean mTerminate;
	/* assigned VpnStateService instance */
	private VpnStateService mService;
	/* used to synchronize threads waiting to bind to the service */
	private final Object mServiceLock = new Object();
	private FirebaseAnalytics mFirebaseAnalytics;
	private String mLogFile;
	private String mAppDir;
	private Context context;
	private AppConfig config;
	/**
	 * Ranked gateways still untried for the current location; replaced on each acquire and
	 * consumed one at a time by obtainOneGatewayToConnect, first for the initial connect and then
	 * by each fallback.
	 */
	private List<GatewayVo> gatewayToConnectList = new ArrayList<>();
	/**
	 * True once a fallback gateway has been tried in this connect request; initUdpConnection then
	 * uses MTU 1000 instead of 1360. onStartCommand resets it for each new request.
	 */
	private boolean alreadyUseRelay = false;
	private String currentLocation = null;
	/**
	 * Written by configAllowApps on each establish and read through isUsingSmartRoute.
	 */
	private boolean isSmartRoute = false;

	/**
	 * Packages that the normal route keeps out of the tunnel unless the KEY_PROXY_GMS_ENABLE or
	 * KEY_PROXY_SELF preference is set.
	 */
	public static final String[] GMS_PROCESS = new String[] {
			"com.google.android.gms",
			"com.google.android.gms.ads",
			"com.android.sdksandbox",
			"com.google.android.gms.persistent",
			"com.google.android.gms.ui",
			"com.google.android.gsf",
			"com.android.vending",
			"com.google.android.adservices",
			"com.google.android.adservices.api",
			"com.android.adservices.api",
			"com.android.adservices",
			"com.google.android.webview",
			"com.android.webview"
	};

	/**
	 * Stays false if loading the native library throws, because the static block catches
	 * Throwable; obtainOneGatewayToConnect then skips every type 0 or 1 gateway, since those need
	 * the native charon bridge.
	 */
	public static boolean STRONGSWAN_JNI_LOADED = false;
	static {
		try{
			System.loadLibrary("androidbridge");
			STRONGSWAN_JNI_LOADED = true;
		} catch (Throwable e){
			e.printStackTrace();
		}
	}

	private static final int GATEWAY_CONNECT_SIZE_HY2 = 2;
	private static final int GATEWAY_CONNECT_SIZE_HY2_BACK = 1;
	private static final int GATEWAY_CONNECT_SIZE_TCP = 2;
	private static final int GATEWAY_CONNECT_SIZE_TCP_BACK = 1;
	private static final int GATEWAY_CONNECT_SIZE_MAIN = 2;
	private static final int GATEWAY_CONNECT_SIZE_RELAY = 1;

	/**
	 * Entry point for a connect: it resets the gateway list, shows CONNECTING, and runs the
	 * acquire request, probing and profile setup on a new thread because they block on network
	 * I/O. Failure paths set an error state on the state service instead of throwing, and a
	 * success ends in setNextProfile, which wakes the run loop.
	 */
	private void acquireVpnAndConnect(String location) {
        currentLocation = location;
        gatewayToConnectList = new ArrayList<>();

        //已经退出登录，不需要继续。
        if(config.userInfo == null){
            return;
        }

        // A pending auto-disconnect from an earlier session would otherwise cut the new
        // connection.
        disconnectHandler.removeCallbacksAndMessages(null);
        //显示：连接中
		handler.post(new Runnable() {
			@Override
			public void run() {
				setState(VpnStateService.State.CONNECTING);
			}
		});
		// The app log buffer is emptied so a later debug log report covers only this attempt; it
		// is locked on the same object that sendErrorStatus uses when copying it.
		LogBuffer logBuffer = AppLogger.buffer;
		synchronized (logBuffer) {
			logBuffer.entries.clear();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
                //1.发送Api请求，认识用户，获得一批服务器
				try {
					//每次连接，都从已经登录用户信息中，重新取得最新的 userInfo
					UserInfo userVo = config.userInfo;
					ApiRequest request = new ApiRequest();
					request.baseUrl = config.buildBaseUrl();
					request.path = "/api/acquire.json";
					request.addParam("username", userVo.username);
					request.addParam("password", userVo.password);
					request.addParam("signInUsername", userVo.signInUsername);
					request.addParam("signInPassword", userVo.signInPassword);
					request.addParam("loginType", userVo.loginType+"");
					request.addParam("platform", "a");
					request.addParam("location", location);
					request.addParam("alias", AppInfoUtils.getAlias(context));
					request.addParam("channel", AppInfoUtils.getChannel(context));
					request.addParam("appVersionCode", StringUtils.getVersionCode(context)+"");
					request.addParam("deviceId", AppConfig.getInstance(context).getDeviceId());
					request.addParam("imsi", AppConfig.getInstance(context).getDeviceId());
					String packageName;
					try{
						packageName = context.getPackageName();
					}catch (Exception e){
						e.printStackTrace();
						packageName = "";
					}
					request.addParam("package", packageName);
					request.addParam("sign", AppInfoUtils.getSign(context));
					request.addParam("localGeo", AppInfoUtils.getLocalGeo(context));
					try{
						request.addParam("s1", getS1(userVo.username));
						request.addParam("s2", getS2(userVo.username));
					}catch (Throwable e){
						e.printStackTrace();
					}
					request.addParam("box", "true");
					// Sends the current TCP-mode and config-version preferences, which default to
					// false and 0 when unset.
					request.addParam("tcpOnly", String.valueOf(config.prefs.getBoolean("KEY_TCP_MODE_ENABLE", false)));
					request.addParam("configVersion", String.valueOf(config.prefs.getInt("KEY_CONFIG_VERSION", 0)));

					//下面的 请求还失败了 则告诉用户一个稍后再试的提示，并结束操作。
					String postReturn = ApiClient.postWithBackup(request);
					if(postReturn == null){//请求失败
						// An AcquireException lands in the outer catch below, which sets
						// ACQUIRE_FAIL on the main thread.
						throw new AcquireException(0, 0);
					}

					ApiResponse result;
					try{
						result = ApiClient.parseResponse(request, postReturn);
					}catch (Exception e){
						//解析错误都认为是请求 服务器 返回错误，导致无法继续操作。
						throw new AcquireException(0, 0);
					}

					//请求成功 处理
					if(!result.isSuccess()){
						//API不成功，就要直接退出了，不然后续操作会出空指针
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(result.getMessage().length() > 0){
									Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
								}
								// mIsDisconnecting is cleared first so setErrorDisconnect is not
								// swallowed as part of a teardown; each listed API code maps to
								// one error state, any other code becomes API_FAIL, and only
								// PURCHASE_REQUIRED is set without sending an error report.
								mIsDisconnecting = false;
								int code = result.code;
								AppLogger.log("Acquire error with code: " + code);
								if(code == -11){
									setErrorDisconnect(VpnStateService.ErrorState.VIP_EXPIRED,true);
								}else if(code == -15){
									setErrorDisconnect(VpnStateService.ErrorState.PURCHASE_REQUIRED,false);
								}else if(code == -13){
									setErrorDisconnect(VpnStateService.ErrorState.WRONG_SIGN_IN_PASSWORD,true);
								}else{
									setErrorDisconnect(VpnStateService.ErrorState.API_FAIL,true);
								}
							}
						});

						return;
					}

					//到此为止，request 请求成功，result 结果正常，下面是活产数据的代码
					AcquireConfig acquireConfig = (AcquireConfig) result.data;
					UserInfo resultUser = acquireConfig.user;
					saveGeo(resultUser, acquireConfig.geo,acquireConfig.userIp);
					isEnableDebug = acquireConfig.debugEnabled;

					final String extraMessage = result.extraMessage==null || result.extraMessage.length()==0 ? "" :  result.extraMessage;
					if(extraMessage.length() > 0){
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, extraMessage, Toast.LENGTH_LONG).show();
							}
						});
					}

					//处理远端服务器，必须处理 gateways，这样才能进下面的操作
					List<GatewayGroup> gatewayGroupList = acquireConfig.gateways;
					// The connect goes on only if at least one group has a gateway; a missing or
					// empty list, or groups that are all empty, end with ACQUIRE_RETURN_EMPTY.
					boolean acquireReturnEmptyCheck = true; // 结果为空，触发错误处理
					if (gatewayGroupList != null && !gatewayGroupList.isEmpty()) {
						for (GatewayGroup gr : gatewayGroupList) {
							if (!gr.gateways.isEmpty()) {
								acquireReturnEmptyCheck = false; // 至少有一个节点，继续连接
								break;
							}
						}
					}

					if (acquireReturnEmptyCheck) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, R.string.try_another, Toast.LENGTH_SHORT).show();
								mIsDisconnecting = false;
								setErrorDisconnect(VpnStateService.ErrorState.ACQUIRE_RETURN_EMPTY,true);
							}
						});
						return;
					}

					//到此为止，处理远端服务器为 非空
					List<GatewayVo> gatewayList = getFastestGateway(gatewayGroupList);
					gatewayToConnectList.clear();
					gatewayToConnectList.addAll(gatewayList);
					// Pops the best usable candidate; the gateways left in the list become
					// fallbacks for tryFallbackGateway.
					GatewayVo gv = obtainOneGatewayToConnect();
					//没有获得可用的 gateway
					if(gv == null){
						AppLogger.log("no gateway found");
						mIsDisconnecting = false;
						setErrorDisconnect(VpnStateService.ErrorState.GATEWAY_OBTAIN_EMPTY,true);
						return;
					}else{
						//获得了可用的 gateway
						AppLogger.log("obtain one gateway: " + gv.host);
						//1.准备 profile 并连接
						prepareProfileAndConnect(gv);
						//2.保存所有的网关信息
						saveApiGateway(gatewayList, request.failedGateways);
					}
				}
				catch (Exception e) {
					AppLogger.log("Acquire error with exception: ");
					AppLogger.logException(e);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							mIsDisconnecting = false;
							setErrorDisconnect(VpnStateService.ErrorState.ACQUIRE_FAIL,true);
						}
					});
				}

			}
		}).start();
    }

	/**
	 * 用 gateway 的 replacements 填充 group 的模板，并复制 group 的名称和备注
	 * @param gv gateway
	 * @param group gateway group
	 */
	private void applyConfig(GatewayVo gv, GatewayGroup group){
		// Replaces every key of gv.replacements in the group template with its value; for example
		// template "{host}:{port}" with replacements host to gw1 and port to 8443 gives
		// "gw1:8443". A group with no template leaves resolvedConfig unchanged, but the group name
		// and remark are copied either way.
		String resolved = group.template;
		if(StringUtils.hasText(resolved)){
			Iterator<Map.Entry<String, String>> iter = gv.replacements.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				resolved = resolved.replace(entry.getKey(), entry.getValue());
			}
			gv.resolvedConfig = resolved;
		}
		gv.groupName = group.groupName;
		gv.groupRemark = group.groupRemark;
	}

	/**
	 * Called by BuilderAdapter.establish on the builder about to create the TUN device.
	 * VpnService.Builder rejects mixing allowed and disallowed applications, so each branch uses
	 * only one kind: the normal route keeps listed apps out of the tunnel, while smart route lets
	 * only the listed apps into it. Packages that are not installed are ignored.
	 */
	private synchronized void configAllowApps(Builder builder){
		isSmartRoute = false;
		Set<String> disallowedApps = BypassAppList.bypassPackages;
		// Either preference keeps the GMS packages, the system "android" package and this app
		// inside the tunnel in normal mode, and adds a few system packages to the allowed set in
		// smart mode.
		boolean proxyGms = false;
		if(config.prefs.getBoolean("KEY_PROXY_GMS_ENABLE", false)){
			proxyGms = true;
		}
		if(config.prefs.getBoolean("KEY_PROXY_SELF", false)){
			proxyGms = true;
		}
		if(!config.isSmartRouteEnabled()){//非智能路由

			for(String key: disallowedApps){
				try {
					builder.addDisallowedApplication(key);
				}catch (PackageManager.NameNotFoundException ignore){
				}
			}
			if(!proxyGms){
				for(String item: GMS_PROCESS){
					try {
						builder.addDisallowedApplication(item);
					}catch (Exception ignore){
					}
				}
				try {
					builder.addDisallowedApplication("android");
				}catch (Exception ignore){
				}
				try {
					builder.addDisallowedApplication(getPackageName());
				} catch (Exception e) {
				}
			}
			
		}else{//智能线路(现在是： 只允许大流量的app走VPN)
			isSmartRoute = true;
			Set<String> bypassApps = BypassAppList.bypassPackages;
			Set<String> allowApps = config.allowedApps;
			// Allowed apps that also appear in the bypass set are left out, so bypass wins when a
			// package is on both lists.
			for(String key : allowApps){
				if(!bypassApps.contains(key)){
					try {
						builder.addAllowedApplication(key);
					}catch (PackageManager.NameNotFoundException ignore) {
					}
				}
			}
			if(proxyGms){
				try {
					builder.addAllowedApplication("com.google.android.gms");
				} catch (Exception e2) {
				}
				try {
					builder.addAllowedApplication("android");
				} catch (Exception e2) {
				}
				try {
					builder.addAllowedApplication("com.google.android.gsf");
				} catch (Exception e2) {
				}
				try {
					builder.addAllowedApplication("com.android.providers.downloads");
				} catch (Exception e2) {
				}
				try {
					builder.addAllowedApplication("com.android.providers.downloads.ui");
				} catch (Exception e2) {
				}
			}
		}
	}

	/***
	 * 1.获取每个group 中ping时间，从小到大，排列前limit个记录，
	 * 2.替换host模板
	 * @param groupList: 表示很多个gateway group
	 */
	private List<GatewayVo> getFastestGateway(List<GatewayGroup> groupList) {
		// Measures every gateway in parallel, sorts each group from fastest to slowest, and keeps
		// the first gr.limit of each group in group order after filling in its config. For a group
		// with limit 2 and speeds 51200, 0 and 20480, the result holds the 51200 and 20480
		// gateways. It expects a non-null groupList, which the caller has already checked.
		List<GatewayVo> fastestGateways = new ArrayList<>();

		int count = 0;
		if (groupList != null && !groupList.isEmpty()) {
			for (GatewayGroup gr : groupList) {
				count += gr.gateways.size();
			}
		}

		// The latch counts one per gateway, so await returns only when every probe has finished;
		// each ping or connect is bounded by an 800 ms timeout, name lookup aside.
		final CountDownLatch countDownLatch = new CountDownLatch(count);
		LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
		// With an unbounded work queue the pool never grows past its five core threads, so at most
		// five probes run at once and the rest wait in the queue.
		final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(5, 50, 5, TimeUnit.SECONDS, workQueue);
		try {
			for (GatewayGroup gr : groupList) {
				for (final GatewayVo vo : gr.gateways) {
					threadPool.execute(new Runnable() {
						@Override
						public void run() {
							Integer type = vo.type;
							boolean useSpeed443 = false;
							// Types 4 and above are probed with a TCP connect to port 443; lower
							// or null types use a reachability ping.
							if (type == null) {
								useSpeed443 = false;
							} else {
								if (type.intValue() >= 4) {
									useSpeed443 = true;
								}
							}
							long value = 0;
							if (useSpeed443) {
								value = getGatewaySpeedBy443(vo.host);
							} else {
								value = getGatewaySpeedByPing(vo.host);
							}
							vo.speed = value;
							countDownLatch.countDown();
						}
					});
				}
			}
			// If await is interrupted, the catch logs it and sorting goes on with whatever speeds
			// were measured; shutdown lets queued probes finish but accepts no new ones.
			countDownLatch.await();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			threadPool.shutdown();
		}

		//从快到慢排序，每个group中都取前几个
		for (GatewayGroup gr : groupList) {
			ArrayList<GatewayVo> resultList = gr.gateways;
			// Higher speed sorts first, so unreachable gateways with speed 0 end up last.
			resultList.sort(new Comparator<GatewayVo>() {
				@Override
				public int compare(GatewayVo g1, GatewayVo g2) {
					if (g1.speed > g2.speed) {
						return -1;
					} else if (g1.speed < g2.speed) {
						return 1;
					} else {
						return 0;
					}
				}
			});

			AppLogger.log("--------ping result begin -------");
			for (GatewayVo gv : resultList) {
				AppLogger.log("ping " + gv.host + "-->" + gv.speed);
			}
			AppLogger.log("--------ping result end -------");

			// Only the first gr.limit entries are resolved and returned; a limit larger than the
			// group takes the whole group.
			for (GatewayVo gv : resultList.subList(0, Math.min(gr.limit, resultList.size()))) {
				//host 模板 --> 根据 replacements 生成 resolvedConfig
				applyConfig(gv,gr);

				fastestGateways.add(gv);
				AppLogger.log("add gw: " + gv.host + "-->" + gv.speed);
			}
		}

		return fastestGateways;
	}

	// 通过 ping 的耗时估算速度
	private long getGatewaySpeedByPing(String ip) {
		// Returns a score inversely proportional to the round trip, 2048000 divided by the elapsed
		// milliseconds, so 40 ms scores 51200 and 800 ms scores 2560. Unreachable hosts, lookup
		// failures and timeouts score 0, and an elapsed time of 0 ms scores a fixed 100.
		try {
			InetAddress address = InetAddress.getByName(ip);
			Calendar ca = Calendar.getInstance();
			long start = ca.getTimeInMillis();
			if (address.isReachable(800)) {
				ca = Calendar.getInstance();
				long end = ca.getTimeInMillis();
				if (end - start <= 0) {
					return 100;
				}
				return 2048000 / (end - start);
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	// 通过 443 端口建立连接的耗时估算速度
	private long getGatewaySpeedBy443(String ip) {
		// Uses the same score as the ping probe, 2048000 divided by the connect time in
		// milliseconds, so 100 ms scores 20480; a refused or timed-out connect scores 0, and 0 ms
		// scores 100.
		int connectTimeoutMillis = 800;

		long start = Calendar.getInstance().getTimeInMillis();

		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(ip, 443), connectTimeoutMillis);

			long end = Calendar.getInstance().getTimeInMillis();

			long ms = end - start;
			if (ms <= 0) {
				return 100;
			}
			return 2048000 / ms;
		} catch (IOException e) {
			return 0;
		}
	}

	private long getGatewaySpeed(InputStream is)  {
		long size = 0;
		long elapsed = 0;
		Calendar ca;
		try {
			ca = Calendar.getInstance();
			long start = ca.getTimeInMillis();
			byte[] buf = new byte[2048];
			int backSize = 0;
			while ((backSize = is.read(buf)) != -1) {
				size += backSize;
			}
			is.close();
			ca = Calendar.getInstance();
			long end = ca.getTimeInMillis();
			elapsed = end - start;
			if (elapsed == 0) {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return (long) ((size * 8.0 * 1000.0) / elapsed);
	}

	/**
	 * These engine starters are called from the run loop while it holds this object's monitor,
	 * right after mCurrentProfile has been set to the profile they read.
	 */
	private void initTcpConnection(){
		TcpConnection connection = new TcpConnection(CharonVpnService.this, mCurrentProfile,config);
		connection.start();
	}

	private void initHy2Connection(){
		SingBoxVpnThread singBox = new SingBoxVpnThread(CharonVpnService.this, mCurrentProfile,config);
		singBox.start();
	}

	/**
	 * Starts the native charon daemon with a BuilderAdapter that the native side calls back to
	 * build the TUN device, then hands it serialized settings taken from the profile. If the
	 * daemon fails to start, the error is reported, the state goes to DISABLED, and
	 * mCurrentProfile is cleared so stopCurrentConnection later has nothing to stop.
	 */
	private void initUdpConnection(){
		BuilderAdapter builder = new BuilderAdapter(mCurrentProfile.getName());
		if (initializeCharon(builder, mLogFile, mAppDir, false, false))
		{
				AppLogger.log("charon started");
				SettingsWriter writer = new SettingsWriter();
				writer.setValue("global.language", Locale.getDefault().getLanguage());
				if(alreadyUseRelay){//第一个VPN连接失败，尝试第2个VPN，用MTU 1000
					writer.setValue("global.mtu", 1000);
				}else{//第1个VPN
					writer.setValue("global.mtu", 1360);
				}
				writer.setValue("global.rsa_pss", false);
				writer.setValue("global.crl", false);
				writer.setValue("global.ocsp", false);
				writer.setValue("connection.type", mCurrentProfile.getVpnType().getIdentifier());
				writer.setValue("connection.server", mCurrentProfile.getGateway());
				writer.setValue("connection.port", mCurrentProfile.getPort());
				writer.setValue("connection.username", mCurrentProfile.getUsername());
				writer.setValue("connection.password", mCurrentProfile.getPassword());				

				initiate(writer.serialize());
		}
		else
		{
			AppLogger.log("failed to start charon");
			setErrorDisconnect(VpnStateService.ErrorState.CHARON_START_ERROR,true);
			setState(VpnStateService.State.DISABLED);
			mCurrentProfile = null;
		}
	}

	/**
	 * 从gatewayToConnectList中弹出一个
	 */
    private synchronized GatewayVo obtainOneGatewayFromList() {
        // Removes from the head, so gateways are tried in the order getFastestGateway produced;
        // synchronized because both the acquire thread and the fallback path triggered by status
        // callbacks take from the list.
        if(gatewayToConnectList.size() > 0){
			return gatewayToConnectList.remove(0);
        }
        return null;
    }

	/**
	 * 从gatewayToConnectList中弹出
	 */
	private synchronized GatewayVo obtainOneGatewayToConnect(){
		// Skips gateways with no type, and type 0 or 1 gateways when the native library did not
		// load, and returns null once the list is empty. For example, a list of [null type, type
		// 1, type 4] without the native library yields the type 4 gateway and leaves the list
		// empty.
		GatewayVo gatewayVo = null;
        while (true){
			gatewayVo = obtainOneGatewayFromList();
			if(gatewayVo != null){
				if(gatewayVo.type == null) {
					continue;
				} else {
					if (gatewayVo.type.intValue() == 0 || gatewayVo.type.intValue() == 1) {
						//for old UDP mode, only enable strongswan mode when libandroidbridge binary is available
						if(!STRONGSWAN_JNI_LOADED){
							continue;
						} else {
							return gatewayVo;
						}
					} else {
						return gatewayVo;
					}
				}
			} else {
				return null;
			}
		}
    }

	/**
	 * 根据GatewayVo中的参数，设置 profile相关参数必须的对象，注意：username 有两个可能的值：loginUsername/signInUsername
	 */
	private void prepareProfileAndConnect(GatewayVo gatewayVo) {
		// When signInUsername has text, the sign-in credentials are used; otherwise the nested
		// check fails on the same field, so the main login username and password are used. A null
		// gateway or a logged-out user passes null to setNextProfile, which tears the connection
		// down.
		VpnProfile profile = null;
		UserInfo userVo = config.userInfo;
		if(gatewayVo != null && userVo != null){
			profile = new VpnProfile();
			profile.setGatewayVo(gatewayVo);
			profile.setName(getResources().getString(R.string.app_name));
			profile.setGateway(gatewayVo.host);
			if(StringUtils.hasText(userVo.signInUsername)){
				profile.setUsername(userVo.signInUsername);
				profile.setPassword(userVo.signInPassword);
			}else{
				String username = StringUtils.hasText(userVo.signInUsername) && StringUtils.hasText(userVo.signInPassword)? userVo.signInUsername : userVo.username;
				String password = StringUtils.hasText(userVo.signInUsername) && StringUtils.hasText(userVo.signInPassword)? userVo.signInPassword : userVo.password;
				profile.setUsername(username);
				profile.setPassword(password);
			}
			profile.setCertificateAlias(gatewayVo.certAlias);
			profile.setPort(gatewayVo.port);
			profile.setGwType(gatewayVo.type);
		}
		setNextProfile(profile);
	}
	 
	
	@Override
	public void onCreate()
	{
		// VpnStateService is bound here, but mConnectionHandler starts only once the binding
		// arrives in onServiceConnected; profiles set before then wait in mNextProfile.
		context = this;
		config = AppConfig.getInstance(this);
		mLogFile = getLogFile(this);
		mAppDir = getFilesDir().getAbsolutePath();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		/* use a separate thread as main thread for charon */
		mConnectionHandler = new Thread(this);

		/* start the less frequently used components */
		bindService(new Intent(this, VpnStateService.class),
					mServiceConnection, BIND_AUTO_CREATE);
		broadcastReceiver = new SuperBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// 屏幕亮了监听

		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver reacts to idle-mode changes by pausing or waking sing-box; connectivity
		// changes only update the stored network type, and screen-on events are only logged.
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		/* also shut down the handler thread */
		mTerminate = true;
		// mTerminate is already set, so after the null profile stops the connection the run loop
		// returns instead of waiting again; the join below waits at most 3 seconds for that.
		setNextProfile(null);
		try {
			mConnectionHandler.join(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(broadcastReceiver !=null){
			unregisterReceiver(broadcastReceiver);
		}
		if (mService != null)
		{
			unbindService(mServiceConnection);
		}

		disconnectHandler.removeCallbacksAndMessages(null);
	}

	public class SuperBroadcastReceiver extends BroadcastReceiver{
		/**
		 * Last network type seen in connectivity broadcasts; it is only recorded.
		 */
		private int preType = 0;
		private long lastCheck = 0;

		private SuperBroadcastReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
            AppLogger.log("SuperBroadcastReceiver...." + intent);
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetInfo != null) {
					int netType = activeNetInfo.getType();
					if(netType != preType){
						preType = netType;
					}
				}
			} else if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(intent.getAction())) {
				// Only sing-box connections are paused when the device enters idle mode and woken
				// when it leaves it; charon and TCP connections are left alone.
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				if (mService != null && mService.getState() == VpnStateService.State.CONNECTED) {//已连接状态
					if(mCurrentProfile !=null && mCurrentProfile.isSingBox()){
						AppLogger.log("reset network...");
						SingBoxVpnThread singBox = mCurrentProfile.getSingBoxConnection();
						if (singBox != null) {
							if (powerManager != null && powerManager.isDeviceIdleMode()) {
								singBox.pause();
							} else if (powerManager != null && !powerManager.isDeviceIdleMode()) {
								singBox.wake();
							}
						}
					}
				}
			}
		}
	}
	private SuperBroadcastReceiver broadcastReceiver;
	/**
	 * native methods implemented by libandroidbridge
	 */
	public native boolean initializeCharon(BuilderAdapter builder, String logfile,
											String appdatadir, boolean byod,
										    boolean enableTunDevice);
	/**
	 * initiate takes the string produced by SettingsWriter.serialize, and initializeCharon
	 * receives the BuilderAdapter that the native side calls back into while it sets up the
	 * tunnel.
	 */
	public native void initiate(String settings);
	public native void deinitializeCharon();
	public native String getS1(String username);
	public native String getS2(String username);

	/**
	 * Wraps a VpnService.Builder for the native side: each add or set call returns false instead
	 * of throwing on invalid input, and addresses, routes and MTU are also recorded in mCache so
	 * the same tunnel settings can be replayed. DNS servers and search domains are not recorded.
	 * Methods synchronize on the adapter.
	 */
	public class BuilderAdapter
	{
		private final String mName;
		private Builder mBuilder;
		private BuilderCache mCache;
		private BuilderCache mEstablishedCache;

		public BuilderAdapter(String name)
		{
			mName = name;
			mBuilder = createBuilder(name);
			mCache = new BuilderCache();
		}

		/**
		 * Each builder gets the profile name as its session, an intent opening MainActivity as its
		 * configure intent, and on Android 10 and later is marked unmetered.
		 */
		private Builder createBuilder(String name)
		{
			Builder builder = new Builder();
			builder.setSession(mName);

			Context context = getApplicationContext();
			PendingIntent pending = PendingIntent.getActivity(context, 0,
										new Intent(context, MainActivity.class),
			                    		PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			builder.setConfigureIntent(pending);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				builder.setMetered(false); // mark this VPN connection as unmetered
			}
			return builder;
		}

		public boolean addAddress(String address, int prefixLength)
		{
			synchronized (this)
			{
				try
				{
					mBuilder.addAddress(address, prefixLength);
					mCache.addAddress(address, prefixLength);
				}
				catch (IllegalArgumentException ex)
				{
					return false;
				}
			}
			return true;
		}

		public boolean addDnsServer(String address)
		{
			synchronized (this)
			{
				try
				{
					mBuilder.addDnsServer(address);
				}
				catch (IllegalArgumentException ex)
				{
					return false;
				}
			}
			return true;
		}

		public boolean addRoute(String address, int prefixLength)
		{
			synchronized (this)
			{
				try
				{
					mBuilder.addRoute(address, prefixLength);
					mCache.addRoute(address, prefixLength);
				}
				catch (IllegalArgumentException ex)
				{
					return false;
				}
			}
			return true;
		}

		public boolean addSearchDomain(String domain)
		{
			synchronized (this)
			{
				try
				{
					mBuilder.addSearchDomain(domain);
				}
				catch (IllegalArgumentException ex)
				{
					return false;
				}
			}
			return true;
		}

		/**
		 * Applies the app filter, creates the TUN device and returns its raw descriptor, detached
		 * so the caller owns and must close it; -1 signals failure. After success the builder and
		 * cache are replaced with fresh ones and the used cache becomes mEstablishedCache, so the
		 * next establish starts from empty settings and establishNoDns can replay this one.
		 */
		public synchronized int establish()
		{
			configAllowApps(mBuilder);
			ParcelFileDescriptor fd = null;
			try {
				fd = mBuilder.establish();
			}catch (Exception e){
				e.printStackTrace();
				return -1;
			}
			if(fd == null){
				return -1;
			}
			setLastConnectionTime(System.currentTimeMillis());
			mBuilder = createBuilder(mName);
			mEstablishedCache = mCache;
			mCache = new BuilderCache();
			return fd.detachFd();
		}

		/**
		 * Rebuilds a TUN device from the last established addresses, routes and MTU with no DNS
		 * server; returns -1 if nothing has been established yet or the builder fails. Unlike
		 * establish, it does not apply the allowed-app filter.
		 */
		public synchronized int establishNoDns()
		{
			if (mEstablishedCache == null)
			{
				return -1;
			}
			ParcelFileDescriptor fd = null;
			
			try {
				Builder builder = createBuilder(mName);
				mEstablishedCache.applyData(builder);
				fd =  builder.establish();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			if(fd == null){
				return -1;
			}
			return fd.detachFd();
		}

		public boolean setMtu(int mtu)
		{
			synchronized (this)
			{
				try
				{
					mBuilder.setMtu(mtu);
					mCache.setMtu(mtu);
				}
				catch (IllegalArgumentException ex)
				{
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Cache the applied Builder settings so that the VPN connection can be
	 * reestablished without changing the TUN device.
	 */
	public class BuilderCache
	{
		/**
		 * Only the values needed to recreate the interface are kept; mMtu stays 0 until setMtu is
		 * called.
		 */
		private final List<PrefixedAddress> mAddresses;
		private final List<PrefixedAddress> mRoutes;
		private int mMtu;

		public class PrefixedAddress
		{
			public String mAddress;
			public int mPrefix;

			public PrefixedAddress(String address, int prefix)
			{
				this.mAddress = address;
				this.mPrefix = prefix;
			}
		}

		public BuilderCache()
		{
			mAddresses = new ArrayList<PrefixedAddress>();
			mRoutes = new ArrayList<PrefixedAddress>();
		}

		public void addAddress(String address, int prefix)
		{
			mAddresses.add(new PrefixedAddress(address, prefix));
		}

		public void addRoute(String address, int prefix)
		{
			mRoutes.add(new PrefixedAddress(address, prefix));
		}

		/**
		 * Replays addresses, then routes, then the MTU onto a fresh builder; the cache holds only
		 * values the original builder had already accepted, because each is recorded after the
		 * builder call succeeds.
		 */
		public void applyData(Builder builder)
		{
			for (PrefixedAddress item : mAddresses)
			{
				builder.addAddress(item.mAddress, item.mPrefix);
			}
			for (PrefixedAddress item : mRoutes)
			{
				builder.addRoute(item.mAddress, item.mPrefix);
			}
			builder.setMtu(mMtu);
		}

		public void setMtu(int mtu)
		{
			mMtu = mtu;
		}
	}

	/**
	 * @see VpnService#onRevoke()
	 */
	@Override
	public void onRevoke()
	{
		mFirebaseAnalytics.logEvent("vpn_revoke", null);
		// A revoke tears the tunnel down through the run loop, the same path a null profile takes
		// everywhere else.
		setNextProfile(null);
	}
	
	/**
	 * Return absolute log file name, relative to app data directory
	 *
	 * @param context Context to get app directory
	 * @return absolute path of logfile
	 */
	public static String getLogFile(Context context)
	{
		StringBuilder path = new StringBuilder().append(context.getFilesDir().getAbsolutePath());
		return PathUtils.join(File.separator, LOG_FILE, path);
	}

	/* connection to the VpnStateService */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// mService is written under mServiceLock because the main thread and the native
			// callback path both read it through setState and setErrorDisconnect.
			synchronized (mServiceLock) {
				mService = ((VpnStateService.LocalBinder)service).getService();
			}
			/* get the handler thread started */
			mConnectionHandler.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (mServiceLock) {
				mService = null;
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every path returns START_NOT_STICKY, so the system does not recreate the service with
		// this intent after killing it.
		if(intent == null){//intent 可能为 null
			return START_NOT_STICKY;
		}
		// A start-only intent just keeps the service created; a fake-mode intent reports CONNECTED
		// to the state service without any tunnel.
		boolean startOnlyFlag = intent.getBooleanExtra(KEY_START_ONLY, false);
		if(startOnlyFlag){
			return START_NOT_STICKY;
		}
		boolean fakeModeOnlyFlag = intent.getBooleanExtra(KEY_FAKE_MODE, false);
		if(fakeModeOnlyFlag){
			this.setState(VpnStateService.State.CONNECTED);
			return START_NOT_STICKY;
		}
		// Toggle mode disconnects when already connected and otherwise falls through to the normal
		// connect path, stopping early if no user is logged in.
		boolean connectOrDisconnect = intent.getBooleanExtra(KEY_CONNECT_OR_DISCONNECT, false);
		if(connectOrDisconnect){
			if(mService != null && mService.getState() == VpnStateService.State.CONNECTED){
				Toast.makeText(this, R.string.vpn_disconnect_msg, Toast.LENGTH_SHORT).show();
				setNextProfile(null);
				return START_NOT_STICKY;
			}else{
				//如果未登录
                if(config.userInfo == null){
					Toast.makeText(this, R.string.login_require_msg, Toast.LENGTH_SHORT).show();
					return START_NOT_STICKY;
				}
				Toast.makeText(this, R.string.vpn_connect_msg, Toast.LENGTH_SHORT).show();
			}
		}

		// Any pending reconnect poll is dropped so only this request acts; an empty location turns
		// the intent into a disconnect.
		reconnectHandler.removeCallbacksAndMessages(null);
		String location = intent.getStringExtra(KEY_LOCATION);
		boolean reconnect = intent.getBooleanExtra(KEY_RECONNECT, false);
		// Read by stopCurrentConnection, which shows DISCONNECTING_SHOW_REPORT instead of
		// DISCONNECTING when the user asked for the disconnect.
		disconnectFromUser = intent.getBooleanExtra(KEY_DISCONNECT_FROM_USER, false);
		alreadyUseRelay = false;

		if(reconnect){
			reconnect();
		} else{
			if(location !=null && location.length() > 0){
				acquireVpnAndConnect(location);
			}else{//设置为空，直接触发后续操作.
				setNextProfile(null);
			}
		}
		return START_NOT_STICKY;
	}
	private boolean disconnectFromUser = false;
	/**
	 * Reconnects to the last saved location; without one, nothing happens. If a tunnel is up, it
	 * is torn down first and ReconnectJob waits for DISABLED before acquiring again.
	 */
	private void reconnect() {
		String location = config.getLastLocation();
		if(location != null && location.length() > 0){
			//服务==null，或者未连接，立即连接
			if(mService == null || mService.getState() == VpnStateService.State.DISABLED){
				acquireVpnAndConnect(location);
			}else{
				setNextProfile(null);//先设置为null，下面实现真正的重连.
				reconnectHandler.removeCallbacksAndMessages(null);//只需要最后一次的重连，所以取消了之前所有的
				reconnectHandler.post(new ReconnectJob(location));
			}
		}
	}

	/**
	 * Store the given profile as the next one to connect. If it is NULL the
	 * next time the connection currently established gets terminated the
	 * cleanup thread is triggered/terminated.
	 *
	 * @param profile the profile to connect
	 */
	private void setNextProfile(VpnProfile profile)
	{
		/* remember the new profile and trigger the handler */
		synchronized (this)
		{
			// Only the latest request survives: a second call before the run loop wakes overwrites
			// mNextProfile. This is the monitor run waits on, so a call blocks while the loop is
			// stopping or starting a connection.
			mNextProfile = profile;
			mProfileUpdated = true;
			this.notifyAll();
		}
	}

	/**
	 * Start or stop VPN connection as requested by the next profile
	 */
	public void run()
	{
		// The loop holds this object's monitor for the whole stop-and-start, so setNextProfile
		// calls queue behind it; an interrupt while waiting stops the connection and reports
		// DISABLED but keeps looping.
		while (true)
		{
			synchronized (this)
			{
				while (!mProfileUpdated)
				{
					try
					{
						wait();
					}
					catch (InterruptedException ex)
					{
						stopCurrentConnection();
						setState(VpnStateService.State.DISABLED);
					}
				}
				// The current connection is always stopped first, even when the next profile is
				// the same object, which is how tryReconnectTcp restarts a connection.
				mProfileUpdated = false;

				stopCurrentConnection();
				if (mNextProfile != null)
				{
					mCurrentProfile = mNextProfile;
					mNextProfile = null;
					mCurrentCertificateAlias = mCurrentProfile.getCertificateAlias();
					
					startConnection(mCurrentProfile);
					mIsDisconnecting = false;
					SimpleFetcher.enable();
					// Gateway type selects the engine: 0 and 1 go to charon, 2 and 3 to TCP, and
					// anything else, including 4 and above, to sing-box.
					if(mCurrentProfile.getGwType() ==0 || mCurrentProfile.getGwType() ==1){//charon (UDP) 连接
						initUdpConnection();
					}else if(mCurrentProfile.getGwType() ==2 || mCurrentProfile.getGwType() ==3){//TCP连接
						initTcpConnection();
					}else{//HY2连接
						initHy2Connection();
					}
				}
				else
				{
					// A null profile ends the session; the loop exits only here, and only after
					// onDestroy has set mTerminate.
					setState(VpnStateService.State.DISABLED);
					if (mTerminate)
					{
						return;
					}
				}
			}
		}
	}

	/**
	 * Tell the state service that a connection with the given profile is started.
	 */
	private void startConnection(VpnProfile profile)
	{
		synchronized (mServiceLock)
		{
			if (mService != null)
			{
				mService.startConnection(profile);
			}
		}
	}

	/**
	 * Stop the current VPN connection.
	 */
	private void stopCurrentConnection()
	{
		// Sets mIsDisconnecting before stopping the engine so error and CHILD_SA_DOWN callbacks
		// raised by the teardown are ignored; does nothing if no connection is current. The
		// pending auto-disconnect is cancelled and mCurrentProfile cleared last.
		synchronized (this)
		{
			if(mCurrentProfile != null){
				if(disconnectFromUser){
					setState(VpnStateService.State.DISCONNECTING_SHOW_REPORT);
				}else{
					setState(VpnStateService.State.DISCONNECTING);
				}
				mIsDisconnecting = true;
				SimpleFetcher.disable();
				if(mCurrentProfile.getGwType() ==0 || mCurrentProfile.getGwType() ==1){//charon (UDP) 连接
					// Errors from the native deinit are swallowed so the rest of the teardown
					// still runs.
					try {
						deinitializeCharon();
					}catch (Throwable ignore){
					}
					AppLogger.log( "charon stopped");
				}else if(mCurrentProfile.getGwType() ==2 || mCurrentProfile.getGwType() ==3){//TCP连接
					TcpConnection connection = mCurrentProfile.getTcpConnection();
					if(connection !=null){
						connection.stopConnection(true);
					}
					AppLogger.log("TcpConnection stopped");
				}else{//HY2连接
					SingBoxVpnThread singBox = mCurrentProfile.getSingBoxConnection();
					if (singBox != null) {
						singBox.stopSingBox();
					}
					AppLogger.log( "Singbox stopped");
				}
				disconnectHandler.removeCallbacksAndMessages(null);
				mCurrentProfile = null;
			}
		}
	}

	/**
	 * Set the state on the state service and report it when connected.
	 */
	public void setState(VpnStateService.State state)
	{
		// State changes are dropped while the state service is not bound. On CONNECTED, a user
		// with autoDisconnectSeconds above zero gets a DisconnectJob after that many seconds, so
		// 1800 gives 1800000 ms, and a status report is posted 3 seconds later.
		synchronized (mServiceLock)
		{
			if (mService != null)
			{
				mService.setState(state,this);

				if(state == VpnStateService.State.CONNECTED){
					UserInfo userVo = config.userInfo;
					if(userVo != null){
						long autoDicsontTime = userVo.autoDisconnectSeconds;
						if(autoDicsontTime > 0){
							disconnectDelay(autoDicsontTime*1000);
						}
					}
					handler.postDelayed(new StatusReportJob(AppConfig.getInstance(this),getCurrentGateway(),this,0,0,null,null), 3000);
				}
			}
		}
	}

	/**
	 * Replaces any earlier auto-disconnect so only one timer is pending.
	 */
	public void disconnectDelay(long delayMills){
		disconnectHandler.removeCallbacksAndMessages(null);
		disconnectHandler.postDelayed(new DisconnectJob(), delayMills);
	}

	/**
	 * Set the error on the state service unless a disconnect is in progress.
	 */
	public void setErrorDisconnect(VpnStateService.ErrorState error,boolean show)
	{
		// Error states are dropped during a teardown and while unbound; show controls whether a
		// session-ending error report is also sent.
		synchronized (mServiceLock)
		{
			if (mService != null)
			{
				if(mIsDisconnecting){
					return;
				}
				mService.setError(error);
				if(show){
					sendErrorStatus(getCurrentGateway(),error,"other",true);
				}
			}
		}
	}

	private void setError(VpnStateService.ErrorState error)
	{
		synchronized (mServiceLock)
		{
			if (mService != null)
			{
				mService.setError(error);
				handler.postDelayed(new StatusReportJob(AppConfig.getInstance(this),getCurrentGateway(),this,1, ErrorCodeMapper.mapErrorCode(error,this),null,null), 3000);
			}
		}
	}

	/**
	 * Add a new remediation setting.
	 *
	 * @param instr XML string describing the remediation setting
	 */
	public void addRemediationInstruction(String instr)
	{
		// Each parsed instruction takes the lock separately and is dropped if the state service is
		// unbound at that moment.
		for (RemediationInstruction instruction : RemediationInstruction.fromXml(instr))
		{
			synchronized (mServiceLock)
			{
				if (mService != null)
				{
					mService.addRemediationInstruction(instruction);
				}
			}
		}
	}

	/**
	 * Set the current IMC state.
	 *
	 * @param value IMC state flags
	 */
	public void updateImcState(int value)
	{
		// Unknown values give a null state and are ignored.
		ImcState state = ImcState.fromValue(value);
		if (state != null)
		{
			setImcState(state);
		}
	}

	/**
	 * Indicate the current status of the IKE session.
	 *
	 * @param status current status
	 */
	public void updateStatus(int status)
	{
		switch (status)
		{
			// CHILD_SA_DOWN during a teardown is ignored; otherwise it clears the next profile so
			// the run loop stops the connection.
			case STATE_CHILD_SA_DOWN:
				if(!mIsDisconnecting){
					setNextProfile(null);
				}
				break;
			case STATE_CHILD_SA_UP:
				setState(VpnStateService.State.CONNECTED);
				break;
			case STATE_AUTH_ERROR:
				tryFallbackGateway(VpnStateService.ErrorState.AUTH_FAILED);
				break;
			case STATE_PEER_AUTH_ERROR:
				tryFallbackGateway(VpnStateService.ErrorState.PEER_AUTH_FAILED);
				break;
			case STATE_LOOKUP_ERROR:
				tryFallbackGateway(VpnStateService.ErrorState.LOOKUP_FAILED);
				break;
			case STATE_UNREACHABLE_ERROR:
				tryFallbackGateway(VpnStateService.ErrorState.UNREACHABLE);
				break;
			case STATE_CERTIFICATE_UNAVAILABLE:
				tryFallbackGateway(VpnStateService.ErrorState.CERTIFICATE_UNAVAILABLE);
				break;
			case STATE_GENERIC_ERROR:
				tryFallbackGateway(VpnStateService.ErrorState.GENERIC_ERROR);
				break;

			default:
				Log.e(TAG, "Unknown status code received");
				break;
		}
	}

	/**
	 * Only type 2 TCP profiles are retried, by handing the same profile back to the run loop; the
	 * count is checked before it is raised, so counts 0, 1 and 2 allow three retries and the
	 * fourth request goes to DISABLED. Any other profile, or none, goes straight to DISABLED.
	 */
	public void tryReconnectTcp(){
		if(mCurrentProfile != null && mCurrentProfile.getGwType() ==2){
			int reconnect = mCurrentProfile.getReconnectCount();
			if(reconnect < 3){
				setNextProfile(mCurrentProfile);
				mCurrentProfile.addReconnectCount();
			}else{
				setState(VpnStateService.State.DISABLED);
			}
		}else{
			setState(VpnStateService.State.DISABLED);
		}
	}


	/**
	 * if connect failed, then try more gateway.
	 */
	public void tryFallbackGateway(VpnStateService.ErrorState error){
		// Ignored during a teardown. The failed gateway and type are read before the next profile
		// replaces mCurrentProfile; with a backup left, the error is reported as non-final and the
		// backup connects with the relay MTU, otherwise it is reported as final and the error
		// state is set without a second report.
		if(mIsDisconnecting){
			return;
		}

		String failedType = "other";
		if(mCurrentProfile != null){
			failedType = String.valueOf(mCurrentProfile.getGwType());
		}
		final String failedGw = getCurrentGateway();

		GatewayVo backup = obtainOneGatewayToConnect();
		if(backup != null){
			this.sendErrorStatus(failedGw,error,failedType,false);
			AppLogger.log("try more gateway.....");
			alreadyUseRelay = true;
			prepareProfileAndConnect(backup);
		} else{
			this.sendErrorStatus(failedGw,error,failedType,true);
			setErrorDisconnect(error,false);
		}
	}

	/**
	 * Runs on the main thread. New type 0 hosts are put at the front of the saved gateways and the
	 * list is cut to five, so saved [a, b] with new [c] gives [c, a, b]. Failed gateways are then
	 * moved to the end, so saved [a, b, c] with failed [a] gives [b, c, a]. Nothing is saved when
	 * the chosen list has no type 0 host, and the first step is skipped for the apptest channel.
	 */
	private void saveApiGateway(final List<GatewayVo> gwList,final List<String> failedList) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> UDPs = new ArrayList<>();
				for (GatewayVo gv : gwList) {
					if (gv.type != null && gv.type.intValue() == 0) {
						UDPs.add(gv.host);
					}
				}
				if (!UDPs.isEmpty()) {
					if(!"apptest".equals(AppInfoUtils.getChannel(config.context))){
						final List<String> savedGats = config.getSavedGateways();
						for (String gw : UDPs) {
							if (!savedGats.contains(gw)) {
								savedGats.add(0,gw);
							}
						}
						String saveGw;
						if(savedGats.size() > 5){
							saveGw = AppConfig.joinGateways(savedGats.subList(0,5));
						}else{
							saveGw = AppConfig.joinGateways(savedGats);
						}
						PrefsUtils.putString(config.prefs, "KEY_API_GATEWAY", saveGw);
					}
						
						
					//try fail handler
					if (!failedList.isEmpty()) {
						List<String> savedGats = config.getSavedGateways();
						ArrayList<String> remindGats = new ArrayList<String>();
						for (String gw : savedGats) {
							if(!failedList.contains(gw)){
								remindGats.add(gw);
							}
						}
						for(String gw : failedList){
							if(!remindGats.contains(gw)){
								remindGats.add(gw);
							}
						}
						PrefsUtils.putString(config.prefs, "KEY_API_GATEWAY", AppConfig.joinGateways(remindGats));
					}

				}
			}
		});
	}

	/**
	 * Posted to the main thread so the user info and preferences are written there; the acquire
	 * thread continues without waiting.
	 */
	private void saveGeo( final UserInfo user, final String geo,final String userIp) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				config.saveUserInfo(user);
				PrefsUtils.putString(config.prefs, "KEY_GEO", geo);
				PrefsUtils.putString(config.prefs, "KEY_USER_IP", userIp);
			}
		});
	}

	/**
	 * Called after each successful establish; the time is dropped while the state service is
	 * unbound.
	 */
	public void setLastConnectionTime(long millis){
		if(this.mService !=null){
			this.mService.setLastConnectionTime(millis);
		}
	}

	/**
	 * 注意.... 上报服务器状态
	 */
	private void sendErrorStatus(final String failedGw, final VpnStateService.ErrorState error,final String failedType,final boolean isDisconnect){
		// The status report is posted 3 seconds later; when the error ends the session and debug
		// is on, a log report follows at 4 seconds. The buffer is copied under its lock so later
		// appends cannot change the report.
		int errorCode = ErrorCodeMapper.mapErrorCode(error,this);
		String isDisconnectStr = isDisconnect ? "true" : "false";
		handler.postDelayed(new StatusReportJob(config,failedGw,this,1, errorCode,failedType,isDisconnectStr), 3000);
		//向服务端记录日志
		if(isDisconnect && isEnableDebug){
			final StringBuilder netLog = getConnectLog();
			final List<String> logs;
			LogBuffer logBuffer = AppLogger.buffer;
			synchronized (logBuffer) {
				logs = new LinkedList<>(logBuffer.entries);
			}
			final StringBuilder sb = new StringBuilder();
			for (String item : logs) {
				sb.append(item);
				sb.append("\n");
			}
			sb.append("------Connection Log-------\n");
			sb.append(netLog).append("\n");
			handler.postDelayed(new LogReportJob(config,this,errorCode,sb), 4000);
		}
	}

	/**
	 * Empty string when no connection is current, for example after stopCurrentConnection.
	 */
	private String getCurrentGateway(){
		if(mCurrentProfile != null){
			return mCurrentProfile.getGateway();
		}else{
			return "";
		}
	}

	public boolean isUsingSmartRoute(){
		return isSmartRoute;
	}

	/**
	 * Gateways of type 4 and above report sing-box logs, other profiles the tail of the charon log
	 * file, and no profile gives an empty log.
	 */
	private StringBuilder getConnectLog(){
		if(mCurrentProfile != null){
			GatewayVo gv = mCurrentProfile.getGatewayVo();
			if(gv != null){
				Integer type = gv.type;
				if(type != null && type.intValue() >= 4){
					return SingBoxVpnThread.getLogs(this.context);
				}
			}

			return getCharonLog();
		}else{
			return new StringBuilder();
		}
	}

	private StringBuilder getCharonLog(){
		StringBuilder log = new StringBuilder();
		// A missing log file gives an empty log.
		File file = new File(mLogFile);
		if(file.exists()){
			List<String> fileLines = AppLogger.readLastLines(file);
			for(String line : fileLines){
				log.append(line).append("\n");
			}
		}
		return log;
	}


	private static String getDeviceString(){
		return Build.MODEL+" - "+Build.BRAND+"/"+Build.PRODUCT+"/"+Build.MANUFACTURER;
	}

	private static String getAndroidVersion(){
		return StringUtils.joinParts("Android " + Build.VERSION.RELEASE + " - " + Build.DISPLAY, "/").append(Build.VERSION.SECURITY_PATCH).toString();
	}

	/**
	 * Set the current IMC state on the service.
	 *
	 * @param state IMC state
	 */
	private void setImcState(ImcState state)
	{
		synchronized (mServiceLock)
		{
			if (mService != null)
			{
				mService.setImcState(state);
			}
		}
	}

	private byte[][] getTrustedCertificates()
	{
		ArrayList<byte[]> certs = new ArrayList<byte[]>();
		
		try
		{
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream stream;
			Certificate cert;
			
			stream = new ByteArrayInputStream(mCurrentCertificateAlias.getBytes());
			cert = factory.generateCertificate(stream);
			stream.close();
			certs.add(cert.getEncoded());
			
			return certs.toArray(new byte[certs.size()][]);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	private byte[][] getUserCertificate()
	{
		ArrayList<byte[]> certs = new ArrayList<byte[]>();
		
		try
		{
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream stream;
			Certificate cert;
			
			stream = new ByteArrayInputStream(mCurrentCertificateAlias.getBytes());
			cert = factory.generateCertificate(stream);
			stream.close();
			certs.add(cert.getEncoded());
			
			return certs.toArray(new byte[certs.size()][]);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	private PrivateKey getUserKey() throws KeyChainException, InterruptedException
	{
		return KeyChain.getPrivateKey(getApplicationContext(), null);
	}
	private void showConnectedMsg(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(isSmartRoute){
					Toast.makeText(context, R.string.smart_route_connected_msg, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
