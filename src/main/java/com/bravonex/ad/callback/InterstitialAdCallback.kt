package com.bravonex.ad.callback

import com.bravonex.ad.data.AdmobInterstitialDataHandle

/** The interstitial loaders' callback: the AdConfigSource that InterstitialAdManager and AdManager hand in. */
typealias InterstitialAdCallback = AdConfigSource<AdmobInterstitialDataHandle>
