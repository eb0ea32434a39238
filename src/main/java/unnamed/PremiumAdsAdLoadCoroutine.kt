/*
 * Runs one of several suspend tasks, chosen by `variant`, as a hand-written coroutine state
 * machine. Variants 0 and 4 through 8 look up an ad unit config from `AdUnitConfigRepository`,
 * using the context of the owning ad object. On a null config they report `AdError` 101 to that
 * object's mediation load callback; otherwise they build a request and start an app open, banner,
 * interstitial, native, rewarded or rewarded interstitial load. Variant 1 waits a configurable
 * delay and then runs a snapshot step, variant 2 fetches a URL, and variant 3 creates a profile
 * off-thread. `create` and `invoke` copy the receiver's fields into a new instance, and
 * `invokeSuspend` uses `label` to resume after each suspension point.
 */
package unnamed

import ads_mobile_sdk.f34
import ads_mobile_sdk.mc4
import ads_mobile_sdk.pc4

import android.content.Context
import android.os.Bundle

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

import java.net.URL
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet

/**
 * Suspend block shared by several tasks; [variant] selects which one runs and
 * [label] holds the resume point of the state machine.
 */
class PremiumAdsAdLoadCoroutine : SuspendLambdaBase, TwoArgFunction {
    /**
     * Resume point of `invokeSuspend`: 0 means the task has not started. 1 means it is waiting for
     * the first suspending call, and in variant 1 the value 2 means it is waiting for the snapshot
     * call. Any other value takes the `illegalState` path and returns null. Each branch writes the
     * label before it calls the suspending function, so a later resume lands in the right state.
     */
    @JvmField
    var label: Int = 0

    /**
     * Fixed at construction and checked by `create`, `invoke` and `invokeSuspend`. Values 0 to 7
     * select their own branch; 8 and any other value fall to the rewarded interstitial branch in
     * all three methods.
     */
    @JvmField
    val variant: Int

    /**
     * Owning object of the task, which each branch casts to its own type: an ad object for the
     * load variants, a `StorageSnapshotTarget` for variant 1, an `a9` for variant 2 and a `pc4`
     * for variant 3. A wrong type fails with `ClassCastException` at the cast.
     */
    @JvmField
    val target: Any?

    @JvmField
    var argument: Any? = null

    /**
     * Stores the first value as `argument` and the second as `target`. `create` uses this order
     * for variants 0, 1, 4, 5, 7 and 8, where the ad unit string (or the `yy0` value for variant
     * 1) comes first and the owner second.
     */
    constructor(first: Any?, second: Any?, completion: CoroutineContinuation?, variant: Int) : super(2, completion) {
        this.variant = variant
        this.argument = first
        this.target = second
    }

    /**
     * Takes the owner first and a string second, the order `create` uses for variants 2 and 6. The
     * string ends up in `argument` and the owner in `target`, so the fields hold the same roles as
     * with the other constructor.
     */
    constructor(first: Any?, second: String?, completion: CoroutineContinuation?, variant: Int) : super(2, completion) {
        this.variant = variant
        this.target = first
        this.argument = second
    }

    /**
     * Variant 3 starts with `argument` left null. `invokeSuspend` fills it with the controller
     * just before suspending, so the resumed call can read the controller back from it.
     */
    constructor(profileController: pc4?, completion: CoroutineContinuation?) : super(2, completion) {
        this.variant = 3
        this.target = profileController
    }

    /**
     * Builds a fresh instance with the same variant, owner and argument and a new completion; the
     * `value` parameter is not used. Each branch calls the constructor whose parameter order fits
     * that variant, so that `target` and `argument` keep their roles in the copy. For example,
     * variant 6 passes the owner first, which selects the constructor that keeps the string in
     * `argument`.
     */
    override fun create(value: Any?, completion: CoroutineContinuation): CoroutineContinuation {
        val owner = target
        return when (variant) {
            0 -> PremiumAdsAdLoadCoroutine(argument as String, owner as NextGenAppOpenAd, completion, 0)
            1 -> PremiumAdsAdLoadCoroutine(argument as ads_mobile_sdk.yy0, owner as StorageSnapshotTarget, completion, 1)
            2 -> PremiumAdsAdLoadCoroutine(owner as ads_mobile_sdk.a9, argument as String, completion, 2)
            3 -> PremiumAdsAdLoadCoroutine(owner as pc4, completion)
            4 -> PremiumAdsAdLoadCoroutine(argument as String, owner as NextGenBannerAd, completion, 4)
            5 -> PremiumAdsAdLoadCoroutine(argument as String, owner as NextGenInterstitialAd, completion, 5)
            6 -> PremiumAdsAdLoadCoroutine(owner as NextGenNativeAd, argument as String, completion, 6)
            7 -> PremiumAdsAdLoadCoroutine(argument as String, owner as NextGenRewardedAd, completion, 7)
            else -> PremiumAdsAdLoadCoroutine(argument as String, owner as NextGenRewardedAd, completion, 8)
        }
    }

    /**
     * Makes the same kind of copy as `create` and runs it at once with `Unit`, so the receiver
     * only serves as a template and its own `label` stays 0. The result is either
     * `COROUTINE_SUSPENDED`, when the copy parked at a suspension point, or the branch's return
     * value, which is `Unit` on the normal paths.
     */
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val unit = UnitValue.instance
        val owner = target
        val completion = continuation as CoroutineContinuation
        return when (variant) {
            0 -> PremiumAdsAdLoadCoroutine(argument as String, owner as NextGenAppOpenAd, completion, 0).invokeSuspend(unit)
            1 -> PremiumAdsAdLoadCoroutine(argument as ads_mobile_sdk.yy0, owner as StorageSnapshotTarget, completion, 1).invokeSuspend(unit)
            2 -> PremiumAdsAdLoadCoroutine(owner as ads_mobile_sdk.a9, argument as String, completion, 2).invokeSuspend(unit)
            3 -> PremiumAdsAdLoadCoroutine(owner as pc4, completion).invokeSuspend(unit)
            4 -> PremiumAdsAdLoadCoroutine(argument as String, owner as NextGenBannerAd, completion, 4).invokeSuspend(unit)
            5 -> PremiumAdsAdLoadCoroutine(argument as String, owner as NextGenInterstitialAd, completion, 5).invokeSuspend(unit)
            6 -> PremiumAdsAdLoadCoroutine(owner as NextGenNativeAd, argument as String, completion, 6).invokeSuspend(unit)
            7 -> PremiumAdsAdLoadCoroutine(argument as String, owner as NextGenRewardedAd, completion, 7).invokeSuspend(unit)
            else -> PremiumAdsAdLoadCoroutine(argument as String, owner as NextGenRewardedAd, completion, 8).invokeSuspend(unit)
        }
    }

    /**
     * Runs the branch for `variant`. `result` carries the value or failure of the call the
     * coroutine was waiting on, and `throwOnFailure` rethrows a failure before that value is used.
     * Returning the suspended marker hands control back to the caller, and the next resume
     * re-enters here with `label` already advanced.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val suspended = CoroutineSuspendMarker.COROUTINE_SUSPENDED
        val owner = target
        val unit = UnitValue.instance
        when (variant) {
            0 -> {
                val appOpenAd = owner as NextGenAppOpenAd
                val adUnit = argument as String
                val state = label
                val loaded: Any?
                if (state != 0) {
                    if (state != 1) {
                        CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    loaded = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val repository = AdUnitConfigRepository.instance
                    val context: Context = appOpenAd.adConfiguration.context
                    // The label is set before the call so that, if `fetchConfig` suspends, the
                    // resume enters the state-1 path instead of fetching again.
                    label = 1
                    // `fetchConfig` returns either the config right away or the suspended marker,
                    // in which case this method returns and the config comes back later as
                    // `result`.
                    loaded = repository.fetchConfig(adUnit, context, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                // A null config, whether returned directly or delivered on resume, is the only
                // failure path here and goes to the adapter's load callback. An exception from the
                // fetch is rethrown by `throwOnFailure` instead.
                val config = loaded as AdUnitConfig?
                if (config == null) {
                    AdapterCompanion.log("[AppOpen] No config found for adunit: $adUnit")
                    val callback: MediationAdLoadCallback<*, *> = appOpenAd.loadCallback
                    val errorMsg = "Failed to fetch config for adunit: $adUnit"
                    callback.onFailure(AdError(101, errorMsg, "net.premiumads.sdk.adapter.nextgen"))
                } else {
                    AdapterCompanion.log("[AppOpen] Loading ad with unit: $adUnit")
                    val adUnitId = config.adUnitId
                    // The request carries only the config's ad unit id and empty collections and
                    // bundles. Load results go to `MergedLoadCallback`, which wraps the app open
                    // ad.
                    AppOpenAdLoader.load(
                        NextGenAdRequest(adUnitId, LinkedHashSet(), null, LinkedHashMap(), Bundle(), HashSet(), HashSet(), LinkedHashMap(), null),
                        MergedLoadCallback(appOpenAd, 20)
                    )
                }
                return unit
            }

            // Variant 1 has three states: 0 reads the delay and sleeps, 1 runs the snapshot call
            // after the delay, and 2 finishes once that call has completed.
            1 -> {
                val webView = argument as ads_mobile_sdk.yy0
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            ResultChecks.throwOnFailure(result)
                            return unit
                        }
                        CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // After the delay resumes, control falls through to the snapshot step below
                    // with `label` still 1.
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val settings = webView.i.s
                    // A 60-second duration is passed as the default value to the settings lookup
                    // for the delay key.
                    val defaultDelay = PlatformUtils.toDuration(60, DurationUnitKind.SECONDS)
                    val snapshotDelay = (settings.a(
                        "gads:h5_local_storage_snapshot_delay_sec",
                        DurationValue(defaultDelay),
                        ads_mobile_sdk.`is`.`a$23`
                    ) as DurationValue).rawValue
                    // The label is set to 1 before `delay`, so the resume skips reading the
                    // setting again and goes straight to the snapshot.
                    label = 1
                    if (DelayUtils.delay(snapshotDelay, this) === suspended) {
                        return suspended
                    }
                }
                val snapshotter = webView.g
                val snapshotTarget = owner as StorageSnapshotTarget
                // The label moves to 2 before the snapshot call, so a resume after it only checks
                // for failure and returns `Unit`.
                label = 2
                if (ads_mobile_sdk.a91.a(snapshotter, snapshotTarget, this) === suspended) {
                    return suspended
                }
                return unit
            }

            // Fetches the URL in `argument` with the client taken from the owner's `d` field.
            // There is one suspension point, so states 0 and 1 are the only valid ones.
            2 -> {
                val state = label
                val response: Any?
                if (state != 0) {
                    if (state != 1) {
                        CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    response = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val client = (owner as ads_mobile_sdk.a9).d
                    // `URL` throws `MalformedURLException` for a bad string. That happens before
                    // the label changes, so the coroutine fails in state 0.
                    val url = URL(argument as String)
                    label = 1
                    response = client.fetch(url, this)
                    if (response === suspended) {
                        return suspended
                    }
                }
                if (response is ads_mobile_sdk.u21) {
                    response.b as ads_mobile_sdk.wa1
                }
                return unit
            }

            // Creates a profile and stores it on the controller, and only when the platform
            // supports `MULTI_PROFILE`. Failures of the profile step are caught and logged instead
            // of propagated.
            3 -> {
                var profileController = owner as pc4
                val state = label
                var failure: Throwable? = null
                if (state != 0) {
                    if (state != 1) {
                        CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume the controller is read back from `argument`, where the state-0
                    // path saved it before suspending.
                    profileController = argument as pc4
                    // An exception from the profile step, delivered through `result`, is kept in
                    // `failure` and logged below rather than thrown.
                    try {
                        ResultChecks.throwOnFailure(result)
                        profileController.m = result as ProfileHandle
                    } catch (thr: Throwable) {
                        failure = thr
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    // Without multi-profile support the task logs and ends at once, leaving the
                    // controller's `m` untouched.
                    if (!PlatformUtils.isFeatureSupported("MULTI_PROFILE")) {
                        f34.a(6, "MultiProfile is not supported", null)
                        return unit
                    }
                    try {
                        // Chooses `GMA_WEBVIEW_PROFILE` when the controller's flag `s` holds true
                        // and `Default` otherwise. If `s.value` is not a `Boolean`, the cast
                        // throws inside the try and is logged like any other failure.
                        val profileName = if (profileController.s.value as Boolean) "GMA_WEBVIEW_PROFILE" else "Default"
                        val dispatcher = profileController.d
                        val block = mc4(profileController, profileName, null, 1)
                        // The controller is saved in `argument` before suspending, because the
                        // resume path reads it from there.
                        argument = profileController
                        label = 1
                        // `withContext` runs the `mc4` block on the controller's dispatcher `d`.
                        // It returns the profile directly when it finishes without suspending, and
                        // in that case the assignment just below stores it.
                        val profile = CoroutineBuilders.withContext(dispatcher, block, this)
                        if (profile === suspended) {
                            return suspended
                        }
                        profileController.m = profile as ProfileHandle
                    } catch (thr: Throwable) {
                        failure = thr
                    }
                }
                // One log line covers failures from both the state-0 and the resumed path.
                if (failure != null) {
                    f34.a(6, "Failed to initialize Profile: " + failure.message, null)
                }
                return unit
            }

            // Banner variant: the config fetch works like the app open variant, and the load
            // additionally needs a view and a size from the mediation configuration.
            4 -> {
                val adUnit = argument as String
                val bannerAd = owner as NextGenBannerAd
                val configuration: MediationBannerAdConfiguration = bannerAd.adConfiguration
                val state = label
                val loaded: Any?
                if (state != 0) {
                    if (state != 1) {
                        CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    loaded = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val repository = AdUnitConfigRepository.instance
                    val context: Context = configuration.context
                    // The label is set before the fetch, so a resume uses `result` as the config.
                    label = 1
                    loaded = repository.fetchConfig(adUnit, context, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val config = loaded as AdUnitConfig?
                if (config == null) {
                    AdapterCompanion.log("[Banner] No config found for adunit: $adUnit")
                    val callback: MediationAdLoadCallback<*, *> = bannerAd.loadCallback
                    val errorMsg = "Failed to fetch config for adunit: $adUnit"
                    callback.onFailure(AdError(101, errorMsg, "net.premiumads.sdk.adapter.nextgen"))
                } else {
                    AdapterCompanion.log("[Banner] Loading ad with unit: $adUnit")
                    val context: Context = configuration.context
                    // A new `NextGenAdView` is made and stored on the banner ad before loading
                    // starts, so the ad object holds the view that receives the result.
                    val adView = NextGenAdView(context)
                    bannerAd.adView = adView
                    val requestedSize: AdSize = configuration.adSize
                    // The requested size is copied by width and height from the mediation
                    // `AdSize`. For example, a 320 by 50 request becomes `NextGenAdSize(320, 50)`,
                    // which is both the single size and the only entry in the size list.
                    val adSize = NextGenAdSize(requestedSize.width, requestedSize.height)
                    val adUnitId = config.adUnitId
                    val adSizes = CollectionHelpers.listOfOne(adSize)
                    // The request carries the config's ad unit id, the size and the one-element
                    // size list. The callback gets the banner ad and the same view that makes the
                    // call.
                    adView.loadAd(
                        NextGenBannerAdRequest(adUnitId, LinkedHashSet(), null, LinkedHashMap(), Bundle(), HashSet(), HashSet(), LinkedHashMap(), null,
                            adSize, adSizes, null, false),
                        MergedBannerCallback(13, bannerAd, adView, false)
                    )
                }
                return unit
            }

            // Interstitial variant, with the same fetch-then-load flow as the app open variant.
            5 -> {
                val interstitialAd = owner as NextGenInterstitialAd
                val adUnit = argument as String
                val state = label
                val loaded: Any?
                if (state != 0) {
                    if (state != 1) {
                        CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    loaded = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val repository = AdUnitConfigRepository.instance
                    val context: Context = interstitialAd.adConfiguration.context
                    // The label is set to 1 before the fetch for the usual resume reason.
                    label = 1
                    loaded = repository.fetchConfig(adUnit, context, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val config = loaded as AdUnitConfig?
                if (config == null) {
                    AdapterCompanion.log("[Interstitial] No config found for adunit: $adUnit")
                    val callback: MediationAdLoadCallback<*, *> = interstitialAd.loadCallback
                    val errorMsg = "Failed to fetch config for adunit: $adUnit"
                    callback.onFailure(AdError(101, errorMsg, "net.premiumads.sdk.adapter.nextgen"))
                } else {
                    AdapterCompanion.log("[Interstitial] Loading ad with unit: $adUnit")
                    val adUnitId = config.adUnitId
                    // The load goes through `InterstitialAdLoader` with a request holding only the
                    // ad unit id, and results go to `MergedAdCallback` wrapping the interstitial
                    // ad.
                    InterstitialAdLoader.load(
                        NextGenAdRequest(adUnitId, LinkedHashSet(), null, LinkedHashMap(), Bundle(), HashSet(), HashSet(), LinkedHashMap(), null),
                        MergedAdCallback(interstitialAd, 7)
                    )
                }
                return unit
            }

            // Native variant: after the config fetch it builds a native request, checks it, and
            // hands a load task to the SDK's loader.
            6 -> {
                val adUnit = argument as String
                val nativeAd = owner as NextGenNativeAd
                val state = label
                val loaded: Any?
                if (state != 0) {
                    if (state != 1) {
                        CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    loaded = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val context: Context = nativeAd.adConfiguration.context
                    val repository = AdUnitConfigRepository.instance
                    // The label is set to 1 before the fetch, so the resume path takes the config
                    // from `result`.
                    label = 1
                    loaded = repository.fetchConfig(adUnit, context, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val config = loaded as AdUnitConfig?
                if (config == null) {
                    AdapterCompanion.log("[Native] No config for adunit: $adUnit")
                    val callback: MediationAdLoadCallback<*, *> = nativeAd.loadCallback
                    val errorMsg = "Failed to fetch config for adunit: $adUnit"
                    callback.onFailure(AdError(101, errorMsg, "net.premiumads.sdk.adapter.nextgen"))
                } else {
                    val adUnitId = config.adUnitId
                    AdapterCompanion.log("[Native] Loading via NextGen NativeAdLoader: $adUnitId")
                    // Only `NATIVE` is requested. The list is copied before it goes into the
                    // request, and the empty list fills the list-typed request slots.
                    val requestedTypes = CollectionHelpers.listOfOne(NativeAdKind.NATIVE)
                    val adTypes = ListCopies.copyOf(requestedTypes)
                    val emptyList = EmptyListHolder.instance
                    val request = NextGenNativeAdRequest(adUnitId, LinkedHashSet(), null, LinkedHashMap(), Bundle(), HashSet(), HashSet(), LinkedHashMap(), null,
                        adTypes, emptyList, false, MediaAspectRatioKind.UNKNOWN, AdChoicesCorner.TOP_RIGHT, null, null, false, false, null,
                        emptyList, false, false)
                    val callback = MergedLoadCallback(nativeAd, 21)
                    val nativeAdTypes = request.nativeAdTypes
                    val customFormatIds = request.customFormatIds
                    // Validates the native request before it is handed to the loader.
                    val validation: Any
                    // The checks run in order, and the first match yields a `q21` error. Traced
                    // for the request built here: the types are `[NATIVE]`, which is not empty,
                    // has no `CUSTOM_NATIVE` and no `BANNER`, so none of the four error cases
                    // matches and the result is `u21`.
                    if (nativeAdTypes.isEmpty()) {
                        validation = ads_mobile_sdk.q21("Native ad types cannot be empty.", 2)
                    } else {
                        val customNative = NativeAdKind.CUSTOM_NATIVE
                        if (nativeAdTypes.contains(customNative) && customFormatIds.isEmpty()) {
                            validation = ads_mobile_sdk.q21("When requesting custom native ads, you must set at least one custom format ID.", 2)
                        } else {
                            val banner = NativeAdKind.BANNER
                            if (nativeAdTypes.contains(banner) && nativeAdTypes.size == 1) {
                                validation = ads_mobile_sdk.q21("A native ad request for banner ads only is not allowed. Suggested action: Use BannerAd to request banner ads.", 2)
                            } else {
                                val bannerRequested = nativeAdTypes.contains(banner)
                                val adSize = request.adSize
                                if (bannerRequested && adSize == null) {
                                    validation = ads_mobile_sdk.q21("When requesting a banner ad, you must set at least one AdSize. Suggested action: Call NativeRequest.setAdSizes() with at least one ad size.", 2)
                                } else {
                                    // These two cases only log warnings through `j21.c`; they do
                                    // not stop the load.
                                    if (!customFormatIds.isEmpty() && !nativeAdTypes.contains(customNative)) {
                                        ads_mobile_sdk.j21.c("Custom native ad format IDs were provided, but custom native ads were not requested.", null)
                                    }
                                    if (adSize != null && !nativeAdTypes.contains(banner)) {
                                        ads_mobile_sdk.j21.c("AdSize was provided, but banner ads were not requested. Suggested action: Update NativeRequest.nativeAdTypes to add NativeAdType.BANNER.", null)
                                    }
                                    validation = ads_mobile_sdk.u21(unit)
                                }
                            }
                        }
                    }
                    // An error result is turned into a message and reported as `INVALID_REQUEST`
                    // through `onAdFailedToLoad`, without building a loader.
                    if (validation is ads_mobile_sdk.m21) {
                        val errorMessage = ErrorMessages.describe(validation)
                        callback.onAdFailedToLoad(NextGenLoadError(LoadErrorCode.INVALID_REQUEST, errorMessage, null))
                    } else {
                        // The task runner is taken from the `D3` provider of the graph that
                        // `d21.a()` returns, and the component `c` of the same graph seeds the
                        // builder.
                        val loader = (ads_mobile_sdk.d21.a() as ads_mobile_sdk.vh0).D3.get() as ads_mobile_sdk.dp1
                        val component = (ads_mobile_sdk.d21.a() as ads_mobile_sdk.vh0).c
                        val builder = ads_mobile_sdk.gk0(component)
                        // The same request object goes into four builder slots and the format is
                        // set to `NATIVE` before the builder produces the native loader. The
                        // finished task pairs that loader with the callback and goes to the task
                        // runner.
                        builder.c = request
                        builder.b = request
                        builder.h = request
                        builder.g = request
                        builder.d = ads_mobile_sdk.ma3.NATIVE
                        builder.b(false)
                        builder.f = false
                        builder.a()
                        val nativeLoader = builder.a_5().a()
                        loader.a(NativeAdLoadTask(nativeLoader, callback, null) as SuspendTask)
                    }
                }
                return unit
            }

            // Rewarded variant: after the config fetch it wires the rewarded loader by hand from
            // providers of the SDK component, then submits a load task.
            7 -> {
                val rewardedAd = owner as NextGenRewardedAd
                val adUnit = argument as String
                val state = label
                val loaded: Any?
                if (state != 0) {
                    if (state != 1) {
                        CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    loaded = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val repository = AdUnitConfigRepository.instance
                    val context: Context = rewardedAd.adConfiguration.context
                    // The label is set to 1 before the fetch for the usual resume reason.
                    label = 1
                    loaded = repository.fetchConfig(adUnit, context, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val config = loaded as AdUnitConfig?
                if (config == null) {
                    AdapterCompanion.log("[Rewarded] No config found for adunit: $adUnit")
                    val callback: MediationAdLoadCallback<*, *> = rewardedAd.loadCallback
                    val errorMsg = "Failed to fetch config for adunit: $adUnit"
                    callback.onFailure(AdError(101, errorMsg, "net.premiumads.sdk.adapter.nextgen"))
                } else {
                    AdapterCompanion.log("[Rewarded] Loading ad with unit: $adUnit")
                    val adUnitId = config.adUnitId
                    // The request holds only the config's ad unit id and empty collections. The
                    // same object is later wrapped twice by `ok1.a` for different factories.
                    val request = NextGenAdRequest(adUnitId, LinkedHashSet(), null, LinkedHashMap(), Bundle(), HashSet(), HashSet(), LinkedHashMap(), null)
                    val callback = MergedAdCallback(rewardedAd, 8)
                    val loader = (ads_mobile_sdk.d21.a() as ads_mobile_sdk.vh0).D3.get() as ads_mobile_sdk.dp1
                    val component = (ads_mobile_sdk.d21.a() as ads_mobile_sdk.vh0).c
                    val format = ads_mobile_sdk.ma3.REWARDED
                    // This flag is wrapped twice, once for the session factory and once for the
                    // loader factory.
                    val disabled = false
                    val emptyInstance = InstanceFactories.empty
                    // Each provider here depends on ones created earlier in this block, so the
                    // order of these steps has to stay as it is. Factories are wrapped in `gq0`
                    // before they are passed on, and plain values are wrapped by `ok1.a`.
                    val pairedFactory = ads_mobile_sdk.an1(emptyInstance, emptyInstance, emptyInstance as ProviderRef, 10)
                    val pairedProvider = ads_mobile_sdk.gq0(pairedFactory)
                    val componentD0 = component.D0
                    val configFactory = ads_mobile_sdk.xq(componentD0, 5)
                    val configProvider = ads_mobile_sdk.gq0(configFactory)
                    val formatInstance = ads_mobile_sdk.ok1.a(format)
                    val disabledInstance = ads_mobile_sdk.ok1.a(disabled)
                    val requestInstance = ads_mobile_sdk.ok1.a(request)
                    val requestFactory = ads_mobile_sdk.lf0(requestInstance)
                    val secondDisabledInstance = ads_mobile_sdk.ok1.a(disabled)
                    val componentV0 = component.V0
                    val componentH = component.h
                    val componentS = component.s
                    // The session factory combines the component's `V0`, `h` and `s` with the
                    // format, the request factory, the config provider, the flag and the empty
                    // instance.
                    val sessionFactory = ads_mobile_sdk.jx(componentV0, formatInstance, requestFactory, configProvider, secondDisabledInstance,
                        componentH, componentS, emptyInstance)
                    val sessionProvider = ads_mobile_sdk.gq0(sessionFactory)
                    val secondRequestInstance = ads_mobile_sdk.ok1.a(request)
                    val sharedProvider = CollectionHelpers.sharedProvider
                    val cachedSharedProvider = ads_mobile_sdk.gq0(sharedProvider)
                    val wrappedFactory = ads_mobile_sdk.tq(cachedSharedProvider, 16)
                    val wrappedProvider = ads_mobile_sdk.gq0(wrappedFactory)
                    val componentR4 = component.r4
                    val componentT = component.t
                    val secondComponentS = component.s
                    val componentG = component.G
                    val componentD = component.d
                    val componentT4 = component.t4
                    val componentI0 = component.i0
                    // The loader factory takes the paired, config, session and wrapped providers
                    // built above, plus several component providers and the format, flag and
                    // request instances.
                    val loaderFactory = ads_mobile_sdk.zq(componentR4, componentT, pairedProvider, secondComponentS, componentG, configProvider,
                        formatInstance, componentD, disabledInstance, sessionProvider, secondRequestInstance, componentT4, wrappedProvider,
                        componentI0, 2)
                    val loaderProvider: ProviderRef = ads_mobile_sdk.gq0(loaderFactory)
                    ads_mobile_sdk.tq(cachedSharedProvider, 9)
                    // The first `get()` on the loader provider creates the `b53` loader. It is
                    // then wrapped in `il` with the rewarded callback and submitted to the task
                    // runner.
                    val adLoader = loaderProvider.get() as ads_mobile_sdk.b53
                    loader.a(ads_mobile_sdk.il(adLoader, callback, null, 4) as SuspendTask)
                }
                return unit
            }

            else -> {
                // Reached for variant 8 and any other value not matched above. It follows the
                // rewarded flow, differing only in the `REWARDED_INTERSTITIAL` format, a
                // `MergedLoadCallback` in place of `MergedAdCallback`, and the integer given to
                // `il`.
                val rewardedAd = owner as NextGenRewardedAd
                val adUnit = argument as String
                val state = label
                val loaded: Any?
                if (state != 0) {
                    if (state != 1) {
                        CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    loaded = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val repository = AdUnitConfigRepository.instance
                    val context: Context = rewardedAd.adConfiguration.context
                    // The label is set to 1 before the fetch, so the resume path takes the config
                    // from `result`.
                    label = 1
                    loaded = repository.fetchConfig(adUnit, context, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val config = loaded as AdUnitConfig?
                if (config == null) {
                    AdapterCompanion.log("[RewardedInterstitial] No config found for adunit: $adUnit")
                    val callback: MediationAdLoadCallback<*, *> = rewardedAd.loadCallback
                    val errorMsg = "Failed to fetch config for adunit: $adUnit"
                    callback.onFailure(AdError(101, errorMsg, "net.premiumads.sdk.adapter.nextgen"))
                } else {
                    AdapterCompanion.log("[RewardedInterstitial] Loading ad with unit: $adUnit")
                    val adUnitId = config.adUnitId
                    // The request is built the same way as in the rewarded variant and is wrapped
                    // twice below by `ok1.a`.
                    val request = NextGenAdRequest(adUnitId, LinkedHashSet(), null, LinkedHashMap(), Bundle(), HashSet(), HashSet(), LinkedHashMap(), null)
                    val callback = MergedLoadCallback(rewardedAd, 22)
                    val loader = (ads_mobile_sdk.d21.a() as ads_mobile_sdk.vh0).D3.get() as ads_mobile_sdk.dp1
                    val component = (ads_mobile_sdk.d21.a() as ads_mobile_sdk.vh0).c
                    val format = ads_mobile_sdk.ma3.REWARDED_INTERSTITIAL
                    val disabled = false
                    val emptyInstance = InstanceFactories.empty
                    // The provider wiring matches the rewarded variant step for step, so a change
                    // to the graph must be made in both branches to keep them alike.
                    val pairedFactory = ads_mobile_sdk.an1(emptyInstance, emptyInstance, emptyInstance as ProviderRef, 10)
                    val pairedProvider = ads_mobile_sdk.gq0(pairedFactory)
                    val componentD0 = component.D0
                    val configFactory = ads_mobile_sdk.xq(componentD0, 5)
                    val configProvider = ads_mobile_sdk.gq0(configFactory)
                    val formatInstance = ads_mobile_sdk.ok1.a(format)
                    val disabledInstance = ads_mobile_sdk.ok1.a(disabled)
                    val requestInstance = ads_mobile_sdk.ok1.a(request)
                    val requestFactory = ads_mobile_sdk.lf0(requestInstance)
                    val secondDisabledInstance = ads_mobile_sdk.ok1.a(disabled)
                    val componentV0 = component.V0
                    val componentH = component.h
                    val componentS = component.s
                    val sessionFactory = ads_mobile_sdk.jx(componentV0, formatInstance, requestFactory, configProvider, secondDisabledInstance,
                        componentH, componentS, emptyInstance)
                    val sessionProvider = ads_mobile_sdk.gq0(sessionFactory)
                    val secondRequestInstance = ads_mobile_sdk.ok1.a(request)
                    val sharedProvider = CollectionHelpers.sharedProvider
                    val cachedSharedProvider = ads_mobile_sdk.gq0(sharedProvider)
                    val wrappedFactory = ads_mobile_sdk.tq(cachedSharedProvider, 16)
                    val wrappedProvider = ads_mobile_sdk.gq0(wrappedFactory)
                    val componentR4 = component.r4
                    val componentT = component.t
                    val secondComponentS = component.s
                    val componentG = component.G
                    val componentD = component.d
                    val componentT4 = component.t4
                    val componentI0 = component.i0
                    val loaderFactory = ads_mobile_sdk.zq(componentR4, componentT, pairedProvider, secondComponentS, componentG, configProvider,
                        formatInstance, componentD, disabledInstance, sessionProvider, secondRequestInstance, componentT4, wrappedProvider,
                        componentI0, 2)
                    val loaderProvider: ProviderRef = ads_mobile_sdk.gq0(loaderFactory)
                    ads_mobile_sdk.tq(cachedSharedProvider, 9)
                    // Calling `get()` builds the loader from the providers above. It is wrapped in
                    // an `il` task with the rewarded interstitial callback and handed to the task
                    // runner.
                    val adLoader = loaderProvider.get() as ads_mobile_sdk.b53
                    loader.a(ads_mobile_sdk.il(adLoader, callback, null, 3) as SuspendTask)
                }
                return unit
            }
        }
    }
}
