package galnofen.android.messaging;

/**
 * An address a message can be sent to: a type and an id of that type.
 */
public class SendableAddress {
	private AddressType type;
	private String id;

	public SendableAddress(AddressType type, String id) {
		this.type = type;
		this.id = id;
	}

	public AddressType getType() {
		return type;
	}

	public String getId() {
		return id;
	}
}
