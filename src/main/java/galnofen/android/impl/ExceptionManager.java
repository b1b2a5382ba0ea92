package galnofen.android.impl;

/**
 * Builds GalnofenException subtypes.
 */
public class ExceptionManager {

	/**
	 * Wraps the cause in the given type, through its (String, Throwable) constructor, or its
	 * (String) one when it has no other.
	 */
	public static <T> T newException(Class<T> type, Exception cause) {
		try {
			try {
				return type.getConstructor(String.class, Throwable.class).newInstance(cause.getMessage(), cause);
			} catch (NoSuchMethodException e) {
				T exception = type.getConstructor(String.class).newInstance(cause.getMessage());
				((Throwable) exception).initCause(cause);
				return exception;
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot build " + type.getName(), e);
		}
	}
}
