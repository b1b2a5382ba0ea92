package com.amazon.device.ads;

/** Stand-in for the Amazon Mobile Ads SDK's loaded-ad properties (none are read). */
public class AdProperties {
}
