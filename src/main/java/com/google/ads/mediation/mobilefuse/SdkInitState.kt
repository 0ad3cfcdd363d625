package com.google.ads.mediation.mobilefuse

/**
 * SdkInitState is the [MobileFuseHelper] SDK initialization state of one app key.
 */
enum class SdkInitState {
    IDLE,
    INITIALIZING,
    INITIALIZED,
    /**
     * Not final: the tests show a later initSdk call for the key retries.
     */
    FAILED
}
