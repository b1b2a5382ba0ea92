package galnofen.android.messaging;

/**
 * What a message address names: an installation of the game (its install id).
 */
public enum AddressType {
	DEVICE
}
