package galnofen.android.messaging.impl.assembler;

/**
 * Builds the acknowledgment of a message.
 */
public interface AcknowledgmentFactory<M, A> {
	A createAcknowledgment(M message);
}
