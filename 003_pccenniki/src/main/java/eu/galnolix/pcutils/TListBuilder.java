package eu.galnolix.pcutils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Buduje listę z elementów podanych od razu i dodawanych kolejno. */
public class TListBuilder<T> {

	private final List<T> list = new ArrayList<T>();

	@SafeVarargs
	public TListBuilder(T... elements) {
		if (elements != null) {
			list.addAll(Arrays.asList(elements));
		}
	}

	public TListBuilder<T> add(T element) {
		list.add(element);
		return this;
	}

	public List<T> build() {
		return list;
	}
}
