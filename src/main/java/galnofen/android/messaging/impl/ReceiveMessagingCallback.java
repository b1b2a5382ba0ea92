package galnofen.android.messaging.impl;

/**
 * Marks the callbacks that get what the server pushes to this device.
 */
public interface ReceiveMessagingCallback {
}
