package galnofen.android.tinyid;

import galnofen.android.GalnofenException;

/**
 * Error of a tiny id call, such as an unknown tiny id.
 */
public class TinyIdException extends GalnofenException {
	private static final long serialVersionUID = 1L;

	public TinyIdException(String message) {
		super(message);
	}
}
