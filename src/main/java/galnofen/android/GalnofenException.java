package galnofen.android;

/**
 * Error of the Galnofen SDK. Every subtype has a public (String) constructor.
 */
public class GalnofenException extends Exception {
	private static final long serialVersionUID = 1L;

	public GalnofenException(String message) {
		super(message);
	}

	public GalnofenException(String message, Throwable cause) {
		super(message, cause);
	}
}
