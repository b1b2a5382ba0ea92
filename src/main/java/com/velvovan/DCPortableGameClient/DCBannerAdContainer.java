package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import galnofen.android.bannerad.BannerAdSize;

/**
 * Shows the game's banner ad at the bottom centre of the activity's main layout, at the banner's
 * size. The view is kept weakly: the layout holds it while it is shown.
 */
public class DCBannerAdContainer {

	private static WeakReference<View> s_BannerAdViewRef = new WeakReference<>(null);
	private static BannerAdSize s_BannerAdSize;

	/**
	 * Replaces the banner shown, on the main thread. It may be called from the game's thread.
	 */
	public static void setBannerAdView(final View bannerAdView, final BannerAdSize bannerAdSize) {
		DCPortableGameClient.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				View previous = s_BannerAdViewRef.get();
				if (previous != null && previous != bannerAdView && previous.getParent() instanceof ViewGroup) {
					((ViewGroup) previous.getParent()).removeView(previous);
				}
				s_BannerAdViewRef = new WeakReference<View>(bannerAdView);
				s_BannerAdSize = bannerAdSize;
				layoutBannerAdView();
			}
		});
	}

	/**
	 * Puts the banner into the live activity's main layout (moving it there from an earlier
	 * activity's) and sizes it again. Without a banner, or before the layout is shown, it does
	 * nothing.
	 */
	public static void layoutBannerAdView() {
		View view = s_BannerAdViewRef.get();
		Activity activity = DCPortableGameClient.getActivity();
		if (view == null || activity == null) {
			return;
		}
		RelativeLayout mainLayout = DCPortableGameClient.getMainLayout();
		if (mainLayout == null) {
			return;
		}
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams lp = s_BannerAdSize == null
				? new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
				: new RelativeLayout.LayoutParams(Math.round(s_BannerAdSize.getWidth() * metrics.density), Math.round(s_BannerAdSize.getHeight() * metrics.density));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		if (view.getParent() != mainLayout) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			mainLayout.addView(view, lp);
		} else {
			view.setLayoutParams(lp);
		}
		view.bringToFront();
	}
}
