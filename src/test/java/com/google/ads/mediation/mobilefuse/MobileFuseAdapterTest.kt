/*
 * Checks the adapter and MobileFuseHelper against the MobileFuse stub under Robolectric. The test
 * class acts as its own host callback, and every initialization, load and helper answer is
 * appended to results in the order it arrives. Each test then compares that list. Flags on the
 * MobileFuse object decide whether init fails or a banner goes unfilled. reset clears them after
 * each test, and idle runs the answers posted to the main looper.
 */
package com.google.ads.mediation.mobilefuse

import android.os.Bundle
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.*
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseBannerAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MobileFuseAdapterTest : InitializationCompleteCallback,
    MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> {
    private val context = RuntimeEnvironment.getApplication()
    private val adapter = MobileFuseAdapter()
    private val results = mutableListOf<Any>()

    override fun onInitializationSucceeded() { results += "initialized" }
    override fun onInitializationFailed(message: String) { results += message }
    /**
     * The view added here is the banner the adapter built, which lets tests read its placement,
     * size and mute setting.
     */
    override fun onSuccess(ad: MediationBannerAd) = object : MediationBannerAdCallback {}.also { results += ad.getView() }
    override fun onFailure(adError: AdError) { results += "${adError.code} ${adError.message}" }

    @After
    fun reset() {
        MobileFuse.initError = false
        MobileFuse.noFill = false
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun bundle(key: String, value: String) = Bundle().apply { putString(key, value) }

    private fun initSdk(appKey: String) = MobileFuseHelper.initSdk(context, appKey) { results += it }

    private fun load(parameter: String, adSize: AdSize = AdSize(320, 50)) {
        adapter.loadBannerAd(MediationBannerAdConfiguration(context, bundle("parameter", parameter), adSize), this)
        idle()
    }

    @Test
    fun initializesWithTheAppKeysAndGivesVersions() {
        // A blank app key on its own gives the initialization error. The second call gets i1 from
        // a plain appKey and i2 from the parameter JSON, while the empty Bundle adds no key.
        adapter.initialize(context, this, listOf(MediationConfiguration(bundle("appKey", " "))))
        val keys = listOf(bundle("appKey", "i1"), bundle("parameter", """{"appKey":"i2"}"""), Bundle())
        adapter.initialize(context, this, keys.map { MediationConfiguration(it) })
        idle()
        // i1 and i2 are already initialized, so these calls answer true at once, without idle.
        initSdk("i1")
        initSdk("i2")
        assertEquals(listOf("MobileFuse SDK initialization error", "initialized", true, true), results)
        assertEquals("1.9.0 1.9.2", "${adapter.getVersionInfo()} ${adapter.getSDKVersionInfo()}")
    }

    @Test
    fun loadsMutedBannerAndMapsSizes() {
        load("""{"appKey":"b1","placementId":"p1","initiallyMuted":"true"}""", AdSize(300, 250))
        val banner = results.single() as MobileFuseBannerAd
        assertEquals("p1 BANNER_300x250 true", "${banner.placementId} ${banner.adSize} ${banner.muted}")
        val sizes = listOf(320 to 50, 300 to 50, 300 to 250, 728 to 90, 200 to 100, 600 to 60, 400 to 60)
        // Sizes that match none of the four banners are still expected to map to one: 200x100
        // becomes 300x250, 600x60 becomes 728x90 and 400x60 becomes 320x50.
        val mapped = sizes.joinToString(" ") { (width, height) -> AdSize(width, height).getMobileFuseAdSize().name }
        assertEquals("320x50 300x50 300x250 728x90 300x250 728x90 320x50", mapped.replace("BANNER_", ""))
    }

    @Test
    fun failsWithoutPlacementOnNoFillAndOnInitError() {
        load("""{"appKey":"f1"}""")
        MobileFuse.noFill = true
        load("""{"appKey":"f1","placementId":"p"}""")
        // f2 is a new key, so initialization runs again and its error fails this load with code 0.
        MobileFuse.initError = true
        load("""{"appKey":"f2","placementId":"p"}""")
        val noFill = "1 Can't load MobileFuse Ad due no fill"
        assertEquals(listOf("8 Missing App ID", noFill, "0 MobileFuse SDK initialization error"), results)
    }

    @Test
    fun initSdkInitializesOncePerKeyAndRetriesAfterFailure() {
        val initCount = MobileFuse.initCount
        // Two requests for s1 before idle start one init, and both answer only after idle, behind
        // answer. Once s1 is initialized, a third request answers true with no new init. A failed
        // s2 init does not stick: the next request retries, which makes three init calls in all.
        initSdk("s1")
        initSdk("s1")
        results += "answer"
        idle()
        initSdk("s1")
        MobileFuse.initError = true
        initSdk("s2")
        idle()
        MobileFuse.initError = false
        initSdk("s2")
        idle()
        assertEquals(listOf("answer", true, true, true, false, true), results)
        assertEquals(3, MobileFuse.initCount - initCount)
    }
}
