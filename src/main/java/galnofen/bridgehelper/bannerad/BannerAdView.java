package galnofen.bridgehelper.bannerad;

import android.view.View;

/**
 * A banner ad's view, held by the game by its ObjectManager address.
 */
public class BannerAdView {
	private final View adView;

	public BannerAdView(View adView) {
		this.adView = adView;
	}

	public View getAdView() {
		return adView;
	}
}
