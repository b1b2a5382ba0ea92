package galnofen.android.messaging;

/**
 * Where a message goes.
 */
public class TargetAddress extends SendableAddress {

	public TargetAddress(AddressType type, String id) {
		super(type, id);
	}
}
