package galnofen.bridgehelper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the Unity side's receivers, one per callback proxy class.
 */
public class CallbackManager {
	private static final ConcurrentHashMap<Class<?>, Object> unityProxies = new ConcurrentHashMap<Class<?>, Object>();

	/**
	 * Called by the Unity side with the proxy class and its UnityProxy implementation.
	 */
	public static void setUnityProxy(Class<?> proxyClass, Object unityProxy) {
		unityProxies.put(proxyClass, unityProxy);
	}

	public static Object getUnityProxy(Class<?> proxyClass) {
		return unityProxies.get(proxyClass);
	}
}
