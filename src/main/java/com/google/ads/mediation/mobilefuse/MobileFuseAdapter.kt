/*
 * Connects the host's mediation calls to the MobileFuse SDK. initialize collects the app keys from
 * every mediation configuration and hands them to MobileFuseHelper, turning its one success flag
 * into the host's succeeded or failed callback. loadBannerAd lets initializeSdkForAdLoad supply a
 * placement ID, then builds a MobileFuseBannerAd with a mapped size and an optional mute setting,
 * attaches a listener and starts the load. That listener is the only way a load result reaches the
 * host.
 */
package com.google.ads.mediation.mobilefuse

import android.content.Context
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.mobilefuse.sdk.AdError
import com.mobilefuse.sdk.MobileFuseBannerAd

/**
 * MobileFuseAdapter is the AdMob mediation adapter that the Google Mobile Ads SDK creates by its
 * class name. It initializes the MobileFuse SDK and loads MobileFuse banner ads.
 */
class MobileFuseAdapter : Adapter() {
    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        // Configurations with no key or a blank key are dropped, and toSet removes duplicates, so
        // two configurations naming i1 give one key; the set can end up empty.
        val appKeys = mediationConfigurations.mapNotNull { configuration ->
            configuration.getAppKeyOrNull()?.takeIf { it.isNotBlank() }
        }.toSet()

        MobileFuseHelper.initSdkWithMultipleAppKeys(context, appKeys) { success ->
            when {
                success -> initializationCompleteCallback.onInitializationSucceeded()
                else -> initializationCompleteCallback.onInitializationFailed(
                    "MobileFuse SDK initialization error"
                )
            }
        }
    }

    override fun getVersionInfo(): VersionInfo = getAdapterVersionInfo()

    override fun getSDKVersionInfo(): VersionInfo = getMobileFuseSdkVersionInfo()

    override fun loadBannerAd(
        mediationBannerAdConfiguration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) = initializeSdkForAdLoad(mediationBannerAdConfiguration, callback) { placementId ->
        val bannerAd = MobileFuseBannerAd(
            mediationBannerAdConfiguration.context,
            placementId,
            mediationBannerAdConfiguration.adSize.getMobileFuseAdSize()
        )
        mediationBannerAdConfiguration.getInitiallyMutedOrNull()?.let { bannerAd.setMuted(it) }
        bannerAd.setListener(object : MobileFuseBannerAd.Listener {
            override fun onAdLoaded() {
                // MediationBannerAd is a fun interface, so this lambda is its getView and hands
                // the host the same banner view that was loaded.
                callback.onSuccess(MediationBannerAd { bannerAd })
            }

            override fun onAdNotFilled() = callback.onAdNotFilledFailure()

            // The MobileFuse error is not passed on; every error reaches the host as the same
            // internal failure.
            override fun onAdError(adError: AdError?) = callback.onAdapterInternalFailure()
        })
        bannerAd.loadAd()
    }
}
