package galnofen.android.bannerad;

import galnofen.android.bannerad.exception.BannerAdException;

/**
 * Gets the result of a banner ad request.
 */
public interface BannerAdCallback {
	void onBannerAdLoad(BannerAdEvent event, BannerAdResponse response);

	void onBannerAdDismiss(BannerAdEvent event);

	void onBannerAdFail(BannerAdEvent event, BannerAdException exception);
}
