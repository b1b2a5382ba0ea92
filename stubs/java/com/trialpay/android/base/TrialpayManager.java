package com.trialpay.android.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TrialPay SDK's manager (one per process). It reports what it is asked; the
 * offerwall has no UI here, so an opened offerwall closes at once: "offerwall_close" reaches the
 * listener on the main looper.
 */
public class TrialpayManager {
	private static TrialpayManager instance;

	public final List<String> calls = new ArrayList<String>();
	private EventListener listener;

	public interface EventListener {
		void onEvent(String event);
	}

	public static synchronized TrialpayManager getInstance(Activity activity) {
		if (instance == null) instance = new TrialpayManager();
		return instance;
	}

	private void report(String call) {
		Log.d("TrialPay", call);
		calls.add(call);
	}

	public void setSid(String sid) {
		report("setSid " + sid);
	}

	public void registerVic(String touchpoint, String integrationCode) {
		report("registerVic " + touchpoint + " " + integrationCode);
	}

	public void setOnEventListener(EventListener listener) {
		this.listener = listener;
	}

	public void openOfferwall(String touchpoint) {
		report("openOfferwall " + touchpoint);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onEvent("offerwall_close");
			}
		});
	}
}
