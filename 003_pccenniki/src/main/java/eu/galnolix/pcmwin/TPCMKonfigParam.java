package eu.galnolix.pcmwin;

import eu.galnolix.jpadb.TJPADatabase;

/**
 * Parametry konfiguracji bazy PCM (tabela Konfig: ParGrupa, ParNazwa, ParWartosc).
 */
public class TPCMKonfigParam {

	private static final String NSQL_PARAM = "SELECT ParWartosc FROM Konfig WHERE ParGrupa = ?1 AND ParNazwa = ?2";

	/** Parametr: grupa i nazwa w tabeli Konfig. */
	public enum TPCMParam {
		pcmparDomyslnaJM("Towar", "DomyslnaJM"),
		pcmparDomyslnaStawka("Towar", "DomyslnaStawka"),
		pcmparDomyslnieCenaOtwarta("Towar", "DomyslnieCenaOtwarta"),
		pcmparDomyslnyAsortyment("Towar", "DomyslnyAsortyment"),
		pcmparObslugaCenOmnibus("Towar", "ObslugaCenOmnibus"),
		pcmparRachunekMarzy("Towar", "RachunekMarzy"),
		pcmparReplTowStatusZam("ReplTow", "StatusZam"),
		pcmparWszystkieCenySpLiczoneOdCenyZak("Towar", "WszystkieCenySpLiczoneOdCenyZak");

		private final String grupa;
		private final String nazwa;

		private TPCMParam(String grupa, String nazwa) {
			this.grupa = grupa;
			this.nazwa = nazwa;
		}

		public String getGrupa() {
			return grupa;
		}

		public String getNazwa() {
			return nazwa;
		}
	}

	private final TJPADatabase db;

	public TPCMKonfigParam(TJPADatabase db) {
		this.db = db;
	}

	/** Wartość parametru; brak wiersza - null. */
	public String getParam(TPCMParam param) {
		Object v = db.getNativeQuerySingleResultBound(NSQL_PARAM, param.getGrupa(), param.getNazwa());
		return v == null ? null : v.toString().trim();
	}

	/** Wartość logiczna (1 - prawda); brak lub pusta - fałsz. */
	public boolean getParamAsBoolean(TPCMParam param) {
		String v = getParam(param);
		return v != null && !v.isEmpty() && Integer.parseInt(v) != 0;
	}

	/** Wartość liczbowa; brak lub pusta - 0. */
	public Integer getParamAsInteger(TPCMParam param) {
		String v = getParam(param);
		return v == null || v.isEmpty() ? Integer.valueOf(0) : Integer.valueOf(v);
	}

	/** Identyfikator; brak lub pusty - null. */
	public Long getParamAsLong(TPCMParam param) {
		String v = getParam(param);
		return v == null || v.isEmpty() ? null : Long.valueOf(v);
	}

	/** Wartość liczbowa; brak lub pusta - 0. */
	public Short getParamAsShort(TPCMParam param) {
		String v = getParam(param);
		return v == null || v.isEmpty() ? Short.valueOf((short) 0) : Short.valueOf(v);
	}
}
