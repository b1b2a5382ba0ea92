package galnofen.android.messaging;

/**
 * Orders found messages by one of their fields, such as "time", "id" or "coupon.code".
 */
public class SortDescriptor {
	private String field;
	private boolean ascending;

	public SortDescriptor(String field, boolean ascending) {
		this.field = field;
		this.ascending = ascending;
	}

	public String getField() {
		return field;
	}

	public boolean isAscending() {
		return ascending;
	}
}
