package galnofen.bridgehelper;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the SDK objects that the game holds by address; an object keeps the address it got first.
 */
public class ObjectManager {
	private static final Map<Long, Object> objects = new ConcurrentHashMap<Long, Object>();
	private static final Map<Object, Long> addresses = new IdentityHashMap<Object, Long>();
	private static long lastAddress;

	public static synchronized long retainObject(Object object) {
		Long address = addresses.get(object);
		if (address == null) {
			address = ++lastAddress;
			addresses.put(object, address);
			objects.put(address, object);
		}
		return address;
	}

	/**
	 * The object retained at that address, null for an unknown one.
	 */
	public static Object getObject(long address) {
		return objects.get(address);
	}
}
