// Stand-in for Facebook's Audience Network (not served): a banner view that loads nothing and reports no fill, so
// the app's banner hides itself.
package com.facebook.ads

import android.content.Context
import android.widget.FrameLayout

interface Ad

class AdError(val errorCode: Int, val errorMessage: String) {
    companion object {
        @JvmField
        val NO_FILL = AdError(1001, "No fill")
    }
}

interface AdListener {
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

enum class AdSize { BANNER_HEIGHT_50 }

class AdView(context: Context, val placementId: String, val adSize: AdSize) : FrameLayout(context), Ad {

    class AdViewLoadConfig(val listener: AdListener?)

    inner class AdViewLoadConfigBuilder {
        private var listener: AdListener? = null
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun build() = AdViewLoadConfig(listener)
    }

    fun buildLoadAdConfig() = AdViewLoadConfigBuilder()

    fun loadAd(config: AdViewLoadConfig) {
        post { config.listener?.onError(this, AdError.NO_FILL) }
    }
}
