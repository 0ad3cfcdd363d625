/*
 * Runs the adapter the way a host would, as a Robolectric test that prints its results instead of
 * asserting them. It builds the adapter by reflection, prints both versions, initializes it with
 * one configuration, then loads one banner and prints each callback. One bundle, holding the
 * `parameter` system property, serves as the server parameters for both initialization and load.
 */
package com.google.ads.mediation.mobilefuse

import android.os.Bundle
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * HostExample does the Google Mobile Ads SDK's part: creates the adapter by its class name,
 * initializes it and loads one banner, from `-Dparameter` and `-DadSize=WxH`.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample : InitializationCompleteCallback,
    MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> {
    override fun onInitializationSucceeded() = println("Initialized")
    override fun onInitializationFailed(message: String) = println("Not initialized: $message")
    override fun onSuccess(ad: MediationBannerAd) = object : MediationBannerAdCallback {}.also { println("Banner loaded") }
    override fun onFailure(adError: AdError) = println("Banner failed: ${adError.code} ${adError.message}")

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val parameters = Bundle().apply { putString("parameter", System.getProperty("parameter")) }
        // The size must be two integers joined by one x, as in 320x50. A single part or a
        // non-number throws, and a third part is ignored by the destructuring.
        val (width, height) = System.getProperty("adSize", "320x50").split("x").map { it.toInt() }
        val adapter = Class.forName("com.google.ads.mediation.mobilefuse.MobileFuseAdapter")
            .getDeclaredConstructor().newInstance() as Adapter
        println("Adapter ${adapter.getVersionInfo()}, MobileFuse SDK ${adapter.getSDKVersionInfo()}")
        adapter.initialize(context, this, listOf(MediationConfiguration(parameters)))
        // Callbacks posted to the main looper run only when Robolectric idles it, so this lets
        // initialization finish before the load starts.
        shadowOf(Looper.getMainLooper()).idle()
        adapter.loadBannerAd(MediationBannerAdConfiguration(context, parameters, AdSize(width, height)), this)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
