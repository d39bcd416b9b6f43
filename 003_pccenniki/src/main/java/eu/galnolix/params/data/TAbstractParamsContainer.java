package eu.galnolix.params.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;

/**
 * Drzewo parametrów aplikacji: korzenie to grupy (klucz z pustym skrótem, rootIds), liście to
 * parametry grup (TParam z tabeli RapParam). Właściwości elementu: nazwa i wartość.
 */
public abstract class TAbstractParamsContainer extends HierarchicalContainer {

	private static final long serialVersionUID = 1L;

	public static final String P_NAZWA = "nazwa";
	public static final String P_WARTOSC = "wartosc";

	/** Grupy (korzenie) i klucze ich parametrów. */
	protected Map<TParamPK, List<TParamPK>> rootIds = new LinkedHashMap<TParamPK, List<TParamPK>>();

	protected final Map<TParamPK, TParam> params = new HashMap<TParamPK, TParam>();

	protected final TJPADatabase jpaDb;

	public TAbstractParamsContainer(TJPADatabase jpaDb) {
		this.jpaDb = jpaDb;
		addContainerProperty(P_NAZWA, String.class, null);
		addContainerProperty(P_WARTOSC, String.class, null);
		initializeRoots();
		load();
	}

	/** Grupy parametrów ogólnych; podklasy dodają swoje. */
	protected void initializeRoots() {
		rootIds.put(new TParamPK("_OgolneAll", ""), new ArrayList<TParamPK>());
	}

	public TJPADatabase getJPADatabase() {
		return jpaDb;
	}

	/** Wczytuje parametry grup z bazy do drzewa. */
	@SuppressWarnings("unchecked")
	public void load() {
		removeAllItems();
		params.clear();
		for (Map.Entry<TParamPK, List<TParamPK>> root : rootIds.entrySet()) {
			root.getValue().clear();
			Item groupItem = addItem(root.getKey());
			groupItem.getItemProperty(P_NAZWA).setValue(root.getKey().getRapGrupaSkrot());
			List<TParam> list = jpaDb.getEntityList(TParam.class,
					TJPQLFilterFactory.equal(TParam.class, "paramPK.rapGrupaSkrot", root.getKey().getRapGrupaSkrot()),
					new TJPQLSorter().addPropertySorter(TParam.class, "paramPK.skrot", true));
			for (TParam p : list) {
				if (p.getParamPK().getSkrot() == null || p.getParamPK().getSkrot().isEmpty()) {
					continue;
				}
				params.put(p.getParamPK(), p);
				root.getValue().add(p.getParamPK());
				Item item = addItem(p.getParamPK());
				item.getItemProperty(P_NAZWA).setValue(p.getNazwa());
				item.getItemProperty(P_WARTOSC).setValue(p.getWartosc());
				setParent(p.getParamPK(), root.getKey());
				setChildrenAllowed(p.getParamPK(), false);
			}
		}
	}

	/** Parametr o kluczu; grupa lub nieznany klucz - null. */
	public TParam getParam(Object itemId) {
		return params.get(itemId);
	}
}
