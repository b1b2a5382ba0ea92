package com.amazon.device.ads;

/** Stand-in for the Amazon Mobile Ads SDK's banner listener. */
public interface AdListener {
	void onAdLoaded(AdLayout adLayout, AdProperties adProperties);

	void onAdExpanded(AdLayout adLayout);

	void onAdCollapsed(AdLayout adLayout);

	void onAdFailedToLoad(AdLayout adLayout, AdError adError);
}
