package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Amazon Mobile Ads SDK's banner view. It shows no ad: loadAd reports the load
 * (or, with the test switch {@link #failLoads}, a NO_FILL failure) to the listener on the main
 * looper, as the SDK does once its request ends. {@link #collapse()} stands for the user closing
 * an expanded ad.
 */
public class AdLayout extends FrameLayout {
	public static boolean failLoads;

	private final AdSize adSize;
	private AdListener listener;
	private boolean destroyed;

	public AdLayout(Activity activity, AdSize adSize) {
		super(activity);
		this.adSize = adSize;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		Log.d("AmazonAds", "loadAd " + adSize);
		final boolean fail = failLoads;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (fail) {
					listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.NO_FILL, "no ad to show"));
				} else {
					listener.onAdLoaded(AdLayout.this, new AdProperties());
				}
			}
		});
		return true;
	}

	public void collapse() {
		listener.onAdCollapsed(this);
	}

	public void destroy() {
		Log.d("AmazonAds", "destroy " + adSize);
		destroyed = true;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
