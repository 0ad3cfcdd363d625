// Stand-in for the Google Mobile Ads SDK (the host), not served here: only what the adapter calls.
package com.google.android.gms.ads

class AdError(val code: Int, val message: String, val domain: String)

class AdSize(val width: Int, val height: Int)
