package com.flurry.android;

/**
 * Stand-in for Flurry's analytics agent: reports what it is asked through System.out.
 */
public class FlurryAgent {

	public static void setUserId(String userId) {
		System.out.println("[flurry] setUserId " + userId);
	}
}
