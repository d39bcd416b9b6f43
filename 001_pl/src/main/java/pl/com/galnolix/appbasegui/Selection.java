package pl.com.galnolix.appbasegui;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Set of row keys plus a type; the type tells how to read the keys relative to all rows.
 */
public class Selection implements Comparable<Selection> {
	private ArrayList<String> list = new ArrayList<String>();
	private SelectionType type = null;

	public enum SelectionType {
		ALL,
		ALMOST_ALL,
		ALMOST_NONE,
		NONE
	}

	/**
	 * Adds all keys without the duplicate check done by add(String).
	 */
	public boolean add(Collection<String> collection) {
		return list.addAll(collection);
	}

	/**
	 * Ignores a key already present and returns false.
	 */
	public boolean add(String key) {
		if (!list.contains(key))
			return list.add(key);
		return false;
	}

	public void clear() {
		list.clear();
	}

	/**
	 * Returns the live list, so changes to it alter this selection.
	 */
	public Collection<String> getCollecttion() {
		return list;
	}

	public boolean remove(String key) {
		return list.remove(key);
	}

	public SelectionType getType() {
		return type;
	}

	public void setType(SelectionType value) {
		type = value;
	}

	public Selection( SelectionType type) {
		this.type = type;
	}

	/**
	 * Default type is ALL.
	 */
	public Selection() {
		this( SelectionType.ALL);
	}

	/**
	 * Copy with new key strings, so the two selections do not share a list.
	 */
	public Selection duplicate() {
		final Selection ret = new Selection(type);
		for (String s : list)
			ret.list.add(new String(s));
		return ret;
	}

	/**
	 * Orders by type first, then key count; with equal counts, the result is 0 only when this list
	 * contains every key of the other.
	 */
	public int compareTo(final Selection other) {
		int res = type.compareTo(other.type);
		if (res == 0)
			res = new Integer(list.size()).compareTo(other.list.size());
		if (res == 0)
			res = list.containsAll(other.list) ? 0 : 1;
		return res;
	}
}
