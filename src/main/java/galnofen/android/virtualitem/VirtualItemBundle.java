package galnofen.android.virtualitem;

import java.util.LinkedHashMap;

/**
 * Virtual items and their quantities, by item id. It crosses the bridge and the network as a JSON
 * object such as {"gem": 10}.
 */
public class VirtualItemBundle extends LinkedHashMap<String, Integer> {
	private static final long serialVersionUID = 1L;
}
