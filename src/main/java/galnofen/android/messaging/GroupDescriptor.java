package galnofen.android.messaging;

/**
 * Keeps, of the found messages that share the value of one field, only the first in order.
 */
public class GroupDescriptor {
	private String field;

	public GroupDescriptor(String field) {
		this.field = field;
	}

	public String getField() {
		return field;
	}
}
