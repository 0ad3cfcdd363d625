// Stand-in for the MobileFuse SDK (the maker's ad service), not served here: only what the adapter
// calls. Like the SDK it answers later on the main looper. Init succeeds and a banner fills with a
// blank view, unless a test has set initError or noFill; initCount counts the init calls.
package com.mobilefuse.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

class SdkError

class AdError

interface SdkInitListener {
    fun onInitSuccess()
    fun onInitError(sdkError: SdkError?)
}

object MobileFuse {
    var initError = false
    var noFill = false
    var initCount = 0

    fun init(context: Context, appKey: String, listener: SdkInitListener) {
        println("MobileFuse init: appKey=$appKey")
        initCount++
        Handler(Looper.getMainLooper()).post {
            when {
                initError -> listener.onInitError(SdkError())
                else -> listener.onInitSuccess()
            }
        }
    }

    /**
     * A fixed value in this stub; the real call gives the SDK's own version.
     */
    fun getSdkVersion() = "1.9.2-standin"
}

object MobileFuseSettings {
    fun setSdkAdapter(name: String, version: String) {}
}

object StabilityHelper {
    fun logException(source: Any, throwable: Throwable) = println("MobileFuse: $source $throwable")
}

class MobileFuseBannerAd(context: Context, val placementId: String, val adSize: AdSize) :
    FrameLayout(context) {
    enum class AdSize { BANNER_320x50, BANNER_300x50, BANNER_300x250, BANNER_728x90 }

    interface Listener {
        fun onAdLoaded()
        fun onAdNotFilled()
        fun onAdError(adError: AdError?)
    }

    private var listener: Listener? = null
    var muted = false
        private set

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    fun loadAd() {
        println("MobileFuse banner load: placementId=$placementId size=$adSize muted=$muted")
        Handler(Looper.getMainLooper()).post {
            when {
                MobileFuse.noFill -> listener?.onAdNotFilled()
                else -> listener?.onAdLoaded()
            }
        }
    }
}
