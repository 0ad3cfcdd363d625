/*
 * Extension helpers that connect AdMob mediation configuration to the MobileFuse SDK: they read
 * string or boolean parameters from server bundles, check the app key and placement ID before
 * starting SDK initialization through MobileFuseHelper, map AdMob banner sizes onto MobileFuse
 * sizes, and build errors and version info. Parameter and version readers catch any Throwable, log
 * it through StabilityHelper and return null or 0.0.0, so callers treat failures as missing
 * values.
 */
package com.google.ads.mediation.mobilefuse

import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseBannerAd
import com.mobilefuse.sdk.StabilityHelper
import org.json.JSONObject

/**
 * Null stays null. Otherwise toBoolean is true only for a case-insensitive "true", so "yes" or "1"
 * gives false.
 */
fun MediationAdConfiguration.getBooleanParamOrNull(paramName: String): Boolean? =
    getParamOrNull(paramName)?.toBoolean()

fun MediationAdConfiguration.getParamOrNull(paramName: String): String? = try {
    serverParameters?.getParamOrNull(paramName)
} catch (e: Throwable) {
    StabilityHelper.logException(this, e)
    null
}

fun MediationConfiguration.getParamOrNull(paramName: String): String? = try {
    serverParameters?.getParamOrNull(paramName)
} catch (e: Throwable) {
    StabilityHelper.logException(this, e)
    null
}

/**
 * A top-level key wins. Only when it is absent is the "parameter" entry parsed as a JSON object,
 * e.g. {"appKey":"k1"} yields "k1" for appKey. Malformed JSON throws, is logged and gives null.
 */
private fun Bundle.getParamOrNull(paramName: String): String? = try {
    when {
        containsKey(paramName) -> getString(paramName)
        else -> getString("parameter")?.let { parameter ->
            val extras = JSONObject(parameter)
            when {
                extras.has(paramName) -> extras.getString(paramName)
                else -> null
            }
        }
    }
} catch (e: Throwable) {
    StabilityHelper.logException(this, e)
    null
}

fun MediationConfiguration.getAppKeyOrNull(): String? =
    getParamOrNull(MobileFuseHelper.PARAM_NAME_APP_KEY)

fun MediationAdConfiguration.getAppKeyOrNull(): String? =
    getParamOrNull(MobileFuseHelper.PARAM_NAME_APP_KEY)

fun MediationAdConfiguration.getPlacementIdOrNull(): String? =
    getParamOrNull(MobileFuseHelper.PARAM_NAME_PLACEMENT_ID)

fun MediationAdConfiguration.getInitiallyMutedOrNull(): Boolean? =
    getBooleanParamOrNull(MobileFuseHelper.PARAM_NAME_INITIALLY_MUTED)

/**
 * Both values must be non-blank, or the load fails with code 8 and the SDK is never started. The
 * block may run synchronously when the key is already initialized, and it receives the placement
 * ID smart-cast to non-null.
 */
fun MobileFuseAdapter.initializeSdkForAdLoad(
    adConfiguration: MediationAdConfiguration,
    adLoadCallback: MediationAdLoadCallback<*, *>,
    sdkInitSuccessBlock: (placementId: String) -> Unit
) {
    val context = adConfiguration.context
    val appKey = adConfiguration.getAppKeyOrNull()
    val placementId = adConfiguration.getPlacementIdOrNull()

    when {
        appKey.isNullOrBlank() || placementId.isNullOrBlank() -> {
            adLoadCallback.onFailure(AdMobError(8, "Missing App ID"))
        }

        else -> MobileFuseHelper.initSdk(context, appKey) { success ->
            when {
                success -> sdkInitSuccessBlock(placementId)
                else -> adLoadCallback.onFailure(AdMobError(0, "MobileFuse SDK initialization error"))
            }
        }
    }
}

/**
 * Exact sizes match first. Otherwise the aspect ratio decides: 300x200 (ratio 1.5, below 3) gives
 * 300x250; 600x60 (ratio 10, width over 520) gives 728x90; 400x60 (ratio 6.7) falls through to
 * 320x50.
 */
fun AdSize.getMobileFuseAdSize(): MobileFuseBannerAd.AdSize = when {
    width == 320 && height == 50 -> MobileFuseBannerAd.AdSize.BANNER_320x50
    width == 300 && height == 50 -> MobileFuseBannerAd.AdSize.BANNER_300x50
    width == 300 && height == 250 -> MobileFuseBannerAd.AdSize.BANNER_300x250
    width == 728 && height == 90 -> MobileFuseBannerAd.AdSize.BANNER_728x90
    width.toFloat() / height < 3f -> MobileFuseBannerAd.AdSize.BANNER_300x250
    width > 520 -> MobileFuseBannerAd.AdSize.BANNER_728x90
    else -> MobileFuseBannerAd.AdSize.BANNER_320x50
}

fun MediationAdLoadCallback<*, *>.onAdNotFilledFailure() {
    onFailure(AdMobError(1, "Can't load MobileFuse Ad due no fill"))
}

fun MediationAdLoadCallback<*, *>.onAdapterInternalFailure() {
    onFailure(AdMobError(1, "Can't load MobileFuse Ad internal error"))
}

/**
 * "1.2.3-beta" drops the suffix and gives 1.2.3. Fewer than three parts, or a non-numeric part,
 * gives 0.0.0.
 */
fun MobileFuseAdapter.getMobileFuseSdkVersionInfo(): VersionInfo = try {
    MobileFuse.getSdkVersion().split("-").first().split(".") // format is A.B.C with an optional -suffix
        .takeIf { it.size >= 3 }
        ?.let {
            VersionInfo(
                it[0].toInt(),
                it[1].toInt(),
                it[2].toInt()
            )
        } ?: VersionInfo(0, 0, 0)
} catch (e: Throwable) {
    StabilityHelper.logException(this, e)
    VersionInfo(0, 0, 0)
}

fun MobileFuseAdapter.getAdapterVersionInfo(): VersionInfo = try {
    "1.9.0.0".split("-").first().split(".") // format is A.B.C.D
        .takeIf { it.size >= 4 }
        ?.let {
            VersionInfo(
                it[0].toInt(),
                it[1].toInt(),
                it[2].toInt() * 100 + it[3].toInt()
            )
        }
        ?: VersionInfo(0, 0, 0)
} catch (e: Throwable) {
    StabilityHelper.logException(this, e)
    VersionInfo(0, 0, 0)
}

/**
 * All errors from this adapter share this domain string.
 */
fun AdMobError(code: Int, message: String) = AdError(code, message, "com.google.ads.mediation.mobilefuse")
