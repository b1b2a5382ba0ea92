package galnofen.android.messaging;

/**
 * Where a message comes from.
 */
public class SourceAddress extends SendableAddress {

	public SourceAddress(AddressType type, String id) {
		super(type, id);
	}
}
