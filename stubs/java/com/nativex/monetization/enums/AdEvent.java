package com.nativex.monetization.enums;

/** Stand-in for the NativeX SDK's ad events. */
public enum AdEvent {
	FETCHED, DISPLAYED, DISMISSED, ERROR, NO_AD
}
