package com.google.ads.mediation.mobilefuse

import android.content.Context
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseSettings
import com.mobilefuse.sdk.SdkError
import com.mobilefuse.sdk.SdkInitListener

/**
 * MobileFuseHelper is a generic SDK initialization manager. It prevents from multiple SDK
 * initialization calls and calls all initialization completion blocks at the same time.
 */
class MobileFuseHelper {
    companion object {
        const val PARAM_NAME_APP_KEY = "appKey"
        const val PARAM_NAME_PLACEMENT_ID = "placementId"
        const val PARAM_NAME_INITIALLY_MUTED = "initiallyMuted"

        private val sdkStates = mutableMapOf<String, SdkInitState>()
        internal val awaitingInitListeners =
            mutableMapOf<String, MutableList<(success: Boolean) -> Unit>>()

        private fun getInitState(appKey: String) = sdkStates[appKey]

        internal fun setInitState(appKey: String, state: SdkInitState) = state.also {
            sdkStates[appKey] = state
        }

        /**
         * Initializes the [MobileFuse] SDK with Ad Unit ID / App Id parameter received from the
         * AdMob mediation configuration.
         *
         * @param completeAction Call back once the [MobileFuse] SDK init call finishes with a
         * boolean indicating whether init call success or failed.
         */
        @JvmStatic
        fun initSdk(
            context: Context,
            appKey: String,
            completeAction: (success: Boolean) -> Unit
        ) {
            // An app key never seen before counts as IDLE.
            val state = getInitState(appKey) ?: SdkInitState.IDLE
            if (state == SdkInitState.INITIALIZED) {
                completeAction(true)
                return
            }

            // The listener is queued before the in-progress check, so a caller arriving during
            // INITIALIZING is notified when the running init finishes.
            awaitingInitListeners.getOrPut(appKey) { mutableListOf() }.add(completeAction)

            // Only IDLE or FAILED starts a new init, so a failed key is retried on the next call.
            if (state != SdkInitState.IDLE && state != SdkInitState.FAILED) {
                return
            }

            setInitState(appKey, SdkInitState.INITIALIZING)

            // Keep this version equal to the one parsed in getAdapterVersionInfo.
            MobileFuseSettings.setSdkAdapter("admob_custom", "1.9.0.0")
            MobileFuse.init(context, appKey, object : SdkInitListener {
                override fun onInitError(sdkError: SdkError?) {
                    // The state is set before the listeners run, so a listener that calls initSdk
                    // again sees the final state.
                    setInitState(appKey, SdkInitState.FAILED)

                    // Removing the list means each queued listener is called once, and later
                    // callers start a fresh list.
                    awaitingInitListeners.remove(appKey)?.forEach { completeAction ->
                        completeAction(false)
                    }
                }

                override fun onInitSuccess() {
                    setInitState(appKey, SdkInitState.INITIALIZED)

                    awaitingInitListeners.remove(appKey)?.forEach { completeAction ->
                        completeAction(true)
                    }
                }
            })
        }

        fun initSdkWithMultipleAppKeys(
            context: Context,
            appKeys: Set<String>,
            completeAction: (success: Boolean) -> Unit
        ) {
            // An empty set reports failure at once.
            if (appKeys.isEmpty()) {
                completeAction(false)
                return
            }

            val iterator = appKeys.iterator()
            var completedCount = 0
            var anySucceeded = false

            // Initializes the app keys one after another and reports once all of them are done.
            fun onAppKeyInitComplete(success: Boolean) {
                completedCount++
                anySucceeded = anySucceeded || success
                // The next key starts only after the previous one reports. The result is true if
                // any key succeeded.
                if (completedCount < appKeys.size && iterator.hasNext()) {
                    initSdk(context, iterator.next()) { onAppKeyInitComplete(it) }
                } else {
                    completeAction(anySucceeded)
                }
            }

            initSdk(context, iterator.next()) { onAppKeyInitComplete(it) }
        }
    }
}
