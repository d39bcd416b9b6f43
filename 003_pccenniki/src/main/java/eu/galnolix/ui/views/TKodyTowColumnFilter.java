package eu.galnolix.ui.views;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.List;

/** Filtr kodu towaru: kod główny albo jeden z kodów dodatkowych (TKodDod) towaru. */
public class TKodyTowColumnFilter extends TAbstractViewModule.TTextColumnFilter {

	private static final long serialVersionUID = 1L;

	private static final String JPQL_EXISTS_KOD = "select kd from TKodDod kd where kd.primaryKey.towId = ???.towId and ";

	public TKodyTowColumnFilter(Object propertyId, IFilterableTableModule module) {
		super(propertyId, module);
	}

	@Override
	public IJPQLFilter getComposedFilter() {
		IJPQLFilter main = super.getComposedFilter();
		if (main == null) {
			return null;
		}
		IJPQLFilter dod;
		if (Integer.valueOf(EQUAL_WORD).equals(choice.getValue())) {
			List<String> kody = new ArrayList<String>();
			for (String p : extractPhrases()) {
				if (!p.trim().isEmpty()) {
					kody.add(p.trim());
				}
			}
			dod = kody.size() > MAX_PHRASES_AS_PARAMETERS
					? TJPQLFilterFactory.exists(JPQL_EXISTS_KOD + "kd.primaryKey.kod in (select aux.phrase from TAuxTextFilterPhrase aux where aux.auxId = ?1)", auxId)
					: TJPQLFilterFactory.exists(JPQL_EXISTS_KOD + "kd.primaryKey.kod in ?1", kody);
		} else {
			List<IJPQLFilter> l = new ArrayList<IJPQLFilter>();
			for (String p : extractPhrases()) {
				l.add(TJPQLFilterFactory.exists(JPQL_EXISTS_KOD + "kd.primaryKey.kod like ?1", "%" + p.trim() + "%"));
			}
			IJPQLFilter[] a = l.toArray(new IJPQLFilter[0]);
			dod = Integer.valueOf(ANY_WORD).equals(choice.getValue()) ? TJPQLFilterFactory.or(a) : TJPQLFilterFactory.and(a);
		}
		return TJPQLFilterFactory.or(main, dod);
	}
}
