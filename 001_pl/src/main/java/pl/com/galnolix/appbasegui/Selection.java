/*
 * Set-like list of string keys tagged with a SelectionType, which defaults to ALL, and ordered
 * against other selections. add(String) skips keys already present, while add(Collection) appends
 * every element. duplicate copies both the type and the keys into a new object.
 */
package pl.com.galnolix.appbasegui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class Selection implements Comparable<Selection> {
	private ArrayList<String> list = new ArrayList<String>();
	private SelectionType type = null;

	public enum SelectionType {
		ALL,
		ALMOST_ALL,
		ALMOST_NONE,
		NONE
	}

	public boolean add(Collection<String> collection) {
		return list.addAll(collection);
	}

	public boolean add(String key) {
		if (!list.contains(key))
			return list.add(key);
		return false;
	}

	public void clear() {
		list.clear();
	}

	/**
	 * Returns the live internal list, so changes made through it change this selection.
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

	public Selection() {
		this( SelectionType.ALL);
	}

	public Selection duplicate() {
		final Selection ret = new Selection(type);
		for (String s : list)
			ret.list.add(new String(s));
		return ret;
	}

	/**
	 * Orders by type first, then key count; with equal counts, the keys are compared in sorted
	 * order, so the result is 0 only when both hold the same keys.
	 */
	public int compareTo(final Selection other) {
		int res = type.compareTo(other.type);
		if (res == 0)
			res = new Integer(list.size()).compareTo(other.list.size());
		if (res == 0)
			res = compareKeys(list, other.list);
		return res;
	}

	/**
	 * Compares sorted copies, so the stored order is untouched. Indexing y by the size of x
	 * depends on compareTo having already found the sizes equal.
	 */
	private static int compareKeys(final ArrayList<String> a, final ArrayList<String> b) {
		final ArrayList<String> x = new ArrayList<String>(a);
		final ArrayList<String> y = new ArrayList<String>(b);
		final Comparator<String> order = new Comparator<String>() {
			public int compare(String s, String t) {
				if (s == null || t == null)
					return (s == null ? 0 : 1) - (t == null ? 0 : 1);
				return s.compareTo(t);
			}
		};
		Collections.sort(x, order);
		Collections.sort(y, order);
		for (int i = 0; i < x.size(); i++) {
			final int r = order.compare(x.get(i), y.get(i));
			if (r != 0)
				return r;
		}
		return 0;
	}
}
