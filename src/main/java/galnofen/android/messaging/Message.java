package galnofen.android.messaging;

import galnofen.android.GalnofenException;

import org.json.JSONObject;

/**
 * A message between two addresses, as the server keeps it: its payload holds the id, text, cargo
 * and what the kind of message adds.
 *
 * @param <A> the type of the message's acknowledgment
 */
public abstract class Message<A> {
	private final JSONObject payload;
	private A acknowledgment;

	public Message(JSONObject payload, SourceAddress sourceAddress, TargetAddress targetAddress)
			throws GalnofenException {
		if (payload == null) {
			throw new GalnofenException("A message needs a payload");
		}
		this.payload = payload;
	}

	/**
	 * The id the server gave the message, null before it has one.
	 */
	public String getId() {
		return payload.isNull("id") ? null : payload.optString("id");
	}

	/**
	 * The acknowledgment of this message, made once.
	 */
	public synchronized A getAcknowledgment() {
		if (acknowledgment == null) {
			acknowledgment = getAcknowledgmentFromDisk();
		}
		return acknowledgment;
	}

	protected abstract A getAcknowledgmentFromDisk();

	protected String getTextInternal(String defaultValue) {
		return payload.isNull("text") ? defaultValue : payload.optString("text");
	}

	protected JSONObject getCargo() {
		return payload.optJSONObject("cargo");
	}
}
