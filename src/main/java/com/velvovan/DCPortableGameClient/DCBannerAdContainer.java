package com.velvovan.DCPortableGameClient;

import android.view.View;

import galnofen.android.bannerad.BannerAdSize;

/**
 * Placeholder so that GalnofenWrapper compiles; the game activity's part replaces it with the
 * container that puts the banner ad view into the main layout.
 */
public class DCBannerAdContainer {

	public static void setBannerAdView(View adView, BannerAdSize size) {
	}

	public static void layoutBannerAdView() {
	}
}
