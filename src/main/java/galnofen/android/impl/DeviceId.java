package galnofen.android.impl;

/**
 * This installation's id, made once and kept in the Store.
 */
public class DeviceId {
	private final String installId;

	DeviceId(String installId) {
		this.installId = installId;
	}

	public String getInstallId() {
		return installId;
	}
}
