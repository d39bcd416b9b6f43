package eu.galnolix.params.data;

import eu.galnolix.jpadb.TJPADatabase;

/** Odczyt parametrów aplikacji (tabela RapParam). */
public class TParamUtil {

	/** Parametry znane aplikacji: grupa i skrót. */
	public enum TParamEnum {
		cennikKlasyfikacjaSklepow("_OgolneAll", "_sklepyKlas"),
		cennikNarzDostAkcjaDomyslna("_OgolneCennik", "_NarzDostAkcjaDostawca"),
		cennikTowaryNoweKKAutoPrzydzial("_OgolneCennik", "_AutoprzydzialNowy"),
		cennikTowaryNoweImportAutoPrzydzial("_OgolneCennik", "_Autoprzydzial"),
		cennikTowaryPrzywroconeKKAutoPrzydzial("_OgolneCennik", "_AutoprzydzialPrzywrocony"),
		cennikTowaryOdlaczoneAutoUsuwanie("_OgolneCennik", "_Autousuwanie"),
		cennikBlokZakImport("_OgolneCennik", "_BlokZakImport"),
		cennikBlokSpImport("_OgolneCennik", "_BlokSpImport"),
		cennikBlokadaICennikCzasowy("_OgolneCennik", "_BlokadaIPrzydzialCennikCzasowy"),
		cennikDoEdycjiSilowo("_OgolneCennik", "_DoEdycjiSilowo"),
		cennikBlokCenSpNowy("_OgolneCennik", "_BlokCenSpNowy"),
		cennikBlokCenZakNowy("_OgolneCennik", "_BlokCenZakNowy"),
		cennikMinOkresOpoznienia("_OgolneCennik", "_MinOkresOpoznienia"),
		cennikAsortNowyDomyslnyPS("_OgolneCennik", "_AsortNowyDomyslnyPS"),
		cennikWylaczanieTowaruZeStanem("_OgolneCennik", "_WylaczanieTowaruZeStanem");

		private final TParamPK pk;

		private TParamEnum(String grupa, String skrot) {
			this.pk = new TParamPK(grupa, skrot);
		}

		public TParamPK getPK() {
			return pk;
		}

		public static TParamEnum fromPK(TParamPK pk) {
			for (TParamEnum p : values()) {
				if (p.pk.equals(pk)) {
					return p;
				}
			}
			return null;
		}
	}

	/** Wartość parametru; brak - null. */
	public static String readValue(TJPADatabase db, TParamEnum param) {
		TParam p = db.getEntity(TParam.class, param.getPK());
		return p == null ? null : p.getWartosc();
	}

	/** Wartość logiczna (1/0); brak lub pusta - null. */
	public static Boolean readValueAsBoolean(TJPADatabase db, TParamEnum param) {
		String v = readValue(db, param);
		return v == null || v.trim().isEmpty() ? null : Boolean.valueOf(Integer.parseInt(v.trim()) != 0);
	}

	/** Wartość liczbowa; brak lub pusta - 0. */
	public static int readValueAsInt(TJPADatabase db, TParamEnum param) {
		String v = readValue(db, param);
		return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
	}
}
