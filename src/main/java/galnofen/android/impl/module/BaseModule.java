package galnofen.android.impl.module;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.GalnofenServices;

/**
 * Base of the SDK's modules, booted by GalnofenInternal.
 */
public abstract class BaseModule {
	protected GalnofenServices services;

	public void boot(GalnofenInternal internal) {
		services = internal.getGalnofenServices();
	}
}
