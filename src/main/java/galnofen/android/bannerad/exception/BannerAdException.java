/*
 * A GalnofenException for banner ad failures, built from a message alone.
 */
package galnofen.android.bannerad.exception;

import galnofen.android.GalnofenException;

public class BannerAdException extends GalnofenException {
	private static final long serialVersionUID = 1L;

	public BannerAdException(String message) {
		super(message);
	}
}
