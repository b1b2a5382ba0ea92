package galnofen.android.bannerad;

/**
 * Size of a banner ad in dp. It crosses the bridge as its ordinal.
 */
public enum BannerAdSize {
	BANNER_320x50(320, 50),
	MEDIUM_RECTANGLE_300x250(300, 250),
	LEADERBOARD_728x90(728, 90);

	private final int width;
	private final int height;

	BannerAdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
