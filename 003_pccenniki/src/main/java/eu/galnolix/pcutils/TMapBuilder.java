package eu.galnolix.pcutils;

import java.util.LinkedHashMap;
import java.util.Map;

/** Buduje mapę (w kolejności dodawania) parami klucz-wartość. */
public class TMapBuilder<K, V> {

	private final Map<K, V> map = new LinkedHashMap<K, V>();

	public TMapBuilder<K, V> setParam(K key, V value) {
		map.put(key, value);
		return this;
	}

	public Map<K, V> build() {
		return map;
	}
}
