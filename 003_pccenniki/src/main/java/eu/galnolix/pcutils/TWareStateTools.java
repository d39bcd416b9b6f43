package eu.galnolix.pcutils;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.params.data.TParamUtil;

import java.io.Serializable;
import java.util.Collection;

/**
 * Wyłączanie z cennika towarów, które mają stan w sklepach (CennikPodstPozExt.Stan): sposób
 * postępowania (parametr cennikWylaczanieTowaruZeStanem) i decyzja użytkownika.
 */
public class TWareStateTools implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Decyzja: czy wyłączyć także towary ze stanem. */
	public enum TDecision {
		YES, NO
	}

	/** Sposób postępowania z towarami ze stanem (kod parametru = ordinal). */
	public enum TWareState {
		ALLOW, DO_NOT_ALLOW, DEFAULT_NO_ASK, DEFAULT_YES_ASK
	}

	private static final String NSQL_EXISTS_NO_ZERO_STATE = "SELECT 1 FROM CennikPodstPozExt WHERE SklepId IN (?1) AND TowId IN (?2) AND Stan <> 0";

	private static final String NSQL_EXISTS_NO_ZERO_STATE_FOR_ASIDS = "SELECT 1 FROM CennikPodstPozExt e JOIN Towar t ON t.TowId = e.TowId"
			+ " WHERE e.SklepId IN (?1) AND t.AsId IN (?2) AND e.Stan <> 0";

	private final TJPADatabase db;

	private TDecision decision = TDecision.YES;

	public TWareStateTools(TJPADatabase db) {
		this.db = db;
	}

	public TDecision getDecision() {
		return decision;
	}

	public void setDecision(TDecision decision) {
		this.decision = decision;
	}

	public TWareState getWareState() {
		String v = TParamUtil.readValue(db, TParamUtil.TParamEnum.cennikWylaczanieTowaruZeStanem);
		if (TObjectUtil.nullOrEmpty(v)) {
			return TWareState.ALLOW;
		}
		int i = Integer.parseInt(v.trim());
		return i >= 0 && i < TWareState.values().length ? TWareState.values()[i] : TWareState.ALLOW;
	}

	/** Czy któryś z towarów ma niezerowy stan w którymś ze sklepów. */
	public boolean existsNoZeroStateInCennikPodstPozExt(Collection<?> sklepIds, Collection<?> towIds) {
		if (TObjectUtil.nullOrEmpty(sklepIds) || TObjectUtil.nullOrEmpty(towIds)) {
			return false;
		}
		return db.getNativeQuerySingleResult(NSQL_EXISTS_NO_ZERO_STATE, TObjectUtil.getElementsSeparatedByComa(sklepIds),
				TObjectUtil.getElementsSeparatedByComa(towIds)) != null;
	}

	/** Czy któryś towar z asortymentów ma niezerowy stan w którymś ze sklepów. */
	public boolean existsNoZeroStateInCennikPodstPozExtForAsIds(Collection<?> sklepIds, Collection<?> asIds) {
		if (TObjectUtil.nullOrEmpty(sklepIds) || TObjectUtil.nullOrEmpty(asIds)) {
			return false;
		}
		return db.getNativeQuerySingleResult(NSQL_EXISTS_NO_ZERO_STATE_FOR_ASIDS, TObjectUtil.getElementsSeparatedByComa(sklepIds),
				TObjectUtil.getElementsSeparatedByComa(asIds)) != null;
	}
}
