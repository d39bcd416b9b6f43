/*
 * Keeps text values in an in-memory map keyed by id, one string per id; a later put replaces the
 * earlier value.
 */
package pl.com.galnolix.appbasegui;

import java.util.HashMap;

/**
 * prosta implementacja schowka z uzyciem HashMapy
 */
class TContextClipboard implements IContextClipboard {
	private HashMap<String, String> locMap = null;

	TContextClipboard() {
		super();
		
		locMap = new HashMap<String, String>(10);
	}

	@Override
	public void clear(String aId) {
		locMap.remove(aId);
	}

	@Override
	public String get(String aId) {
		String ret = locMap.get(aId);
		// Both an absent id and a stored null come back as an empty string, so callers never
		// receive null.
		if (ret == null) {
			ret = "";
		}
		return ret;
	}

	@Override
	public void put(String aId, String aValue) {
		locMap.put(aId, aValue);
	}

}
