package galnofen.android.impl;

/**
 * Builds GalnofenException subtypes.
 */
public class ExceptionManager {

	/**
	 * Wraps the cause in the given type, through its (String, Throwable) constructor.
	 */
	public static <T> T newException(Class<T> type, Exception cause) {
		try {
			return type.getConstructor(String.class, Throwable.class).newInstance(cause.getMessage(), cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot build " + type.getName(), e);
		}
	}
}
