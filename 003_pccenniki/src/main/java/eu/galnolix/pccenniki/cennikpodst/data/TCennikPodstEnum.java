/*
 * Enumerations for price-list data, each pairing a Short code from getValue (required by
 * TEntity.IEnumType) with display text from toString; several also implement TSimpleUtil.IItem,
 * exposing the code as id and a caption. TStatusZam also converts between stored order-status
 * codes, replication parameters and the option lists offered for a product, an assortment or an
 * import. Its reverse lookup goes through getDbValue, which turns most negative codes into null.
 * As a result, findByDbValuesForAsort can only return BezNarzucania, a Cennik constant or its
 * fallback.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

public class TCennikPodstEnum {

	/**
	 * Price-list status with codes 1 to 4; toString gives the caption and getValue the code.
	 */
	public enum TStatus implements TEntity.IEnumType {
		GLOWNY("Główny", (short) 1), DO_ZATWIERDZENIA(
				"Do zatwierdzenia",
				(short) 2), ARCHIWUM(
				"Archiwum", (short) 3), WYCOFANY(
				"Wycofany", (short) 4);

		private final String name;
		private final Short value;

		private TStatus(String caption, short code) {
			this.name = caption;
			// The code is boxed once at construction, so getValue returns the same Short instance
			// on every call.
			this.value = new Short(code);
		}

		public String toString() {
			return this.name;
		}

		public Short getValue() {
			return this.value;
		}
	}

	public enum TUzStatus implements TEntity.IEnumType {
		ODCZYT("Odczyt", (short) 1), DO_ZATWIERDZENIA(
				"Do zatwierdzenia",
				(short) 2), ZATWIERDZONY("Zatwierdzony", (short) 3);

		private final String name;
		private final Short value;

		private TUzStatus(String caption, short code) {
			this.name = caption;
			this.value = new Short(code);
		}

		public String toString() {
			return this.name;
		}

		public Short getValue() {
			return this.value;
		}
	}

	/**
	 * Codes 0, 1 and 2 with one-letter captions; the int argument is narrowed to short, so a code
	 * must fit the short range.
	 */
	public enum TNarzCenaOtwarta implements TEntity.IEnumType {
		CENA_ZAMKNIETA("Z",
				0), CENA_OTWARTA("O", 1), RABAT_Z_KARTY(
				"R", 2);

		private final String name;
		private final Short value;

		private TNarzCenaOtwarta(String caption, int code) {
			this.name = caption;
			this.value = new Short((short) code);
		}

		public String toString() {
			return this.name;
		}

		public Short getValue() {
			return this.value;
		}
	}

	public enum TNarzCenaOtwartaAsort implements TEntity.IEnumType,
			TSimpleUtil.IItem {
		/**
		 * CENA_NIEUSTALONA adds code -1 to the three values of TNarzCenaOtwarta, which keep the
		 * same codes and letters here.
		 */
		CENA_NIEUSTALONA("N", -1), 
		CENA_ZAMKNIETA("Z", 0), CENA_OTWARTA("O", 1), RABAT_Z_KARTY(
				"R", 2);

		private final String name;
		private final Short value;

		private TNarzCenaOtwartaAsort(String caption, int code) {
			this.name = caption;
			this.value = new Short((short) code);
		}

		public String toString() {
			return this.name;
		}

		public Short getValue() {
			return this.value;
		}

		@Override
		public Object getId() {
			return getValue();
		}

		@Override
		public String getCaption() {
			// toString yields the one-letter code while getCaption yields the full label; a
			// constant added without a case would get an empty caption from the default branch.
			switch (this) {
			case CENA_NIEUSTALONA:
				return "Nieustalona";
			case CENA_OTWARTA:
				return "Cena otwarta";
			case CENA_ZAMKNIETA:
				return "Cena zamknięta";
			case RABAT_Z_KARTY:
				return "Rabat z karty";

			default:
				return "";
			}
		}
	}

	/**
	 * Codes 0 to 2; getCaption delegates to toString, so the item caption and the string form are
	 * the same text.
	 */
	public enum TDostawcaTabAction implements TEntity.IEnumType,
			TSimpleUtil.IItem {
		BRAK((short) 0,
				"Brak"),
		DODAJ((short) 1,
				"Dodaj dostawców"),
		NADPISZ((short) 2,
				"Nadpisz dostawców");

		private short value;
		private String stringValue;

		private TDostawcaTabAction(short value, String stringValue) {
			this.value = value;
			this.stringValue = stringValue;
		}

		public Short getValue() {
			return this.value;
		}

		public String toString() {
			return stringValue;

		}

		@Override
		public Object getId() {
			return getValue();
		}

		@Override
		public String getCaption() {
			return toString();
		}

	}

	/**
	 * Same as TDostawcaTabAction without BRAK, so only adding or overwriting is offered, with the
	 * same codes 1 and 2.
	 */
	public enum TDostawcaImportTabAction implements TEntity.IEnumType,
			TSimpleUtil.IItem {

		DODAJ(
				(short) 1,
				"Dodaj dostawców"),
		NADPISZ(
				(short) 2,
				"Nadpisz dostawców");

		private short value;
		private String stringValue;

		private TDostawcaImportTabAction(short value, String stringValue) {
			this.value = value;
			this.stringValue = stringValue;
		}

		public Short getValue() {
			return this.value;
		}

		public String toString() {
			return stringValue;

		}

		@Override
		public Object getId() {
			return getValue();
		}

		@Override
		public String getCaption() {
			return toString();
		}

	}

	public enum TPrzydzielonyEnum implements TEntity.IEnumType {
		NIE(
				(short) 0,
				"NIE"),

		TAK(
				(short) 1,
				"TAK"),
		/**
		 * NOWE_NIEPRZYDZIELONE has a null code, so getValue returns null for it and a caller
		 * unboxing the value must handle that case.
		 */
		NOWE_NIEPRZYDZIELONE(
				null,
				"NOWE NIEPRZYDZIELONE");

		private Short value;
		private String stringValue;

		private TPrzydzielonyEnum(Short value, String stringValue) {
			this.value = value;
			this.stringValue = stringValue;
		}

		public Short getValue() {
			return this.value;
		}

		public String toString() {
			return stringValue;

		}

	}

	public enum TCennikEditorMode implements TEntity.IEnumType {

		TOWAR(
				(short) 0,
				"towarów"),
		ASORT(
				(short) 1,
				"asortymentów"),
		SKLEP(
				(short) 2,
				"sklepów");

		private String name;
		private Short value;

		private TCennikEditorMode(Short value, String name) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String toString() {
			return this.name;
		}

		@Override
		public Short getValue() {
			return this.value;
		}

		/**
		 * Returns the column name padded with a space on each side so it can be concatenated
		 * straight into query text; TOWAR falls to the default towId, and getTabName follows the
		 * same mapping.
		 */
		public String getColName() {
			switch (this) {
			case ASORT:
				return " asId ";
			case SKLEP:
				return " sklepId ";
			default:
				return " towId ";
			}
		}

		public String getTabName() {
			switch (this) {
			case ASORT:
				return " Asortymenty ";
			case SKLEP:
				return " Sklepy ";
			default:
				return " Towary ";
			}

		}
	}

	public enum TTypRekord implements TEntity.IEnumType {

		/**
		 * Codes do not follow declaration order: WOLNY has code 0 and caption "Podgląd", EDYCJA 1,
		 * PRZEJETY 2.
		 */
		EDYCJA((short) 1, "Edycja"), PRZEJETY((short) 2,
				"Przejęty"), WOLNY((short) 0, "Podgląd");

		private short value;
		private String name;

		TTypRekord(short value, String name) {
			this.value = value;
			this.name = name;

		}

		@Override
		public Short getValue() {
			return this.value;
		}

		@Override
		public String toString() {
			return this.name;
		}

		/**
		 * Returns the same text as toString.
		 */
		public String getName() {
			return this.name;
		}
	}

	/* Status zamawiania towarow */
	public enum TStatusZam implements TEntity.IEnumType {
		/**
		 * Codes are not unique: ReplWSklepie and ReplBlokWSklepie both use -2 and differ only in
		 * caption, so a lookup by code alone cannot tell them apart. Codes below -1 describe
		 * states derived from replication rules, and 0 to 3 are explicit price-list states.
		 */
		ReplWSklepie((short)-2, "[w sklepie]"),
		ReplBlokWSklepie((short)-2, "w sklepie"),
		WgUstawienReplTow((short)-4, "wg reguł replikacji"),
		BezNarzucania((short)-1, "bez narzucania"),
		TowBlokNieUstawiono((short)-10,"[B] nie ustawiono"),
		TowBlokRekomendowany((short)-11,"[B] rekomendowany"),
		TowBlokObowiazkowy((short)-12,"[B] obowiązkowy"),
		TowBlokWyprzedaz((short)-13,"[B] wyprzedaż"),
		TowAllNieUstawiono((short)-20,"[C] nie ustawiono"),
		TowAllRekomendowany((short)-21,"[C] rekomendowany"),
		TowAllObowiazkowy((short)-22,"[C] obowiązkowy"),
		TowAllWyprzedaz((short)-23,"[C] wyprzedaż"),
		CennikNieUstawiono((short)0,"nie ustawiono"),
		CennikRekomendowany((short)1,"rekomendowany"),
		CennikObowiazkowy((short)2,"obowiązkowy"),
		CennikWyprzedaz((short)3,"wyprzedaż")
		;
		
		private short value;
		private String name;
		
		TStatusZam(short code, String caption){
			value = code;
			name = caption;
		}
		
		@Override
		public Short getValue() {
			return value;
		}
		
		@Override
		public String toString() {
			return name;
		}
		
		/**
		 * Storage form of the code: BezNarzucania keeps -1, every other negative constant becomes
		 * null and codes 0 to 3 pass through. Example: TowAllObowiazkowy (-22) gives null,
		 * CennikObowiazkowy gives 2.
		 */
		public Short getDbValue(){
			if(getValue().intValue() == -1){
				return getValue();
			}
			if(getValue().intValue() < 0){
				return null;
			}
			return getValue();
		}
	
	/**
	 * Reverses getDbValue: null maps to WgUstawienReplTow, and the loop returns the first constant
	 * in declaration order whose non-null storage code equals dbV. That can only be BezNarzucania
	 * for -1 or a Cennik constant for 0 to 3; any other number, such as 7, also falls back to
	 * WgUstawienReplTow.
	 */
	public static TStatusZam findByDbValuesForAsort(Short dbV){
		if(dbV == null){
			return WgUstawienReplTow;
		}
	
		for(TStatusZam v: TStatusZam.values()){
			 if(v.getDbValue() != null && v.getDbValue().intValue() == dbV.intValue()){
				 return v;
			 }			 
		}
		
		return WgUstawienReplTow;
	}
	
	/**
	 * A non-null cennikV decides alone and is matched to a Cennik constant. Without it, the result
	 * comes from parRepl and the product values, and it is WgUstawienReplTow when
	 * TObjectUtil.nullOrEmpty rejects parRepl.
	 */
	public static TStatusZam findByValuesAndReplPar(Short cennikV, Short towarV, Short towarBlokV, String parRepl ){
			if(cennikV == null){
				if(TObjectUtil.nullOrEmpty(parRepl)){
					return WgUstawienReplTow;
				}
				// "0" always gives ReplWSklepie. "1" gives ReplBlokWSklepie when towarBlokV is
				// null or zero, and a [B] constant otherwise. "2" picks [C] constants when
				// towarBlokV is null or zero, and [B] ones otherwise. Any other parRepl reaches
				// WgUstawienReplTow.
				switch(parRepl){
				case "0":
					return ReplWSklepie;
				case "1":
					if(towarBlokV == null || towarBlokV.intValue() == 0){
						return ReplBlokWSklepie;
					}
					if(towarV == null){
						return TowBlokNieUstawiono;
					}
					
					// towarV 1, 2 and 3 select recommended, mandatory and sale; null or any other
					// number gives the not-set constant.
					switch(towarV.intValue()){
					case 1:
						return TowBlokRekomendowany;
					case 2:
						return TowBlokObowiazkowy;
					case 3:
						return TowBlokWyprzedaz;
					}
					return TowBlokNieUstawiono;
					
				case "2":
					// Example: parRepl "2", towarBlokV 0 and towarV 2 give TowAllObowiazkowy; with
					// towarBlokV 1 the same towarV gives TowBlokObowiazkowy.
					if(towarBlokV == null || towarBlokV.intValue() == 0){
						if(towarV == null){
							return TowAllNieUstawiono;
						}
						switch(towarV.intValue()){
						case 1:
							return TowAllRekomendowany;
						case 2:
							return TowAllObowiazkowy;
						case 3:
							return TowAllWyprzedaz;
						}
						return TowAllNieUstawiono;
					}
					if(towarV == null){
						return TowBlokNieUstawiono;
					}
					switch(towarV.intValue()){
					case 1:
						return TowBlokRekomendowany;
					case 2:
						return TowBlokObowiazkowy;
					case 3:
						return TowBlokWyprzedaz;
					}
						return TowBlokNieUstawiono;
				}
				return WgUstawienReplTow;
			}
			// Switching on the Short unboxes it, which is possible because cennikV is non-null
			// past the branch above; codes outside 0 to 3 end at WgUstawienReplTow.
			switch(cennikV){
			case 0:
				return CennikNieUstawiono;
			case 1:
				return CennikRekomendowany;
			case 2:
				return CennikObowiazkowy;
			case 3:
				return CennikWyprzedaz;
			}
			
			return WgUstawienReplTow;
	}
	
	/**
	 * Starts with BezNarzucania and WgUstawienReplTow, then the four stored states, which covers
	 * every constant findByDbValuesForAsort can return.
	 */
	public static TStatusZam[] prepareStatusZamOptionsForAsort(){
	return new TStatusZam[]{BezNarzucania, WgUstawienReplTow, CennikNieUstawiono,
			CennikRekomendowany, CennikObowiazkowy, CennikWyprzedaz};
	}
	
	/**
	 * Same as the assortment options without BezNarzucania.
	 */
	public static TStatusZam[] prepareStatusZamOptionsForImport(){
		return new TStatusZam[]{WgUstawienReplTow, CennikNieUstawiono,
				CennikRekomendowany, CennikObowiazkowy, CennikWyprzedaz};
		}
	
	/**
	 * The first option is the status the product would have with no price-list value, computed
	 * with cennikV null; the four explicit states follow. Each call builds a new array.
	 */
	public static TStatusZam[] prepareStatusZamOptions(Short towarV, Short towarBlokV, String parRepl){
	TStatusZam firstOpt = findByValuesAndReplPar(null, towarV, towarBlokV, parRepl);
	return new TStatusZam[]{firstOpt,CennikNieUstawiono,
			CennikRekomendowany, CennikObowiazkowy, CennikWyprzedaz};
	}
	
	}
}
