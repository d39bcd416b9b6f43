package eu.galnolix.pcmdb.cache;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Właściwości wyliczane towarów wspólne dla sesji aplikacji: stan (suma stanów magazynowych z
 * Istw), niezgodność cen w sklepach (CennikPodstPozExt) i udział w aktywnej promocji.
 */
public class TGlobalEntityCacheForTowar implements IAdditionalPropertyProvider {

	private static final String NSQL_STANY = "SELECT TowId, SUM(Stan) FROM Istw GROUP BY TowId";
	private static final String NSQL_STANY_DLA = "SELECT TowId, SUM(Stan) FROM Istw WHERE TowId IN (?1) GROUP BY TowId";
	private static final String NSQL_NIEZGODNOSC_DLA = "SELECT TowId, MAX(Niezgodnosc) FROM CennikPodstPozExt WHERE TowId IN (?1) GROUP BY TowId";
	private static final String NSQL_PROMOCJA_DLA = "SELECT DISTINCT ct.TowId FROM Cennik c JOIN CennikTowar ct ON ct.CennikId = c.CennikId"
			+ " WHERE c.Status = 3 AND c.Typ = 2 AND ct.Aktywny = 1 AND ct.TowId IN (?1)";

	private final TJPADatabase db;

	private final Map<Object, BigDecimal> stanyTowarow = new ConcurrentHashMap<Object, BigDecimal>();
	private final Map<Object, Short> niezgodnosc = new ConcurrentHashMap<Object, Short>();
	private final Map<Object, Boolean> promocja = new ConcurrentHashMap<Object, Boolean>();

	public TGlobalEntityCacheForTowar(TJPADatabase db) {
		this.db = db;
		refreshStanyTowarow();
	}

	/** Stany towarów: id towaru - stan. */
	public Map<Object, BigDecimal> getStanyTowarow() {
		return stanyTowarow;
	}

	/** Wczytuje na nowo stany wszystkich towarów. */
	public void refreshStanyTowarow() {
		List<Object[]> rows = db.getNativeQueryResultList(NSQL_STANY);
		stanyTowarow.clear();
		for (Object[] r : rows) {
			stanyTowarow.put(((Number) r[0]).longValue(), TObjectUtil.fromObject(r[1]));
		}
	}

	/** Wczytuje na nowo dane podanych towarów. */
	public void reload(Collection<Object> towIds) {
		if (TObjectUtil.nullOrEmpty(towIds)) {
			return;
		}
		List<Long> ids = new ArrayList<Long>();
		for (Object id : towIds) {
			Long towId = Long.valueOf(id.toString());
			ids.add(towId);
			stanyTowarow.remove(towId);
			niezgodnosc.remove(towId);
			promocja.remove(towId);
		}
		for (Object[] r : db.<Object[]>getNativeQueryResultListBound(NSQL_STANY_DLA, ids)) {
			stanyTowarow.put(((Number) r[0]).longValue(), TObjectUtil.fromObject(r[1]));
		}
	}

	@Override
	public Object getPropertyValue(Object entityId, Object propertyId) {
		Long towId = Long.valueOf(entityId.toString());
		switch (String.valueOf(propertyId)) {
		case "stan":
			return stanyTowarow.get(towId);
		case "niezgodnoscAsBoolean":
			if (!niezgodnosc.containsKey(towId)) {
				List<Object[]> rows = db.getNativeQueryResultListBound(NSQL_NIEZGODNOSC_DLA, towId);
				niezgodnosc.put(towId, rows.isEmpty() || rows.get(0)[1] == null ? TEntity.TBoolean.NIE.getValue()
						: Short.valueOf(((Number) rows.get(0)[1]).shortValue()));
			}
			return TEntity.getEnumValue(TEntity.TBoolean.values(), niezgodnosc.get(towId));
		case "wPromocjiAsBoolean":
			if (!promocja.containsKey(towId)) {
				promocja.put(towId, Boolean.valueOf(!db.getNativeQueryResultListBound(NSQL_PROMOCJA_DLA, towId).isEmpty()));
			}
			return TEntity.TBoolean.fromBoolean(promocja.get(towId));
		default:
			return null;
		}
	}

	@Override
	public void clearCache() {
		niezgodnosc.clear();
		promocja.clear();
	}

	@Override
	public void setJPASession(TJPASession se) {
	}
}
