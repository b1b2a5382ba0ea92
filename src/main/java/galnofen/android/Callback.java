package galnofen.android;

/**
 * Marks a callback that can be added to the SDK with {@link Callbacks#add(Callback)}.
 */
public interface Callback {
}
