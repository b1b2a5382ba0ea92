package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's banner size: the SDK's fixed sizes, and SIZE_AUTO
 * (0x0 here) that leaves the size to the SDK.
 */
public class AdSize {
	public static final AdSize SIZE_AUTO = new AdSize(0, 0);
	public static final AdSize SIZE_300x50 = new AdSize(300, 50);
	public static final AdSize SIZE_320x50 = new AdSize(320, 50);
	public static final AdSize SIZE_300x250 = new AdSize(300, 250);
	public static final AdSize SIZE_600x90 = new AdSize(600, 90);
	public static final AdSize SIZE_728x90 = new AdSize(728, 90);
	public static final AdSize SIZE_1024x50 = new AdSize(1024, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
