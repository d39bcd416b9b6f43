package pl.com.galnolix.utilities.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TTolsCollection {

	// --------------------------------------------------------------------------

	/**
	 * Dzieli kolekcję na grupy max. o wskazanej liczbie podelementów
	 */

	public static <E> List<List<E>> divideCollection(Collection<E> collection, int group) {

		// Counts elements in the open group; a group of group elements is closed and a new one
		// started. With 7 elements and group 3 the result is [3, 3, 1]. A group of 0 or less never
		// closes, so everything ends up in one list.
		int inGroup = 0;

		List<List<E>> result = new ArrayList<List<E>>();
		List<E> list = new ArrayList<E>();

		for (final E elem : collection) {
			list.add(elem);

			if (++inGroup == group) {
				result.add(list);
				list = new ArrayList<E>();
				inGroup = 0;
			}
		}

		// Adds the shorter trailing group; an empty collection gives an empty result, not one
		// empty group.
		if (list.size() > 0) {
			result.add(list);
		}

		return result;
	}

	// --------------------------------------------------------------------------

	/**
	 * Generuje opakowany ciąg znaków z listy do użycia w adnotacji IN w zapytaniu SQL
	 */
	public static String getSqlInFromList(List<?> list, boolean isString) {
		// An empty list gives an empty string, not "()", so the caller has to handle that case.
		if (list.size() == 0)
			return "";

		String s = isString ? "'" : "";
		StringBuilder sb = new StringBuilder("(");

		for (int i = 0; i < list.size(); i++) {
			// apostrofy w wartościach tekstowych są podwajane
			sb.append(s).append(isString ? String.valueOf(list.get(i)).replace("'", "''") : list.get(i)).append(s);

			if (i < list.size() - 1) {
				sb.append(",");
			}
		}
		sb.append(")");

		return sb.toString();
	}

	// --------------------------------------------------------------------------

	/**
	 * Generuje listę do użycia w IN SQL na podstawie tablicy
	 */
	public static String getSqlInFromTab(int[] arr, boolean isString) {
		// Like the list variant, an empty array gives "" instead of "()". With isString, {1,2}
		// gives ('1','2').
		if (arr.length == 0)
			return "";

		String s = isString ? "'" : "";

		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < arr.length; i++) {
			sb.append(s).append(arr[i]).append(s);

			if (i < arr.length - 1) {
				sb.append(",");
			}
		}
		sb.append(")");

		return sb.toString();
	}
}
