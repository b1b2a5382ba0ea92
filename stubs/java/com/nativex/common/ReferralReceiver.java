package com.nativex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Stand-in for the NativeX SDK's install referrer receiver: keeps and reports the referrer. */
public class ReferralReceiver extends BroadcastReceiver {
	public static String referrer;

	@Override
	public void onReceive(Context context, Intent intent) {
		referrer = intent.getStringExtra("referrer");
		Log.d("NativeX", "install referrer " + referrer);
	}
}
