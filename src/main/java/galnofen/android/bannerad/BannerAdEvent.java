package galnofen.android.bannerad;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.bannerad.exception.BannerAdException;
import galnofen.android.core.ui.Dimension;

/**
 * The game's request for a banner ad: the activity to show it in, the banner's size and the
 * callback that gets the result. Failures met on the way are recorded on the event.
 */
public class BannerAdEvent {
	private final Activity activity;
	private final Dimension bannerSizeDimension;
	private final BannerAdCallback callback;
	private final List<BannerAdException> exceptions = new ArrayList<BannerAdException>();

	public BannerAdEvent(Activity activity, Dimension bannerSizeDimension, BannerAdCallback callback) {
		this.activity = activity;
		this.bannerSizeDimension = bannerSizeDimension;
		this.callback = callback;
	}

	public Activity getActivity() {
		return activity;
	}

	public Dimension getBannerSizeDimension() {
		return bannerSizeDimension;
	}

	public BannerAdCallback getCallback() {
		return callback;
	}

	public void addException(BannerAdException exception) {
		exceptions.add(exception);
	}

	public List<BannerAdException> getExceptions() {
		return exceptions;
	}
}
