package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nativex.monetization.business.Balance;
import com.nativex.monetization.communication.RedeemCurrencyData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.CurrencyListenerBase;
import com.nativex.monetization.listeners.CurrencyListenerV2;
import com.nativex.monetization.listeners.OnAdEvent;
import com.nativex.monetization.listeners.SessionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NativeX monetization SDK. There is no NativeX server and no ad UI: it reports
 * what it is asked, and answers its listeners on the main looper as the SDK does. A session
 * always starts (offer wall enabled); a fetch answers {@link #fetchResult} (the test switch,
 * FETCHED by default); a shown ad is displayed and dismissed; redeeming hands over the balances
 * credited in {@link #credited} (what the NativeX server would hold) and clears them.
 */
public class MonetizationManager {
	public static AdEvent fetchResult = AdEvent.FETCHED;
	public static final List<Balance> credited = new ArrayList<Balance>();
	public static final List<String> calls = new ArrayList<String>();

	private static CurrencyListenerBase currencyListener;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private static void report(String call) {
		Log.d("NativeX", call);
		calls.add(call);
	}

	public static void enableLogging(boolean enable) {
		report("enableLogging " + enable);
	}

	public static void createSession(Context context, String appId, final SessionListener listener) {
		report("createSession " + appId);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.createSessionCompleted(true, true, "session");
			}
		});
	}

	public static void setCurrencyListener(CurrencyListenerBase listener) {
		currencyListener = listener;
	}

	public static void redeemCurrency() {
		report("redeemCurrency");
		final RedeemCurrencyData data = new RedeemCurrencyData(new ArrayList<Balance>(credited));
		credited.clear();
		final CurrencyListenerBase listener = currencyListener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				((CurrencyListenerV2) listener).onRedeem(data);
			}
		});
	}

	public static void fetchAd(Activity activity, String placement, final OnAdEvent listener) {
		report("fetchAd " + placement);
		final AdEvent result = fetchResult;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onEvent(result, result.name());
			}
		});
	}

	public static void showAd(Activity activity, String placement, final OnAdEvent listener) {
		report("showAd " + placement);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onEvent(AdEvent.DISPLAYED, "displayed");
				listener.onEvent(AdEvent.DISMISSED, "dismissed");
			}
		});
	}

	public static void actionTaken(int actionId) {
		report("actionTaken " + actionId);
	}

	public static void release() {
		report("release");
	}
}
