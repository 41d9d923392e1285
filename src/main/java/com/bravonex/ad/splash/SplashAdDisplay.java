/*
 * Records splash pop-ups and passes on splash settings. It keeps a running pop count and the time
 * of the last pop in the "splash_ad" preference file.
 */
package com.bravonex.ad.splash;

import android.content.Context;

import com.bravonex.ad.ads.PrefsHelper;
import com.bravonex.ad.config.AdConfig;
import com.bravonex.baselib.common.TheApplication;

public class SplashAdDisplay {

	private static String tag = "SplashAdDisplayLogic";

	public static void recordPopShown() {
		Context context = TheApplication.getAppContext();
		// Read-then-write increment: the count starts from 0 when absent, so the first call stores
		// 1. pop_time is saved in milliseconds.
		int popCount = PrefsHelper.getInstance().getInt2(context,
				"splash_ad", "pop_count", 0);
		PrefsHelper.getInstance().putInt(context,"splash_ad", "pop_count", popCount + 1);

		PrefsHelper.getInstance().putLong(context,"splash_ad", "pop_time",
				System.currentTimeMillis());

	}

	/**
	 * Get the splash_on config value
	 *
	 * @return splash_on value
	 */
	public static int getSplashOnCount() {
		return AdConfig.getSplashOn();
	}

		public static boolean isSplashEnabled() {
		return true;
	}
}
