package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.AdEvent;

/** Stand-in for the NativeX SDK's ad event listener. */
public interface OnAdEvent {
	void onEvent(AdEvent event, String message);
}
