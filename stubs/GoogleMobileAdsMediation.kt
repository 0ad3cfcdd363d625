// Stand-in for the Google Mobile Ads SDK's mediation API (the host), not served here: only what the
// adapter and the host example call.
package com.google.android.gms.ads.mediation

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize

class VersionInfo(val majorVersion: Int, val minorVersion: Int, val microVersion: Int) {
    override fun toString() = "$majorVersion.$minorVersion.$microVersion"
}

class MediationConfiguration(val serverParameters: Bundle)

open class MediationAdConfiguration(val context: Context, val serverParameters: Bundle)

class MediationBannerAdConfiguration(context: Context, serverParameters: Bundle, val adSize: AdSize) :
    MediationAdConfiguration(context, serverParameters)

interface MediationAdLoadCallback<AdT, CallbackT> {
    fun onSuccess(ad: AdT): CallbackT
    fun onFailure(adError: AdError)
}

fun interface MediationBannerAd {
    fun getView(): View
}

/**
 * This stub interface is empty, unlike the SDK's MediationBannerAdCallback, which declares event
 * methods such as reportAdClicked and onAdOpened.
 */
interface MediationBannerAdCallback

interface InitializationCompleteCallback {
    fun onInitializationSucceeded()
    fun onInitializationFailed(message: String)
}

abstract class Adapter {
    abstract fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    )

    abstract fun getVersionInfo(): VersionInfo

    abstract fun getSDKVersionInfo(): VersionInfo

    abstract fun loadBannerAd(
        mediationBannerAdConfiguration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    )
}
