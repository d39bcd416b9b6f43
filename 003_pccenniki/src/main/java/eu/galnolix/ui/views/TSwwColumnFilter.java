package eu.galnolix.ui.views;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Filtr kodu SWW (klasyfikacja hierarchiczna): każda fraza wybiera kody zaczynające się od niej,
 * w trybie równości kody równe frazom.
 */
public class TSwwColumnFilter extends TAbstractViewModule.TTextColumnFilter {

	private static final long serialVersionUID = 1L;

	public TSwwColumnFilter(Object propertyId, IFilterableTableModule module) {
		super(propertyId, module);
		choice.setItemCaption(ALL_WORDS, "Zaczyna się od wszystkich wpisanych kodów");
		choice.setItemCaption(ANY_WORD, "Zaczyna się od dowolnego z wpisanych kodów");
		choice.select(ANY_WORD);
	}

	@Override
	public IJPQLFilter getComposedFilter() {
		if (Integer.valueOf(EQUAL_WORD).equals(choice.getValue())) {
			return super.getComposedFilter();
		}
		List<IJPQLFilter> l = new ArrayList<IJPQLFilter>();
		for (String p : extractPhrases()) {
			if (!p.trim().isEmpty()) {
				l.add(TJPQLFilterFactory.like(module.getEntityType(), String.valueOf(propertyId), p.trim() + "%"));
			}
		}
		if (l.isEmpty()) {
			return null;
		}
		IJPQLFilter[] a = l.toArray(new IJPQLFilter[0]);
		return Integer.valueOf(ALL_WORDS).equals(choice.getValue()) ? TJPQLFilterFactory.and(a) : TJPQLFilterFactory.or(a);
	}
}
