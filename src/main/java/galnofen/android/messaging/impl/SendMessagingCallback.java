package galnofen.android.messaging.impl;

/**
 * Marks the callbacks that get the result of sending something.
 */
public interface SendMessagingCallback {
}
