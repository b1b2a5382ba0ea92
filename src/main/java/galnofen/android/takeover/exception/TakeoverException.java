/*
 * An error type for takeovers, built either from a message or from a wrapped exception.
 */
package galnofen.android.takeover.exception;

import galnofen.android.GalnofenException;

public class TakeoverException extends GalnofenException {
	private static final long serialVersionUID = 1L;

	public TakeoverException(String message) {
		super(message);
	}

	public TakeoverException(Exception cause) {
		// The cause's toString, or "null" for a null cause, becomes the message.
		super(String.valueOf(cause), cause);
	}
}
