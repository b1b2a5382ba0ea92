package galnofen.android.core.ui;

import java.util.List;

/**
 * Picks, among a list of sizes, the one that best fits a space.
 */
public class DimensionComparator {
	private final List<Dimension> dimensions;

	public DimensionComparator(List<Dimension> dimensions) {
		this.dimensions = dimensions;
	}

	/**
	 * The largest size (by area) that fits in width x height; when none fits, the size closest
	 * to it (least squared distance). Ties go to the earlier size in the list.
	 */
	public Dimension getBestFitDimension(int width, int height) {
		Dimension best = null;
		for (Dimension d : dimensions) {
			if (d.getWidth() <= width && d.getHeight() <= height
					&& (best == null || area(d) > area(best))) {
				best = d;
			}
		}
		if (best != null) {
			return best;
		}
		for (Dimension d : dimensions) {
			if (best == null || distance(d, width, height) < distance(best, width, height)) {
				best = d;
			}
		}
		return best;
	}

	private static long area(Dimension d) {
		return (long) d.getWidth() * d.getHeight();
	}

	private static long distance(Dimension d, int width, int height) {
		long dw = d.getWidth() - width;
		long dh = d.getHeight() - height;
		return dw * dw + dh * dh;
	}
}
