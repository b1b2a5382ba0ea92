package galnofen.android.impl.api.handlers;

import galnofen.android.impl.api.ApiHandler;

/**
 * Base of the SDK's API handlers.
 */
public abstract class BaseApiHandler implements ApiHandler {
}
