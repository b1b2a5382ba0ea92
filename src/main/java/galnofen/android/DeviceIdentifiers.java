/*
 * Reads the install id through the SDK's services each time it is asked and wraps it in a holder
 * whose value never changes; nothing is cached here.
 */
package galnofen.android;

import galnofen.android.impl.GalnofenInternal;

/**
 * Identifiers of this installation.
 */
public class DeviceIdentifiers {

	public static InstallationId getInstallationId() {
		return new InstallationId(GalnofenInternal.getInstance().getGalnofenServices().getGalnofenContext()
				.getDeviceId().getInstallId());
	}

	public static class InstallationId {
		private final String id;

		InstallationId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
