package galnofen.android.bannerad;

import android.view.View;

/**
 * A loaded banner ad: the view the game places on screen.
 */
public class BannerAdResponse {
	private View bannerAdView;

	public View getBannerAdView() {
		return bannerAdView;
	}

	public void setBannerAdView(View bannerAdView) {
		this.bannerAdView = bannerAdView;
	}
}
