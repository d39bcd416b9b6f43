/*
 * Maps rows of the Konfig table onto a record object and offers static helpers to read, list,
 * delete and look up those rows. Each row is keyed by the pair ParGrupa and ParNazwa and holds a
 * text value in ParWartosc. Both constructors pass a structure through updateStructure, which
 * rebuilds the inherited field map and sets the change flag; store later writes that map back and
 * clears the flag. Typed lookups go through getParamWartosc, which turns an enum constant into a
 * fixed group and name pair and reads that single row through wczytajParam.
 * odczytajParametrSerializacji reads two rows of the Serial group in sequence to decide between a
 * demo date and a numeric serial value.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Obsługa struktury: Konfig	Przechowuje parametry konfiguracyjne systemu
 *
 */
public class Pcm72Konfig extends SqlDbTable implements Cloneable {

	/**
	 * Key columns of the table, in group then name order. store passes this array to the update
	 * and insert SQL builders, and its existence check filters on the same two columns.
	 */
	private static String[] idFlds = { "ParGrupa", "ParNazwa" };
	/**
	 * Table name joined into every select and into the SQL that store builds. The delete in
	 * usunKonfig writes the name out as a literal instead of using this field, so a rename has to
	 * touch both places.
	 */
	private static String tblName = "Konfig";

	// ----konstruktory

	public Pcm72Konfig() {
		// The parent is set up first, because updateStructure then replaces the inherited elements
		// map that the parent owns.
		super();
		// Builds the three known fields from a new empty structure rather than from a database
		// row. wczytaj returns an object made this way when no row matches the key.
		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * konstruktor wymagany przez mechanizm wczytywania rekordu
	 * 
	 * @param dataStruct
	 *            - struktura danych rekordu wczytanych z bazy danych
	 */
	public Pcm72Konfig(UdrStruct dataStruct) {
		// Same order as the no-argument constructor: the parent is initialised first, then its
		// field map is rebuilt from the supplied row.
		super();
		// dataStruct is expected to carry columns named exactly ParGrupa, ParNazwa and ParWartosc.
		// putString looks them up by these names, so a column spelled with different case would
		// not be matched.
		updateStructure(dataStruct);
	}

	// ----nagłówek rekordu

	/**
	 * ustawienie wartości pola ParGrupa
	 * 
	 * @param value
	 *            - wartość pola dla struktury bazy danych
	 */
	public void setParGrupa(String value) {
		// Field names given to setString and getString must equal, character for character, the
		// names registered in updateStructure, because the same string is the key into the field
		// map.
		setString("ParGrupa", value);
	}
	/**
	 * @return przypisana wartość pola ParGrupa
	 */
	public String getParGrupa() {
		return getString("ParGrupa");
	}

	/**
	 * ustawienie wartości pola ParNazwa
	 * 
	 * @param value
	 *            - wartość pola dla struktury bazy danych
	 */
	public void setParNazwa(String value) {
		// ParGrupa and ParNazwa together form the key in idFlds. Changing either one on a loaded
		// record and then calling store makes store look up, and write to, the row for the new
		// pair.
		setString("ParNazwa", value);
	}
	/**
	 * @return przypisana wartość pola ParNazwa
	 */
	public String getParNazwa() {
		return getString("ParNazwa");
	}

	/**
	 * ustawienie wartości pola ParWartosc
	 * 
	 * @param value
	 *            - wartość pola dla struktury bazy danych
	 */
	public void setParWartosc(String value) {
		// ParWartosc is the only field not listed in idFlds, and it is the column that
		// wczytajParam returns as the parameter value.
		setString("ParWartosc", value);
	}
	/**
	 * @return przypisana wartość pola ParWartosc
	 */
	public String getParWartosc() {
		return getString("ParWartosc");
	}

	// ----stopka rekordu

	/**
	 * funkcja uaktualnia strukturę pól na podstawie ich aktualnych wartości
	 * 
	 * @param dataStruct
	 *            - struktura rekordu
	 * 
	 *            UWAGA! wymagana definicja nazw kolumn (i konstruktora) w oparciu o
	 *            tą samą konwencję (zgodność case-sensitive)
	 */
	private void updateStructure(UdrStruct dataStruct) {
		// A new map replaces any existing one. Calling this on an object that already holds values
		// therefore discards them, and only the three fields registered below remain.
		elements = new HashMap<>();

		// The three putString calls register every column this class knows. A column added to the
		// table must also be added here, with its accessors, or it will not be carried in the map.
		putString("ParGrupa", dataStruct);
		putString("ParNazwa", dataStruct);
		putString("ParWartosc", dataStruct);
		// Both constructors go through this method, so every new object starts with its change
		// flag set, including one just loaded from the database. The flag is cleared only by a
		// successful store.
		super.setChangeFlag();
	}

	// ---- obsługa bazy danych

	/**
	 * funkcja usuwa z bazy danych wskazany parametr konfiguracji
	 * 
	 * @param resource
	 * @param dParGrupa
	 * @param dParNazwa
	 * @throws ESqlDbException
	 */
	public static void usunKonfig(ISqlDbResource resource, String dParGrupa, String dParNazwa, boolean useComplexNames)
			throws ESqlDbException {

		// Deletes the row whose group and name both match. The two named placeholders are bound by
		// name through the parameter list built on the following lines.
		String deleteText = "delete from Konfig where ParGrupa = :dParGrupa and ParNazwa = :dParNazwa";
		// The parameter list starts empty and each placeholder is added once. The names given to
		// createParam must match the placeholder names in deleteText, minus the colon.
		ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
		paramList.add(TSqlDbNamedFactory.createParam("dParGrupa", dParGrupa));
		paramList.add(TSqlDbNamedFactory.createParam("dParNazwa", dParNazwa));
		// useComplexNames is passed straight through to the write helper, as are the empty string
		// and the parameter list. Exceptions from the write propagate to the caller as
		// ESqlDbException.
		TSqlDbNamedFactory.write(resource, deleteText, paramList, "", useComplexNames);
	}

	/**
	 * funkcja wczytuje wszystkie parametry zadanej grupy
	 * 
	 * @param resource
	 * @param dParGrupa
	 *            - jeżeli zawiera "%" to grupy wyszukiwane są wzorcem (like)
	 * @return - iterator wskazanych grup
	 * @throws ESqlDbException
	 */
	public static UdrClosableIterator wczytajParametry(ISqlDbResource resource, String dParGrupa, boolean useComplexNames)
			throws ESqlDbException {

		// Builds a query whose comparison operator depends on the argument. dParGrupa must not be
		// null, because the contains call below would throw NullPointerException on it.
		ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
		// The default is an exact match. For example, the argument Zakupy returns only the rows of
		// that group, sorted by name within the group.
		String sql = "select * from " + tblName + " where ParGrupa = :dParGrupa order by ParGrupa, ParNazwa";
		// A percent sign anywhere in the argument switches to a LIKE pattern. For example, Zak%
		// matches Zakupy and any other group starting with Zak. The ORDER BY then sorts the rows
		// by group first and by name within each group.
		if (dParGrupa.contains("%")) {
			sql = "select * from " + tblName + " where ParGrupa like :dParGrupa order by ParGrupa, ParNazwa";
		}
		// The placeholder is called dParGrupa in both query variants, so one binding serves
		// whichever text was chosen above.
		paramList.add(TSqlDbNamedFactory.createParam("dParGrupa", dParGrupa));

		// Returns an iterator over the matching rows instead of building records. The caller
		// receives raw row structures, which can be wrapped with the Pcm72Konfig(UdrStruct)
		// constructor.
		return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, paramList, null, useComplexNames);
	}

	/**
	 * funkcja wczytuje strukturę z bazy danych
	 * 
	 * @param resource    - uchwyt do bazy danych
	 * @param dParGrupa
	 * @param dParNazwa
	 * @return - uzupełniona struktura lub pusta struktura gdy brak w bazie
	 * @throws ESqlDbException
	 */
	public static Pcm72Konfig wczytaj(ISqlDbResource resource, String dParGrupa, String dParNazwa)
			throws ESqlDbException {
		String sql = null;
		ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
		// This is the same key lookup as in wczytajParam. The difference is that this method
		// returns a whole record and passes true as the last argument to the read helper.
		sql = "select * from " + tblName + " where ParGrupa = :dParGrupa and ParNazwa = :dParNazwa";
		paramList.add(TSqlDbNamedFactory.createParam("dParGrupa", dParGrupa));
		paramList.add(TSqlDbNamedFactory.createParam("dParNazwa", dParNazwa));

		// The helper returns null when no row matches the key. That null is turned into an empty
		// record below, so callers of wczytaj never receive null.
		UdrStruct rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, paramList, null, true);
		if (rec != null) {
			// A found row becomes a record through the constructor that copies its three columns.
			// Because of updateStructure, the record is still flagged as changed.
			return new Pcm72Konfig(rec);
		} else {
			// An empty record looks like a new one, so a caller that needs to tell found from
			// missing has to inspect the fields itself. Calling store on it with checkIfExists
			// then takes the insert path.
			return new Pcm72Konfig();
		}
	}

	/**
	 * funkcja wczytuje wartość parametru
	 * 
	 * @param resource      - uchwyt do bazy danych
	 * @param dParGrupa
	 * @param dParNazwa
	 * @return - wartość parametru lub "" gdy brak w bazie
	 * @throws Exception
	 */
	private static String wczytajParam(ISqlDbResource resource, String dParGrupa, String dParNazwa) throws Exception {
		String sql = null;
		ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
		// A one-row lookup by the full key, shared by getParamWartosc and
		// odczytajParametrSerializacji. It passes false as the last argument, unlike wczytaj.
		sql = "select * from " + tblName + " where ParGrupa = :dParGrupa and ParNazwa = :dParNazwa";
		paramList.add(TSqlDbNamedFactory.createParam("dParGrupa", dParGrupa));
		paramList.add(TSqlDbNamedFactory.createParam("dParNazwa", dParNazwa));

		UdrStruct rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, paramList, null, false);
		if (rec != null) {
			// Only the ParWartosc column of the matched row is returned. The other columns are
			// read but not used.
			return rec.getFieldStringValue("ParWartosc");
		} else {
			// A missing row yields the empty string, so callers cannot tell a missing row from a
			// row whose stored value is empty. odczytajParametrSerializacji treats both the same,
			// as a length of zero.
			return "";
		}
	}

	/**
	 * funkcja zapisuje strukturę Pcm72Konfig i wszystkie jej pola do bazy danych
	 * 
	 * @param checkIfExists - sprawdzanie istnienia rekordu o podanym ID
	 * @param resource      - link do otwartej transakcji
	 * @param closeResource - zamknięcie na zakończenie
	 * @throws ESqlDbException
	 */
	public void store(boolean checkIfExists, ISqlDbResource resource, boolean closeResource) throws ESqlDbException {

		// The try block exists so that the finally clause can release the resource on both success
		// and failure when closeResource is true.
		try {
			if (checkIfExists) {
				// This parameter list, built with true, is used for both the existence select and
				// the update. The insert branches build a separate list with false.
				ArrayList paramList = prepareParams(true);

				// Selects a single column only to test whether a row with this key exists. The
				// value read is not used; only whether the result is null matters.
				String tmpSql = "select ParNazwa from " + tblName
						+ " where ParGrupa = :dParGrupa and ParNazwa = :dParNazwa";
				boolean doSQLUpdate = false;
				UdrStruct rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, tmpSql, paramList, null, false);
				// A non-null row means the key is present and the record is written with an
				// update. Null means the key is absent and the record is inserted.
				doSQLUpdate = (rec != null);

				if (doSQLUpdate) {
					// uaktualnienie zapisu bazy danych
					TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[0]), paramList, "", false);
				} else {
					// zapis bazy danych z wartościami podanymi w tablicy pól
					TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
				}

			} else {
				// zapis bazy danych z wartościami podanymi w tablicy pól
				TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
			}

			// stan zapisania struktury w bazie danych
			clearChangeFlag();

		} finally {
			// Runs whether the writes succeed or throw. With closeResource false the caller keeps
			// ownership of the resource and has to release it later.
			if (closeResource) {
				resource.release();
			}
		}
	}

	/**
	 * Builds the copy through the no-argument constructor, so it gets its own field map and starts
	 * flagged as changed before the values are copied into that map.
	 */
	@Override
	public Object clone() {
		Pcm72Konfig pcm72Konfig = new Pcm72Konfig();
		// The values are copied into the new object's elements map, not into a shared map. After
		// this, changes to one object's field map do not touch the other's.
		super.copyTo(pcm72Konfig.elements);
		return pcm72Konfig;
	}
	
	/**
	 * funkcja zwraca wartość parametru konfiguracji
	 * 
	 * @param resource
	 * @param parId
	 * @return wartość parametru lub "" gdy brak w bazie
	 * @throws Exception
	 */	
	public static String getParamWartosc(ISqlDbResource resource, TPCMParametrKonfiguracji parId) throws Exception{
		// Every case assigns result or the default throws, so this initial empty string is never
		// returned as a default value.
		String result = "";

		// Each constant maps to one fixed group and row name, and every case performs one query
		// through wczytajParam. A missing row returns the empty string and never throws, so
		// callers must handle empty text.
		switch (parId) {
		// The cases from here through pcmparZnacznikZmianyAsortymentow read the group Wykazy. The
		// row name is the constant's name without the pcmpar prefix, for example
		// pcmparRachunekMarzy reads Wykazy, RachunekMarzy.
		case pcmparCenySprzedazyBrutto:
			result =  wczytajParam(resource, "Wykazy", "CenySprzedazyBrutto");
			break;
		case pcmparRachunekMarzy:
			result =   wczytajParam(resource, "Wykazy", "RachunekMarzy");
			break;
		case pcmparRachunekRabatuHurtowego:
			result =   wczytajParam(resource, "Wykazy", "RachunekRabatuHurtowego");
			break;
		case pcmparRachunekNarzutuNocnego:
			result =   wczytajParam(resource, "Wykazy", "RachunekNarzutuNocnego");
			break;
		case pcmparDomyslnieCenaOtwarta:
			result =   wczytajParam(resource, "Wykazy", "DomyslnieCenaOtwarta");
			break;
		case pcmparMinKodKreskowy:
			// MinKodKreskowy and MaxKodKreskowy are read by two separate queries and returned as
			// text. Any numeric comparison between them is left to the caller.
			result =   wczytajParam(resource, "Wykazy", "MinKodKreskowy");
			break;
		case pcmparMaxKodKreskowy:
			result =   wczytajParam(resource, "Wykazy", "MaxKodKreskowy");
			break;
		case pcmparLiteryWKodzieKreskowym:
			result =   wczytajParam(resource, "Wykazy", "LiteryWKodzieKreskowym");
			break;
		case pcmparKodyZaczynajaceSieOdZera:
			result =   wczytajParam(resource, "Wykazy", "KodyZaczynajaceSieOdZera");
			break;
		case pcmparJakTworzycKodWlasny:
			result =   wczytajParam(resource, "Wykazy", "JakTworzycKodWlasny");
			break;
		case pcmparWykorzystanieZwolnionychKodow:
			result =   wczytajParam(resource, "Wykazy", "WykorzystanieZwolnionychKodow");
			break;
		case pcmparPrefixKoduWlasnego:
			result =   wczytajParam(resource, "Wykazy", "PrefixKoduWlasnego");
			break;
		case pcmparPierwszyKodWlasny:
			result =   wczytajParam(resource, "Wykazy", "PierwszyKodWlasny");
			break;
		case pcmparSprawdzacSumeKoduEAN:
			result =   wczytajParam(resource, "Wykazy", "SprawdzacSumeKoduEAN");
			break;
		case pcmparSprawdzacSumeKoduUPCA:
			result =   wczytajParam(resource, "Wykazy", "SprawdzacSumeKoduUPCA");
			break;
		case pcmparAutomatyczneWazone:
			result =   wczytajParam(resource, "Wykazy", "AutomatyczneWazone");
			break;
		case pcmparTworzycWlasneWazone:
			result =   wczytajParam(resource, "Wykazy", "TworzycWlasneWazone");
			break;
		case pcmparKodyWazoneBezPrefiksu:
			result =   wczytajParam(resource, "Wykazy", "KodyWazoneBezPrefiksu");
			break;
		case pcmparKodyKrotkieDoWazonych:
			result =   wczytajParam(resource, "Wykazy", "KodyKrotkieDoWazonych");
			break;
		case pcmparMinKodKrotkiDoWazonego:
			result =   wczytajParam(resource, "Wykazy", "MinKodKrotkiDoWazonego");
			break;
		case pcmparMaxKodKrotkiDoWazonego:
			result =   wczytajParam(resource, "Wykazy", "MaxKodKrotkiDoWazonego");
			break;
		case pcmparWymuszanieCenyZak:
			result =   wczytajParam(resource, "Wykazy", "WymuszanieCenyZak");
			break;
		case pcmparWymuszanieMarzy:
			result =   wczytajParam(resource, "Wykazy", "WymuszanieMarzy");
			break;
		case pcmparZamrozonaPrzecenaZKarty:
			result =   wczytajParam(resource, "Wykazy", "ZamrozonaPrzecenaZKarty");
			break;
		case pcmparPrzecenyZHarmZmianCen:
			result =   wczytajParam(resource, "Wykazy", "PrzecenyZHarmZmianCen");
			break;
		case pcmparDomyslnaStawka:
			result =   wczytajParam(resource, "Wykazy", "DomyslnaStawka");
			break;
		case pcmparDomyslnyMagazyn:
			result =   wczytajParam(resource, "Wykazy", "DomyslnyMagazyn");
			break;
		case pcmparDomyslnyAsortyment:
			result =   wczytajParam(resource, "Wykazy", "DomyslnyAsortyment");
			break;
		case pcmparDomyslnaJM:
			result =   wczytajParam(resource, "Wykazy", "DomyslnaJM");
			break;
		case pcmparJMWazone:
			result =   wczytajParam(resource, "Wykazy", "JMWazone");
			break;
		case pcmparBlokadaSkrotu:
			result =   wczytajParam(resource, "Wykazy", "BlokadaSkrotu");
			break;
		case pcmparBlokadaStawki:
			result =   wczytajParam(resource, "Wykazy", "BlokadaStawki");
			break;
		case pcmparAutomatycznePLU:
			result =   wczytajParam(resource, "Wykazy", "AutomatycznePLU");
			break;
		case pcmparOffsetPLU:
			// OffsetPLU, like every value here, comes back as the raw string from ParWartosc. A
			// caller wanting a number parses it and has to handle the empty string returned for a
			// missing row.
			result =   wczytajParam(resource, "Wykazy", "OffsetPLU");
			break;
		case pcmparWysylacKodyZgrzewek:
			result =   wczytajParam(resource, "Wykazy", "WysylacKodyZgrzewek");
			break;
		case pcmparWysylacInneKodyDod:
			result =   wczytajParam(resource, "Wykazy", "WysylacInneKodyDod");
			break;
		case pcmparDniHistoriiDostaw:
			result =   wczytajParam(resource, "Wykazy", "DniHistoriiDostaw");
			break;
		case pcmparDaneLogistyczne:
			result =   wczytajParam(resource, "Wykazy", "DaneLogistyczne");
			break;
		case pcmparSprawdzacUnikalnoscNIP:
			result =   wczytajParam(resource, "Wykazy", "SprawdzacUnikalnoscNIP");
			break;
		case pcmparSprawdzacUnikalnoscKartyStalegoKlienta:
			result =   wczytajParam(resource, "Wykazy", "SprawdzacUnikalnoscKartyStalegoKlienta");
			break;
		case pcmparIndeks1Centralny:
			result =   wczytajParam(resource, "Wykazy", "Indeks1Centralny");
			break;
		case pcmparWysNaKasyNowyTowar:
			result =   wczytajParam(resource, "Wykazy", "WysNaKasyNowyTowar");
			break;
		case pcmparWysNaKasyReplTowCentr:
			result =   wczytajParam(resource, "Wykazy", "WysNaKasyReplTowCentr");
			break;
		case pcmparWysNaKasyTowarPrzyjety:
			result =   wczytajParam(resource, "Wykazy", "WysNaKasyTowarPrzyjety");
			break;
		case pcmparKomplety:
			result =   wczytajParam(resource, "Wykazy", "Komplety");
			break;
		case pcmparBazaPomijaZnakiPrzySortowaniu:
			result =   wczytajParam(resource, "Wykazy", "BazaPomijaZnakiPrzySortowaniu");
			break;
		case pcmparPrzydzialUzytkownikowDoMagazynow:
			result =   wczytajParam(resource, "Wykazy", "PrzydzialUzytkownikowDoMagazynow");
			break;
		case pcmparUlamkoweStawkiVat:
			result =   wczytajParam(resource, "Wykazy", "UlamkoweStawkiVat");
			break;
		case pcmparZachowujTypyKthNaWykazach:
			result =   wczytajParam(resource, "Wykazy", "ZachowujTypyKthNaWykazach");
			break;
		case pcmparZachowujTypyTowNaWykazach:
			result =   wczytajParam(resource, "Wykazy", "ZachowujTypyTowNaWykazach");
			break;
		case pcmparRolaUzytkownika1:
			// The four user-role entries differ only by their trailing digit. A fifth role would
			// need a new constant and a new case here, otherwise it reaches the default branch and
			// throws.
			result =   wczytajParam(resource, "Wykazy", "RolaUzytkownika1");
			break;
		case pcmparRolaUzytkownika2:
			result =   wczytajParam(resource, "Wykazy", "RolaUzytkownika2");
			break;
		case pcmparRolaUzytkownika3:
			result =   wczytajParam(resource, "Wykazy", "RolaUzytkownika3");
			break;
		case pcmparRolaUzytkownika4:
			result =   wczytajParam(resource, "Wykazy", "RolaUzytkownika4");
			break;
		case pcmparArtykuly:
			result =   wczytajParam(resource, "Wykazy", "Artykuly");
			break;
		case pcmparOkresObslugiHZC:
			result =   wczytajParam(resource, "Wykazy", "OkresObslugiHZC");
			break;
		case pcmparPrzydzialKategoriiDoAsortymentow:
			result =   wczytajParam(resource, "Wykazy", "PrzydzialKategoriiDoAsortymentow");
			break;
		case pcmparZnacznikZmianyAsortymentow:
			result =   wczytajParam(resource, "Wykazy", "ZnacznikZmianyAsortymentow");
			break;
		case pcmparZakupyWprowadzaniePrzezWartosc:
			// The cases from here through pcmparPropozycjaRozpakowaniaKartonow read the group
			// Zakupy. Most row names keep the Zakupy prefix that appears in the constant's name.
			result =   wczytajParam(resource, "Zakupy", "ZakupyWprowadzaniePrzezWartosc");
			break;
		case pcmparZakupyKwotyBrutto:
			result =   wczytajParam(resource, "Zakupy", "ZakupyKwotyBrutto");
			break;
		case pcmparZakupyKwotyPrzedRabatem:
			result =   wczytajParam(resource, "Zakupy", "ZakupyKwotyPrzedRabatem");
			break;
		case pcmparZakupyVatDetalicznyOdWartosci:
			result =   wczytajParam(resource, "Zakupy", "ZakupyVatDetalicznyOdWartosci");
			break;
		case pcmparZakupyVatDetalicznyOdBrutto:
			result =   wczytajParam(resource, "Zakupy", "ZakupyVatDetalicznyOdBrutto");
			break;
		case pcmparZakupyWyswietlanieMarzy:
			result =   wczytajParam(resource, "Zakupy", "ZakupyWyswietlanieMarzy");
			break;
		case pcmparZakupyWielokrotnieTenSamTowar:
			result =   wczytajParam(resource, "Zakupy", "ZakupyWielokrotnieTenSamTowar");
			break;
		case pcmparZakupyOpakowaniaModyfikujaDoZaplaty:
			result =   wczytajParam(resource, "Zakupy", "ZakupyOpakowaniaModyfikujaDoZaplaty");
			break;
		case pcmparZakupyLuzneFaktury:
			result =   wczytajParam(resource, "Zakupy", "ZakupyLuzneFaktury");
			break;
		case pcmparZakupyWidelkiCenyZak:
			result =   wczytajParam(resource, "Zakupy", "ZakupyWidelkiCenyZak");
			break;
		case pcmparZakupyOstatniaCena:
			result =   wczytajParam(resource, "Zakupy", "ZakupyOstatniaCena");
			break;
		case pcmparZakupyAktualizacjaCenZakupu:
			result =   wczytajParam(resource, "Zakupy", "ZakupyAktualizacjaCenZakupu");
			break;
		case pcmparZakupyAktualizacjaCenSprzedazy:
			result =   wczytajParam(resource, "Zakupy", "ZakupyAktualizacjaCenSprzedazy");
			break;
		case pcmparZakupyAutomatycznePrzeceny:
			result =   wczytajParam(resource, "Zakupy", "ZakupyAutomatycznePrzeceny");
			break;
		case pcmparZakupyTypDokPrzeceny:
			result =   wczytajParam(resource, "Zakupy", "ZakupyTypDokPrzeceny");
			break;
		case pcmparZakupyEdycjaMarzy:
			result =   wczytajParam(resource, "Zakupy", "ZakupyEdycjaMarzy");
			break;
		case pcmparNowaPZMPPropozycjaPrzeceny:
			// The group is fixed per case, not derived from the constant's name.
			// NowaPZMPPropozycjaPrzeceny and the Przeceny, Etykieta and Blokada entries that
			// follow carry no Zakupy prefix but are still read from the Zakupy group.
			result =   wczytajParam(resource, "Zakupy", "NowaPZMPPropozycjaPrzeceny");
			break;
		case pcmparPoprawaPZMPPropozycjaPrzeceny:
			result =   wczytajParam(resource, "Zakupy", "PoprawaPZMPPropozycjaPrzeceny");
			break;
		case pcmparPrzecenyZDostawIloscAktualna:
			result =   wczytajParam(resource, "Zakupy", "PrzecenyZDostawIloscAktualna");
			break;
		case pcmparPrzecenyAktualizacjaCenSprzedazy:
			result =   wczytajParam(resource, "Zakupy", "PrzecenyAktualizacjaCenSprzedazy");
			break;
		case pcmparPrzecenyWielokrotnieTenSamTowar:
			result =   wczytajParam(resource, "Zakupy", "PrzecenyWielokrotnieTenSamTowar");
			break;
		case pcmparPrzecenyTylkoStanyDodatnie:
			result =   wczytajParam(resource, "Zakupy", "PrzecenyTylkoStanyDodatnie");
			break;
		case pcmparPrzecenyVatOdWartosci:
			result =   wczytajParam(resource, "Zakupy", "PrzecenyVatOdWartosci");
			break;
		case pcmparPrzecenyPodatekOdBrutto:
			result =   wczytajParam(resource, "Zakupy", "PrzecenyPodatekOdBrutto");
			break;
		case pcmparAktualizacjaCenyHurtowej:
			// The two price-update flags for wholesale and night prices also belong to the Zakupy
			// group here, even though the related account entries above come from Wykazy.
			result =   wczytajParam(resource, "Zakupy", "AktualizacjaCenyHurtowej");
			break;
		case pcmparAktualizacjaCenyNocnej:
			result =   wczytajParam(resource, "Zakupy", "AktualizacjaCenyNocnej");
			break;
		case pcmparZakupyCenySpZEDI:
			result =   wczytajParam(resource, "Zakupy", "ZakupyCenySpZEDI");
			break;
		case pcmparZakupyZmianaCenyZakZEDI:
			result =   wczytajParam(resource, "Zakupy", "ZakupyZmianaCenyZakZEDI");
			break;
		case pcmparZakupyAutomatEDI:
			result =   wczytajParam(resource, "Zakupy", "ZakupyAutomatEDI");
			break;
		case pcmparEtykietaGdyNowyTowar:
			result =   wczytajParam(resource, "Zakupy", "EtykietaGdyNowyTowar");
			break;
		case pcmparEtykietaGdyZmianaCeny:
			result =   wczytajParam(resource, "Zakupy", "EtykietaGdyZmianaCeny");
			break;
		case pcmparZamowieniaEdycjaCeny:
			result =   wczytajParam(resource, "Zakupy", "ZamowieniaEdycjaCeny");
			break;
		case pcmparBlokadaWielkosciZDostawyNaRozbieznosci:
			result =   wczytajParam(resource, "Zakupy", "BlokadaWielkosciZDostawyNaRozbieznosci");
			break;
		case pcmparBlokadaDostawcowNaDostawach:
			result =   wczytajParam(resource, "Zakupy", "BlokadaDostawcowNaDostawach");
			break;
		case pcmparBlokadaDostawcowNaZamowieniach:
			result =   wczytajParam(resource, "Zakupy", "BlokadaDostawcowNaZamowieniach");
			break;
		case pcmparBlokadaCenyZakupuNaDostawach:
			result =   wczytajParam(resource, "Zakupy", "BlokadaCenyZakupuNaDostawach");
			break;
		case pcmparZakupyPodatekVatRR:
			result =   wczytajParam(resource, "Zakupy", "ZakupyPodatekVatRR");
			break;
		case pcmparZwDostModyfikujeCeneMag:
			result =   wczytajParam(resource, "Zakupy", "ZwDostModyfikujeCeneMag");
			break;
		case pcmparRozbDostModyfikujeCeneMag:
			result =   wczytajParam(resource, "Zakupy", "RozbDostModyfikujeCeneMag");
			break;
		case pcmparWymianaTowModyfikujeCeneMag:
			result =   wczytajParam(resource, "Zakupy", "WymianaTowModyfikujeCeneMag");
			break;
		case pcmparObrOpakModyfikujeCeneMag:
			result =   wczytajParam(resource, "Zakupy", "ObrOpakModyfikujeCeneMag");
			break;
		case pcmparKorDostAnalizaJuzWpisanych:
			result =   wczytajParam(resource, "Zakupy", "KorDostAnalizaJuzWpisanych");
			break;
		case pcmparCenaDetNaZwIRozbZDostawy:
			result =   wczytajParam(resource, "Zakupy", "CenaDetNaZwIRozbZDostawy");
			break;
		case pcmparZakupyAnalizaKontraktow:
			result =   wczytajParam(resource, "Zakupy", "ZakupyAnalizaKontraktow");
			break;
		case pcmparPropozycjaRozpakowaniaKartonow:
			result =   wczytajParam(resource, "Zakupy", "PropozycjaRozpakowaniaKartonow");
			break;
		case pcmparSprzedazPodatekOdBrutto:
			// The cases from here through pcmparDrukFiskPoziomCen read the group Sprzedaz. Entries
			// without the Sprzedaz prefix, such as ZwParTylkoInfo, ZbijanieSpDet and DrukFisk, are
			// included.
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazPodatekOdBrutto");
			break;
		case pcmparSprzedazWZBezPytania:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazWZBezPytania");
			break;
		case pcmparSprzedazAutoObrOpak:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazAutoObrOpak");
			break;
		case pcmparSprzedazDaneWartoscioweNaWZ:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazDaneWartoscioweNaWZ");
			break;
		case pcmparSprzedazWielokrotnieTenSamTowar:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazWielokrotnieTenSamTowar");
			break;
		case pcmparSprzedazZbijacPozycjeNaFakturze:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazZbijacPozycjeNaFakturze");
			break;
		case pcmparSprzedazZbijacPozycjeParagonu:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazZbijacPozycjeParagonu");
			break;
		case pcmparSprzedazPrzyBrakuTowaru:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazPrzyBrakuTowaru");
			break;
		case pcmparSprzedazWCenieZakupu:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazWCenieZakupu");
			break;
		case pcmparZwParTylkoInfo:
			result =   wczytajParam(resource, "Sprzedaz", "ZwParTylkoInfo");
			break;
		case pcmparSprzedazPrzekroczenieKredytu:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazPrzekroczenieKredytu");
			break;
		case pcmparSprzedazPrzekroczenieTerminu:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazPrzekroczenieTerminu");
			break;
		case pcmparSprzedazDoliczacDoKredytuLuzneWZki:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazDoliczacDoKredytuLuzneWZki");
			break;
		case pcmparSprzedazDoliczacDoKredytuLuzneProFormy:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazDoliczacDoKredytuLuzneProFormy");
			break;
		case pcmparSprzedazOstatniaCena:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazOstatniaCena");
			break;
		case pcmparSprzedazRabatProducenta:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazRabatProducenta");
			break;
		case pcmparSprzedazRabatTowaru:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazRabatTowaru");
			break;
		case pcmparSprzedazStalaCena:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazStalaCena");
			break;
		case pcmparSprzedazRabatZaGotowke:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazRabatZaGotowke");
			break;
		case pcmparSprzedazSpOpakNaFaktKli:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazSpOpakNaFaktKli");
			break;
		case pcmparSprzedazSpOpakNaZwPar:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazSpOpakNaZwPar");
			break;
		case pcmparSprzedazOknoImportParagonu:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazOknoImportParagonu");
			break;
		case pcmparSprzedazUbytki:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazUbytki");
			break;
		case pcmparSprzedazPojemniki:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazPojemniki");
			break;
		case pcmparSprzedazWyborTary:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazWyborTary");
			break;
		case pcmparSprzedazSzybka:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazSzybka");
			break;
		case pcmparSprzedazProFormaBlokujeStany:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazProFormaBlokujeStany");
			break;
		case pcmparZbijanieSpDetJak:
			// The four Zbijanie entries form one related set read from Sprzedaz. Each is still a
			// separate query, so reading them all costs four round trips.
			result =   wczytajParam(resource, "Sprzedaz", "ZbijanieSpDetJak");
			break;
		case pcmparZbijanieSpDetOdDaty:
			result =   wczytajParam(resource, "Sprzedaz", "ZbijanieSpDetOdDaty");
			break;
		case pcmparZbijanieSpDetDoMagazynu:
			result =   wczytajParam(resource, "Sprzedaz", "ZbijanieSpDetDoMagazynu");
			break;
		case pcmparZbijanieSpDetReplikacja:
			result =   wczytajParam(resource, "Sprzedaz", "ZbijanieSpDetReplikacja");
			break;
		case pcmparSprzedazRozneCenyNaSklepy:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazRozneCenyNaSklepy");
			break;
		case pcmparSprzedazBuforowacCenyNaSklepy:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazBuforowacCenyNaSklepy");
			break;
		case pcmparSprzedazRolaKasjera1:
			// As with the user roles, the four cashier roles are distinguished only by a trailing
			// digit in both the constant and the row name.
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazRolaKasjera1");
			break;
		case pcmparSprzedazRolaKasjera2:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazRolaKasjera2");
			break;
		case pcmparSprzedazRolaKasjera3:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazRolaKasjera3");
			break;
		case pcmparSprzedazRolaKasjera4:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazRolaKasjera4");
			break;
		case pcmparSprzedazPrzydzialKasjerowDoKas:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazPrzydzialKasjerowDoKas");
			break;
		case pcmparSprzedazRozliczacMinutPrzedZmKas:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazRozliczacMinutPrzedZmKas");
			break;
		case pcmparSprzedazRozliczacMinutPoZmKas:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazRozliczacMinutPoZmKas");
			break;
		case pcmparSprzedazRozliczacAutomatycznieZmKas:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazRozliczacAutomatycznieZmKas");
			break;
		case pcmparSprzedazRozbicieNaBony:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazRozbicieNaBony");
			break;
		case pcmparSprzedazRozbicieNaKarty:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazRozbicieNaKarty");
			break;
		case pcmparSprzedazPrzelicznik:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazPrzelicznik");
			break;
		case pcmparSprzedazRabatTylkoDlaCenyOtwartej:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazRabatTylkoDlaCenyOtwartej");
			break;
		case pcmparSprzedazCzasNaReklamacje:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazCzasNaReklamacje");
			break;
		case pcmparSprzedazLuzneFakturyKorygujace:
			result =   wczytajParam(resource, "Sprzedaz", "SprzedazLuzneFakturyKorygujace");
			break;
		case pcmparDrukFiskOnline:
			// The DrukFisk entries are read from Sprzedaz, not from a group of their own. The row
			// name keeps the DrukFisk prefix, for example pcmparDrukFiskOnline reads Sprzedaz,
			// DrukFiskOnline.
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskOnline");
			break;
		case pcmparDrukFiskSzybkaSprzedaz:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskSzybkaSprzedaz");
			break;
		case pcmparDrukFiskZapisZamykaParagon:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskZapisZamykaParagon");
			break;
		case pcmparDrukFiskWymusKwoteZaplaty:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskWymusKwoteZaplaty");
			break;
		case pcmparDrukFiskRabatNaOpak:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskRabatNaOpak");
			break;
		case pcmparDrukFiskPrzydzialAsortymentow:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskPrzydzialAsortymentow");
			break;
		case pcmparDrukFiskKarty2011ymmkkkkrx:
			// DrukFiskKarty2011ymmkkkkrx comes first among these card-format cases but fifth among
			// them in the enum. The switch matches by constant, so the order of cases and of
			// constants does not change the result.
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskKarty2011ymmkkkkrx");
			break;
		case pcmparDrukFiskKarty99kkkkkkymmrx:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskKarty99kkkkkkymmrx");
			break;
		case pcmparDrukFiskKarty993kkkkkkkkrx:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskKarty993kkkkkkkkrx");
			break;
		case pcmparDrukFiskKarty99ppkkkkkkkrx:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskKarty99ppkkkkkkkrx");
			break;
		case pcmparDrukFiskKarty99kkkkkkkkkrx:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskKarty99kkkkkkkkkrx");
			break;
		case pcmparDrukFiskSiecNaKarcie1:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskSiecNaKarcie1");
			break;
		case pcmparDrukFiskSiecNaKarcie2:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskSiecNaKarcie2");
			break;
		case pcmparDrukFiskSprawdzacSumeKarty:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskSprawdzacSumeKarty");
			break;
		case pcmparDrukFiskSkanKartyWszedzie:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskSkanKartyWszedzie");
			break;
		case pcmparDrukFiskKartyDowolne:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskKartyDowolne");
			break;
		case pcmparDrukFiskWdPar:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskWdPar");
			break;
		case pcmparDrukFiskWdParDowolnie:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskWdParDowolnie");
			break;
		case pcmparDrukFiskWydrukSys:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskWydrukSys");
			break;
		case pcmparDrukFiskDwaParagony:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskDwaParagony");
			break;
		case pcmparDrukFiskDodFPlat:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskDodFPlat");
			break;
		case pcmparDrukFiskCzeki:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskCzeki");
			break;
		case pcmparDrukFiskKarty:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskKarty");
			break;
		case pcmparDrukFiskBony:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskBony");
			break;
		case pcmparDrukFiskWaluta:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskWaluta");
			break;
		case pcmparDrukFiskGotowka:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskGotowka");
			break;
		case pcmparDrukFiskResztaDodFPlat:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskResztaDodFPlat");
			break;
		case pcmparDrukFiskResztaCzeki:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskResztaCzeki");
			break;
		case pcmparDrukFiskResztaKarty:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskResztaKarty");
			break;
		case pcmparDrukFiskResztaBony:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskResztaBony");
			break;
		case pcmparDrukFiskPrzelicznik:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskPrzelicznik");
			break;
		case pcmparDrukFiskZmianaMagazynu:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskZmianaMagazynu");
			break;
		case pcmparDrukFiskRabatZKartyOsobno:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskRabatZKartyOsobno");
			break;
		case pcmparDrukFiskPoziomCen:
			result =   wczytajParam(resource, "Sprzedaz", "DrukFiskPoziomCen");
			break;
		case pcmparFirmaNazwa1:
			// The cases from here through pcmparNaliczaniePktLojWCentrali read the group Firma,
			// and the row name drops the Firma prefix. For example, pcmparFirmaNazwa1 reads Firma,
			// Nazwa1 and pcmparFirmaNIP reads Firma, NIP.
			result =   wczytajParam(resource, "Firma", "Nazwa1");
			break;
		case pcmparFirmaNazwa2:
			result =   wczytajParam(resource, "Firma", "Nazwa2");
			break;
		case pcmparFirmaUlica:
			result =   wczytajParam(resource, "Firma", "Ulica");
			break;
		case pcmparFirmaKod:
			result =   wczytajParam(resource, "Firma", "Kod");
			break;
		case pcmparFirmaMiasto:
			result =   wczytajParam(resource, "Firma", "Miasto");
			break;
		case pcmparFirmaEMail:
			result =   wczytajParam(resource, "Firma", "EMail");
			break;
		case pcmparFirmaTelefon:
			result =   wczytajParam(resource, "Firma", "Telefon");
			break;
		case pcmparFirmaFax:
			result =   wczytajParam(resource, "Firma", "Fax");
			break;
		case pcmparFirmaBank:
			result =   wczytajParam(resource, "Firma", "Bank");
			break;
		case pcmparFirmaKonto:
			result =   wczytajParam(resource, "Firma", "Konto");
			break;
		case pcmparFirmaNIP:
			result =   wczytajParam(resource, "Firma", "NIP");
			break;
		case pcmparFirmaNrSklepu:
			result =   wczytajParam(resource, "Firma", "NrSklepu");
			break;
		case pcmparFirmaNrSeryjnyCentrali:
			result =   wczytajParam(resource, "Firma", "NrSeryjnyCentrali");
			break;
		case pcmparFirmaCentralaDlaMinimarketa:
			result =   wczytajParam(resource, "Firma", "CentralaDlaMinimarketa");
			break;
		case pcmparNaliczaniePktLojWCentrali:
			// This entry is read from the Firma group, not from Centrala, and its row name keeps
			// the full NaliczaniePktLojWCentrali form.
			result =   wczytajParam(resource, "Firma", "NaliczaniePktLojWCentrali");
			break;
		case pcmparReplikacjaKodowWlasnychEAN13:
			// The cases from here through pcmparCentralnaObslugaReklamacji read the group
			// Centrala, and the row name is the constant's name without pcmpar.
			result =   wczytajParam(resource, "Centrala", "ReplikacjaKodowWlasnychEAN13");
			break;
		case pcmparReplikacjaKodowWlasnychEAN8:
			result =   wczytajParam(resource, "Centrala", "ReplikacjaKodowWlasnychEAN8");
			break;
		case pcmparReplikacjaKodowKrotkich:
			result =   wczytajParam(resource, "Centrala", "ReplikacjaKodowKrotkich");
			break;
		case pcmparReplikacjaKodowWazonych:
			result =   wczytajParam(resource, "Centrala", "ReplikacjaKodowWazonych");
			break;
		case pcmparNarzucacCeneZakZKartyTowaru:
			result =   wczytajParam(resource, "Centrala", "NarzucacCeneZakZKartyTowaru");
			break;
		case pcmparNarzucacCeneMagZKartyTowaru:
			result =   wczytajParam(resource, "Centrala", "NarzucacCeneMagZKartyTowaru");
			break;
		case pcmparNarzucacCenySpZKartyTowaru:
			result =   wczytajParam(resource, "Centrala", "NarzucacCenySpZKartyTowaru");
			break;
		case pcmparPrefixCKU:
			result =   wczytajParam(resource, "Centrala", "PrefixCKU");
			break;
		case pcmparZakladanieCKUNaDokDostawy:
			result =   wczytajParam(resource, "Centrala", "ZakladanieCKUNaDokDostawy");
			break;
		case pcmparReplikacjaAsortymentowDoCentrali:
			result =   wczytajParam(resource, "Centrala", "ReplikacjaAsortymentowDoCentrali");
			break;
		case pcmparReplikacjaAsortymentowNaSklepy:
			result =   wczytajParam(resource, "Centrala", "ReplikacjaAsortymentowNaSklepy");
			break;
		case pcmparPrzecenyNaSklepach:
			result =   wczytajParam(resource, "Centrala", "PrzecenyNaSklepach");
			break;
		case pcmparDokumentySklepoweDoMagazynow:
			result =   wczytajParam(resource, "Centrala", "DokumentySklepoweDoMagazynow");
			break;
		case pcmparAktualizacjaStanowMagWgSklepow:
			result =   wczytajParam(resource, "Centrala", "AktualizacjaStanowMagWgSklepow");
			break;
		case pcmparReplikacjaParagonow:
			result =   wczytajParam(resource, "Centrala", "ReplikacjaParagonow");
			break;
		case pcmparOstDostawaWOknieFlag:
			result =   wczytajParam(resource, "Centrala", "OstDostawaWOknieFlag");
			break;
		case pcmparPowiazaniaKthWReplu:
			result =   wczytajParam(resource, "Centrala", "PowiazaniaKthWReplu");
			break;
		case pcmparPowiazaniaKthZJednym:
			result =   wczytajParam(resource, "Centrala", "PowiazaniaKthZJednym");
			break;
		case pcmparBlokadaReplikacjiKth:
			result =   wczytajParam(resource, "Centrala", "BlokadaReplikacjiKth");
			break;
		case pcmparPowiazaniaTowWReplu:
			result =   wczytajParam(resource, "Centrala", "PowiazaniaTowWReplu");
			break;
		case pcmparPowiazaniaTowZJednym:
			result =   wczytajParam(resource, "Centrala", "PowiazaniaTowZJednym");
			break;
		case pcmparPowiazaniaTowPoIndeks1:
			result =   wczytajParam(resource, "Centrala", "PowiazaniaTowPoIndeks1");
			break;
		case pcmparPowiazaniaTowPoNazwie:
			result =   wczytajParam(resource, "Centrala", "PowiazaniaTowPoNazwie");
			break;
		case pcmparPowiazaniaTowUzupelniacKodyDod:
			result =   wczytajParam(resource, "Centrala", "PowiazaniaTowUzupelniacKodyDod");
			break;
		case pcmparKonsolaPorownTowNaSklStanZIstw:
			result =   wczytajParam(resource, "Centrala", "KonsolaPorownTowNaSklStanZIstw");
			break;
		case pcmparKonsolaZamRapSprzedIloscDni:
			result =   wczytajParam(resource, "Centrala", "KonsolaZamRapSprzedIloscDni");
			break;
		case pcmparRabatyLojalnoscioweWCentrali:
			result =   wczytajParam(resource, "Centrala", "RabatyLojalnoscioweWCentrali");
			break;
		case pcmparRaportyWKarcieTowaruWgSklepow:
			result =   wczytajParam(resource, "Centrala", "RaportyWKarcieTowaruWgSklepow");
			break;
		case pcmparUsuwanieTowaruZCKUZeStanemWSklepach:
			result =   wczytajParam(resource, "Centrala", "UsuwanieTowaruZCKUZeStanemWSklepach");
			break;
		case pcmparReplikacjaStanowMinMaxNaSklepy:
			result =   wczytajParam(resource, "Centrala", "ReplikacjaStanowMinMaxNaSklepy");
			break;
		case pcmparCentralaTowaryBezCKU:
			result =   wczytajParam(resource, "Centrala", "CentralaTowaryBezCKU");
			break;
		case pcmparReplikacjaWzorcowReceptur:
			result =   wczytajParam(resource, "Centrala", "ReplikacjaWzorcowReceptur");
			break;
		case pcmparReplikacjaKursowWalut:
			result =   wczytajParam(resource, "Centrala", "ReplikacjaKursowWalut");
			break;
		case pcmparCenyZakDlaSklepowFranszyzowych:
			result =   wczytajParam(resource, "Centrala", "CenyZakDlaSklepowFranszyzowych");
			break;
		case pcmparReplikacjaSzabMenDoWlasnych:
			result =   wczytajParam(resource, "Centrala", "ReplikacjaSzabMenDoWlasnych");
			break;
		case pcmparReplikacjaSzabMenDoFranszyzowych:
			result =   wczytajParam(resource, "Centrala", "ReplikacjaSzabMenDoFranszyzowych");
			break;
		case pcmparReplikacjaTransakcjiStalychKlientow:
			result =   wczytajParam(resource, "Centrala", "ReplikacjaTransakcjiStalychKlientow");
			break;
		case pcmparReplikacjaRegulPunktowych:
			result =   wczytajParam(resource, "Centrala", "ReplikacjaRegulPunktowych");
			break;
		case pcmparSumowaniePunktowWCentrali:
			result =   wczytajParam(resource, "Centrala", "SumowaniePunktowWCentrali");
			break;		
		case pcmparCentralnaObslugaReklamacji :
			// This case reads Centrala even though the enum declares the constant later, among
			// entries read from Inne. Only the case decides the group.
			result =   wczytajParam(resource, "Centrala", "CentralnaObslugaReklamacji");
			break;	
		case pcmparAutoNowaPozycja:
			// The cases from here through pcmparMaxRozmiarZdjeciaReklamacji read the group Inne.
			result =   wczytajParam(resource, "Inne", "AutoNowaPozycja");
			break;
		case pcmparPomijacRozliczenieFakturyPrzyZapisie:
			result =   wczytajParam(resource, "Inne", "PomijacRozliczenieFakturyPrzyZapisie");
			break;
		case pcmparAutomatyczneKPKWJesliGotowka:
			result =   wczytajParam(resource, "Inne", "AutomatyczneKPKWJesliGotowka");
			break;			
		case pcmparEksportEDINowegoDokumentu:
			result =   wczytajParam(resource, "Inne", "EksportEDINowegoDokumentu");
			break;
		case pcmparImportEDINaNiepustyDokument:
			result =   wczytajParam(resource, "Inne", "ImportEDINaNiepustyDokument");
			break;
		case pcmparEDIDomyslnieFiltrowacPoTypieDok:
			result =   wczytajParam(resource, "Inne", "EDIDomyslnieFiltrowacPoTypieDok");
			break;
		case pcmparEDIPominOknoGdyOK:
			result =   wczytajParam(resource, "Inne", "EDIPominOknoGdyOK");
			break;
		case pcmparAutoEDINarzucacTyp:
			result =   wczytajParam(resource, "Inne", "AutoEDINarzucacTyp");
			break;
		case pcmparEDIMagazynZPliku:
			result =   wczytajParam(resource, "Inne", "EDIMagazynZPliku");
			break;
		case pcmparEDIDataZPliku:
			result =   wczytajParam(resource, "Inne", "EDIDataZPliku");
			break;
		case pcmparEDIDotyczyDokZPliku:
			result =   wczytajParam(resource, "Inne", "EDIDotyczyDokZPliku");
			break;
		case pcmparEksportKodowDodNaKasy:
			result =   wczytajParam(resource, "Inne", "EksportKodowDodNaKasy");
			break;
		case pcmparPomijacOknoKodTowaru:
			result =   wczytajParam(resource, "Inne", "PomijacOknoKodTowaru");
			break;
		case pcmparPodsumowanieIlosciNaDokumentach:
			result =   wczytajParam(resource, "Inne", "PodsumowanieIlosciNaDokumentach");
			break;
		case pcmparJMSumowana:
			result =   wczytajParam(resource, "Inne", "JMSumowana");
			break;	
		case pcmparProdukcjaZRecepturyJMId:
			result =   wczytajParam(resource, "Inne", "ProdukcjaZRecepturyJMId");
			break;
		case pcmparRecepturaAutoCenaEw:
			result =   wczytajParam(resource, "Inne", "RecepturaAutoCenaEw");
			break;
		case pcmparOstrzegacGdyDokumentStarszyNizDni:
			result =   wczytajParam(resource, "Inne", "OstrzegacGdyDokumentStarszyNizDni");
			break;
		case pcmparPodsumowanieKwotWListachDok:
			result =   wczytajParam(resource, "Inne", "PodsumowanieKwotWListachDok");
			break;
		case pcmparPoziomCenNaMWZak:
			result =   wczytajParam(resource, "Inne", "PoziomCenNaMWZak");
			break;
		case pcmparPoziomCenNaRecepturze:
			result =   wczytajParam(resource, "Inne", "PoziomCenNaRecepturze");
			break;
		case pcmparPoziomCenNaStracie:
			result =   wczytajParam(resource, "Inne", "PoziomCenNaStracie");
			break;
		case pcmparCenaZDostawyPrzyRozchodzieWCenachZak:
			result =   wczytajParam(resource, "Inne", "CenaZDostawyPrzyRozchodzieWCenachZak");
			break;
		case pcmparRemAktualizacjaCenDet:
			result =   wczytajParam(resource, "Inne", "RemAktualizacjaCenDet");
			break;
		case pcmparZaokraglacCenyMagPrzySumowaniu:
			result =   wczytajParam(resource, "Inne", "ZaokraglacCenyMagPrzySumowaniu");
			break;
		case pcmparZbiorczeRozliczenia:
			result =   wczytajParam(resource, "Inne", "ZbiorczeRozliczenia");
			break;
		case pcmparWewnetrznePrzelicznik:
			result =   wczytajParam(resource, "Inne", "WewnetrznePrzelicznik");
			break;
		case pcmparOtwarcieZmianyKasjeraNaZapleczu:
			result =   wczytajParam(resource, "Inne", "OtwarcieZmianyKasjeraNaZapleczu");
			break;
		case pcmparKwotyOtwarciaZmianyKasjera:
			result =   wczytajParam(resource, "Inne", "KwotyOtwarciaZmianyKasjera");
			break;
		case pcmparOdbioryCzescioweWRozliczeniuZmiany:
			result =   wczytajParam(resource, "Inne", "OdbioryCzescioweWRozliczeniuZmiany");
			break;
		case pcmparOdbioryCzescioweTylkoDlaPcPos7:
			result =   wczytajParam(resource, "Inne", "OdbioryCzescioweTylkoDlaPcPos7");
			break;
		case pcmparOdbiorCzesciowyZZasileniem:
			result =   wczytajParam(resource, "Inne", "OdbiorCzesciowyZZasileniem");
			break;
		case pcmparEdycjaCenyMagNaNowymMWZak:
			result =   wczytajParam(resource, "Inne", "EdycjaCenyMagNaNowymMWZak");
			break;
		case pcmparRegulyRabatowe:
			result =   wczytajParam(resource, "Inne", "RegulyRabatowe");
			break;
		case pcmparCenaFifoWCenieMag:
			result =   wczytajParam(resource, "Inne", "CenaFifoWCenieMag");
			break;
		case pcmparCenaEwWCenieMag:
			result =   wczytajParam(resource, "Inne", "CenaEwWCenieMag");
			break;
		case pcmparDataRejestruNaFakturach:
			result =   wczytajParam(resource, "Inne", "DataRejestruNaFakturach");
			break;		
		case pcmparDowartosciowanieDostawWCentrali:
			result =   wczytajParam(resource, "Inne", "DowartosciowanieDostawWCentrali");
			break;
		case pcmparPodatekNaRemanencieOdWartosci:
			result =   wczytajParam(resource, "Inne", "PodatekNaRemanencieOdWartosci");
			break;
		case pcmparDodatkowyKomentarzNaDokumentach:
			result =   wczytajParam(resource, "Inne", "DodatkowyKomentarzNaDokumentach");
			break;
		case pcmparStrataWielokrotnieTenSamTowar :
			result =   wczytajParam(resource, "Inne", "StrataWielokrotnieTenSamTowar");
			break;
		case pcmparPrzeliczacVatWStawkach:
			result =   wczytajParam(resource, "Inne", "PrzeliczacVatWStawkach");
			break;
		case pcmparJakieDokMagDostawcyWRozliczeniach:
			result =   wczytajParam(resource, "Inne", "JakieDokMagDostawcyWRozliczeniach");
			break;
		case pcmparKierowcaINrRejestracyjny:
			result =   wczytajParam(resource, "Inne", "KierowcaINrRejestracyjny");
			break;
		case pcmparWyborInwentaryzatora:
			result =   wczytajParam(resource, "Inne", "WyborInwentaryzatora");
			break;
		case pcmparMetodaImportuZKolektora:
			result =   wczytajParam(resource, "Inne", "MetodaImportuZKolektora");
			break;
		case pcmparMaxRozmiarZdjeciaReklamacji:
			// MaxRozmiarZdjeciaReklamacji is returned as text, like every value. Any size limit
			// derived from it is parsed and checked by the caller.
			result =   wczytajParam(resource, "Inne", "MaxRozmiarZdjeciaReklamacji");
			break;
		case pcmparZSKTylkoSprawdzarki:
			// The six ZSK entries read the group Urzadzenia, keeping the ZSK prefix in the row
			// name.
			result =   wczytajParam(resource, "Urzadzenia", "ZSKTylkoSprawdzarki");
			break;
		case pcmparZSKZachowacZakonczonychDobrze:
			result =   wczytajParam(resource, "Urzadzenia", "ZSKZachowacZakonczonychDobrze");
			break;
		case pcmparZSKZachowacZakonczonychZle:
			result =   wczytajParam(resource, "Urzadzenia", "ZSKZachowacZakonczonychZle");
			break;
		case pcmparZSKNowyUtargZastepujeStary:
			result =   wczytajParam(resource, "Urzadzenia", "ZSKNowyUtargZastepujeStary");
			break;
		case pcmparZSKLiczbaKasPos7Offline:
			result =   wczytajParam(resource, "Urzadzenia", "ZSKLiczbaKasPos7Offline");
			break;
		case pcmparZSKRecepturyPrzyImporcie:
			result =   wczytajParam(resource, "Urzadzenia", "ZSKRecepturyPrzyImporcie");
			break;
		case pcmparKoniecOkresuZamknietego:
			// The last three cases read the group Ksiegowosc. They cover the closed-period entries
			// for the local database and for the shops.
			result =   wczytajParam(resource, "Ksiegowosc", "KoniecOkresuZamknietego");
			break;
		case pcmparKoniecOkresuZamknietegoNaSklepach:
			result =   wczytajParam(resource, "Ksiegowosc", "KoniecOkresuZamknietegoNaSklepach");
			break;
		case pcmparNarzucacOkresZamknietyNaSklepy:
			result =   wczytajParam(resource, "Ksiegowosc", "NarzucacOkresZamknietyNaSklepy");
			break;

		// Reached by any constant that has no case above. A null parId never gets here, because a
		// switch on a null enum reference throws NullPointerException before any case is tested.
		default:
			// A checked, generic Exception, which is why getParamWartosc declares throws
			// Exception. Adding an enum constant without a matching case makes lookups of that
			// constant fail at run time with this message.
			throw new Exception("Nieobsługiwany parametr konfiguracji");
		}	
		// The raw ParWartosc text of the matched row, or the empty string when the row is missing.
		// No conversion to a number or flag happens here.
		return result;
	}
	
	// Zwraca true jeżeli serializacja jest ok.

	public static boolean odczytajParametrSerializacji(ISqlDbResource resource, String dateFormat, 
			IDateTime currentDateTime)
			throws Exception {

		// dateFormat is used as a row-name prefix in the Serial group, not as a date pattern. With
		// dateFormat equal to K, this reads the row named K_DataDemo, and a later step reads the
		// row named K.
		String paramDataDemo = wczytajParam(resource, "Serial", dateFormat + "_DataDemo");

		// An empty result, whether from a missing row or a stored empty value, skips the demo
		// check and moves on to the serial row.
		if (paramDataDemo.length() > 0) {
			IDateTime pcm72DateTime;
			try {
				// The stored text is parsed with the fixed pattern yyyyMMdd, so it must be eight
				// digits in year, month, day order. Text in any other form raises
				// EInvalidDateTimeException.
				pcm72DateTime = TDateTimeFactory.createDateTime("yyyyMMdd", paramDataDemo);
				// compareTo returning zero or more means the demo date is equal to or later than
				// currentDateTime. In that case the method returns true at once, without reading
				// the serial row.
				if (pcm72DateTime.compareTo(currentDateTime) >= 0) {
					return true;
				}				
			} catch (EInvalidDateTimeException e) {
				// A demo date that cannot be parsed only prints a stack trace. It does not decide
				// the outcome; control falls through to the serial row as if the demo date were
				// absent.
				e.printStackTrace();
			}
		}

		// Reached when the demo row is empty, unparsable or already past. The result now depends
		// only on the row named exactly as dateFormat in the Serial group.
		String paramSerial = wczytajParam(resource, "Serial", dateFormat);
		if (paramSerial.length() > 0) {
			try {
				// Any integer other than zero gives true. For example, 7 and -1 both return true,
				// while 0 returns false.
				if (Integer.parseInt(paramSerial) == 0) {
					return false;
				} else
					return true;
			} catch (Throwable e) {
				// Any failure to parse gives false. Catching Throwable covers text such as 12a and
				// values outside the int range such as 3000000000, both of which make parseInt
				// throw NumberFormatException.
				return false;
			}
		}

		// Reached when the serial row is missing or empty and the demo check did not already
		// return true, so no stored value means false.
		return false;
	}	
	
	
	/**
	 * Each constant names one configuration row, and getParamWartosc maps it to its group and row
	 * name. Lookup depends only on the constant, so reordering constants changes values() order
	 * and ordinal numbers, but not which row is read.
	 */
	public enum TPCMParametrKonfiguracji {
		/**
		 * The first constants, through pcmparZnacznikZmianyAsortymentow, are the ones read from
		 * the Wykazy group.
		 */
		pcmparCenySprzedazyBrutto,
		pcmparRachunekMarzy,
		pcmparRachunekRabatuHurtowego,
		pcmparRachunekNarzutuNocnego,
		pcmparDomyslnieCenaOtwarta,
		pcmparMinKodKreskowy,
		pcmparMaxKodKreskowy,
		pcmparLiteryWKodzieKreskowym,
		pcmparKodyZaczynajaceSieOdZera,
		pcmparJakTworzycKodWlasny,
		pcmparWykorzystanieZwolnionychKodow,
		pcmparPrefixKoduWlasnego,
		pcmparPierwszyKodWlasny,
		pcmparSprawdzacSumeKoduEAN,
		pcmparSprawdzacSumeKoduUPCA,
		pcmparAutomatyczneWazone,
		pcmparTworzycWlasneWazone,
		pcmparKodyWazoneBezPrefiksu,
		pcmparKodyKrotkieDoWazonych,
		pcmparMinKodKrotkiDoWazonego,
		pcmparMaxKodKrotkiDoWazonego,
		pcmparWymuszanieCenyZak,
		pcmparWymuszanieMarzy,
		pcmparZamrozonaPrzecenaZKarty,
		pcmparPrzecenyZHarmZmianCen,
		pcmparDomyslnaStawka,
		pcmparDomyslnyMagazyn,
		pcmparDomyslnyAsortyment,
		pcmparDomyslnaJM,
		pcmparJMWazone,
		pcmparBlokadaSkrotu,
		pcmparBlokadaStawki,
		pcmparAutomatycznePLU,
		pcmparOffsetPLU,
		pcmparWysylacKodyZgrzewek,
		pcmparWysylacInneKodyDod,
		pcmparDniHistoriiDostaw,
		pcmparDaneLogistyczne,
		pcmparSprawdzacUnikalnoscNIP,
		pcmparSprawdzacUnikalnoscKartyStalegoKlienta,
		pcmparIndeks1Centralny,
		pcmparWysNaKasyNowyTowar,
		pcmparWysNaKasyReplTowCentr,
		pcmparWysNaKasyTowarPrzyjety,
		pcmparKomplety,
		pcmparBazaPomijaZnakiPrzySortowaniu,
		pcmparPrzydzialUzytkownikowDoMagazynow,
		pcmparUlamkoweStawkiVat,
		pcmparZachowujTypyKthNaWykazach,
		pcmparZachowujTypyTowNaWykazach,
		pcmparRolaUzytkownika1,
		pcmparRolaUzytkownika2,
		pcmparRolaUzytkownika3,
		pcmparRolaUzytkownika4,
		pcmparArtykuly,
		pcmparOkresObslugiHZC,
		pcmparPrzydzialKategoriiDoAsortymentow,
		pcmparZnacznikZmianyAsortymentow,
		/**
		 * Here ZakupyKwotyPrzedRabatem comes before ZakupyWprowadzaniePrzezWartosc, while the
		 * switch lists them the other way round. Only code relying on ordinal or iteration order
		 * would see this difference.
		 */
		pcmparZakupyKwotyPrzedRabatem,
		pcmparZakupyWprowadzaniePrzezWartosc,
		pcmparZakupyKwotyBrutto,
		pcmparZakupyVatDetalicznyOdWartosci,
		pcmparZakupyVatDetalicznyOdBrutto,
		pcmparZakupyWyswietlanieMarzy,
		pcmparZakupyWielokrotnieTenSamTowar,
		pcmparZakupyOpakowaniaModyfikujaDoZaplaty,
		pcmparZakupyLuzneFaktury,
		pcmparZakupyWidelkiCenyZak,
		pcmparZakupyOstatniaCena,
		pcmparZakupyAktualizacjaCenZakupu,
		pcmparZakupyAktualizacjaCenSprzedazy,
		pcmparZakupyAutomatycznePrzeceny,
		pcmparZakupyTypDokPrzeceny,
		pcmparZakupyEdycjaMarzy,
		pcmparNowaPZMPPropozycjaPrzeceny,
		pcmparPoprawaPZMPPropozycjaPrzeceny,
		pcmparPrzecenyZDostawIloscAktualna,
		pcmparPrzecenyAktualizacjaCenSprzedazy,
		pcmparPrzecenyWielokrotnieTenSamTowar,
		pcmparPrzecenyTylkoStanyDodatnie,
		pcmparPrzecenyVatOdWartosci,
		pcmparPrzecenyPodatekOdBrutto,
		pcmparAktualizacjaCenyHurtowej,
		pcmparAktualizacjaCenyNocnej,
		pcmparZakupyCenySpZEDI,
		pcmparZakupyZmianaCenyZakZEDI,
		pcmparZakupyAutomatEDI,
		pcmparEtykietaGdyNowyTowar,
		pcmparEtykietaGdyZmianaCeny,
		pcmparZamowieniaEdycjaCeny,
		pcmparBlokadaWielkosciZDostawyNaRozbieznosci,
		pcmparBlokadaDostawcowNaDostawach,
		pcmparBlokadaDostawcowNaZamowieniach,
		pcmparBlokadaCenyZakupuNaDostawach,
		pcmparZakupyPodatekVatRR,
		pcmparZwDostModyfikujeCeneMag,
		pcmparRozbDostModyfikujeCeneMag,
		pcmparWymianaTowModyfikujeCeneMag,
		pcmparObrOpakModyfikujeCeneMag,
		pcmparKorDostAnalizaJuzWpisanych,
		pcmparCenaDetNaZwIRozbZDostawy,
		pcmparZakupyAnalizaKontraktow,
		pcmparPropozycjaRozpakowaniaKartonow,
		pcmparSprzedazPodatekOdBrutto,
		pcmparSprzedazWZBezPytania,
		pcmparSprzedazAutoObrOpak,
		pcmparSprzedazDaneWartoscioweNaWZ,
		pcmparSprzedazWielokrotnieTenSamTowar,
		pcmparSprzedazZbijacPozycjeNaFakturze,
		pcmparSprzedazZbijacPozycjeParagonu,
		pcmparSprzedazPrzyBrakuTowaru,
		pcmparSprzedazWCenieZakupu,
		pcmparZwParTylkoInfo,
		pcmparSprzedazPrzekroczenieKredytu,
		pcmparSprzedazPrzekroczenieTerminu,
		pcmparSprzedazDoliczacDoKredytuLuzneWZki,
		pcmparSprzedazDoliczacDoKredytuLuzneProFormy,
		pcmparSprzedazOstatniaCena,
		pcmparSprzedazRabatProducenta,
		pcmparSprzedazRabatTowaru,
		pcmparSprzedazStalaCena,
		pcmparSprzedazRabatZaGotowke,
		pcmparSprzedazSpOpakNaFaktKli,
		pcmparSprzedazSpOpakNaZwPar,
		pcmparSprzedazOknoImportParagonu,
		pcmparSprzedazUbytki,
		pcmparSprzedazPojemniki,
		pcmparSprzedazWyborTary,
		pcmparSprzedazSzybka,
		pcmparSprzedazProFormaBlokujeStany,
		pcmparZbijanieSpDetJak,
		pcmparZbijanieSpDetOdDaty,
		pcmparZbijanieSpDetDoMagazynu,
		pcmparZbijanieSpDetReplikacja,
		pcmparSprzedazRozneCenyNaSklepy,
		pcmparSprzedazBuforowacCenyNaSklepy,
		pcmparSprzedazRolaKasjera1,
		pcmparSprzedazRolaKasjera2,
		pcmparSprzedazRolaKasjera3,
		pcmparSprzedazRolaKasjera4,
		pcmparSprzedazPrzydzialKasjerowDoKas,
		pcmparSprzedazRozliczacMinutPrzedZmKas,
		pcmparSprzedazRozliczacMinutPoZmKas,
		pcmparSprzedazRozliczacAutomatycznieZmKas,
		pcmparSprzedazRozbicieNaBony,
		pcmparSprzedazRozbicieNaKarty,
		pcmparSprzedazPrzelicznik,
		pcmparSprzedazRabatTylkoDlaCenyOtwartej,
		pcmparSprzedazCzasNaReklamacje,
		pcmparSprzedazLuzneFakturyKorygujace,
		pcmparDrukFiskOnline,
		pcmparDrukFiskSzybkaSprzedaz,
		pcmparDrukFiskZapisZamykaParagon,
		pcmparDrukFiskWymusKwoteZaplaty,
		pcmparDrukFiskRabatNaOpak,
		pcmparDrukFiskPrzydzialAsortymentow,
		pcmparDrukFiskKarty99kkkkkkymmrx,
		pcmparDrukFiskKarty993kkkkkkkkrx,
		pcmparDrukFiskKarty99ppkkkkkkkrx,
		pcmparDrukFiskKarty99kkkkkkkkkrx,
		/**
		 * Declared after the other four card formats, while its case comes first in the switch.
		 * This has no effect on the value returned.
		 */
		pcmparDrukFiskKarty2011ymmkkkkrx,
		pcmparDrukFiskSiecNaKarcie1,
		pcmparDrukFiskSiecNaKarcie2,
		pcmparDrukFiskSprawdzacSumeKarty,
		pcmparDrukFiskSkanKartyWszedzie,
		pcmparDrukFiskKartyDowolne,
		pcmparDrukFiskWdPar,
		pcmparDrukFiskWdParDowolnie,
		pcmparDrukFiskWydrukSys,
		pcmparDrukFiskDwaParagony,
		pcmparDrukFiskDodFPlat,
		pcmparDrukFiskCzeki,
		pcmparDrukFiskKarty,
		pcmparDrukFiskBony,
		pcmparDrukFiskWaluta,
		pcmparDrukFiskGotowka,
		pcmparDrukFiskResztaDodFPlat,
		pcmparDrukFiskResztaCzeki,
		pcmparDrukFiskResztaKarty,
		pcmparDrukFiskResztaBony,
		pcmparDrukFiskPrzelicznik,
		pcmparDrukFiskZmianaMagazynu,
		pcmparDrukFiskRabatZKartyOsobno,
		pcmparDrukFiskPoziomCen,
		/**
		 * The Firma constants start here. Their row names drop the Firma prefix, so this one reads
		 * Nazwa1.
		 */
		pcmparFirmaNazwa1,
		pcmparFirmaNazwa2,
		pcmparFirmaUlica,
		pcmparFirmaKod,
		pcmparFirmaMiasto,
		pcmparFirmaEMail,
		pcmparFirmaTelefon,
		pcmparFirmaFax,
		pcmparFirmaBank,
		pcmparFirmaKonto,
		pcmparFirmaNIP,
		pcmparFirmaNrSklepu,
		pcmparFirmaNrSeryjnyCentrali,
		pcmparFirmaCentralaDlaMinimarketa,
		/**
		 * Placed with the Firma constants, and read from the Firma group even though its name ends
		 * in WCentrali.
		 */
		pcmparNaliczaniePktLojWCentrali,
		pcmparReplikacjaKodowWlasnychEAN13,
		pcmparReplikacjaKodowWlasnychEAN8,
		pcmparReplikacjaKodowKrotkich,
		pcmparReplikacjaKodowWazonych,
		pcmparNarzucacCeneZakZKartyTowaru,
		pcmparNarzucacCeneMagZKartyTowaru,
		pcmparNarzucacCenySpZKartyTowaru,
		pcmparPrefixCKU,
		pcmparZakladanieCKUNaDokDostawy,
		pcmparReplikacjaAsortymentowDoCentrali,
		pcmparReplikacjaAsortymentowNaSklepy,
		pcmparPrzecenyNaSklepach,
		pcmparDokumentySklepoweDoMagazynow,
		pcmparAktualizacjaStanowMagWgSklepow,
		pcmparReplikacjaParagonow,
		pcmparOstDostawaWOknieFlag,
		pcmparPowiazaniaKthWReplu,
		pcmparPowiazaniaKthZJednym,
		pcmparBlokadaReplikacjiKth,
		pcmparPowiazaniaTowWReplu,
		pcmparPowiazaniaTowZJednym,
		pcmparPowiazaniaTowPoIndeks1,
		pcmparPowiazaniaTowPoNazwie,
		pcmparPowiazaniaTowUzupelniacKodyDod,
		pcmparKonsolaPorownTowNaSklStanZIstw,
		pcmparKonsolaZamRapSprzedIloscDni,
		pcmparRabatyLojalnoscioweWCentrali,
		pcmparRaportyWKarcieTowaruWgSklepow,
		pcmparUsuwanieTowaruZCKUZeStanemWSklepach,
		pcmparReplikacjaStanowMinMaxNaSklepy,
		pcmparCentralaTowaryBezCKU,
		pcmparReplikacjaWzorcowReceptur,
		pcmparReplikacjaKursowWalut,
		pcmparCenyZakDlaSklepowFranszyzowych,
		pcmparReplikacjaSzabMenDoWlasnych,
		pcmparReplikacjaSzabMenDoFranszyzowych,
		pcmparReplikacjaTransakcjiStalychKlientow,
		pcmparReplikacjaRegulPunktowych,
		pcmparSumowaniePunktowWCentrali,
		/**
		 * The constants read from the Inne group start here. Three entries in this region are read
		 * from other groups: CentralnaObslugaReklamacji from Centrala, and the later ZSK entries
		 * from Urzadzenia.
		 */
		pcmparAutoNowaPozycja,
		pcmparPomijacRozliczenieFakturyPrzyZapisie,
		pcmparAutomatyczneKPKWJesliGotowka,
		pcmparEksportEDINowegoDokumentu,
		pcmparImportEDINaNiepustyDokument,
		pcmparEDIDomyslnieFiltrowacPoTypieDok,
		pcmparEDIPominOknoGdyOK,
		pcmparAutoEDINarzucacTyp,
		pcmparEDIMagazynZPliku,
		pcmparEDIDataZPliku,
		pcmparEDIDotyczyDokZPliku,
		pcmparEksportKodowDodNaKasy,
		pcmparPomijacOknoKodTowaru,
		pcmparPodsumowanieIlosciNaDokumentach,
		pcmparJMSumowana,
		pcmparProdukcjaZRecepturyJMId,
		pcmparRecepturaAutoCenaEw,
		pcmparOstrzegacGdyDokumentStarszyNizDni, 
		pcmparPodsumowanieKwotWListachDok,
		pcmparPoziomCenNaMWZak,
		pcmparPoziomCenNaRecepturze,
		pcmparPoziomCenNaStracie,
		pcmparCenaZDostawyPrzyRozchodzieWCenachZak, 
		pcmparRemAktualizacjaCenDet,
		pcmparZaokraglacCenyMagPrzySumowaniu,
		pcmparZbiorczeRozliczenia,
		pcmparWewnetrznePrzelicznik,
		pcmparOtwarcieZmianyKasjeraNaZapleczu,
		pcmparKwotyOtwarciaZmianyKasjera,
		pcmparOdbioryCzescioweWRozliczeniuZmiany,
		pcmparOdbioryCzescioweTylkoDlaPcPos7,
		pcmparOdbiorCzesciowyZZasileniem,
		pcmparEdycjaCenyMagNaNowymMWZak,
		pcmparRegulyRabatowe,
		pcmparCenaFifoWCenieMag,
		pcmparCenaEwWCenieMag,
		pcmparDataRejestruNaFakturach,
		pcmparDowartosciowanieDostawWCentrali,
		pcmparPodatekNaRemanencieOdWartosci,
		pcmparDodatkowyKomentarzNaDokumentach,
		pcmparStrataWielokrotnieTenSamTowar,
		pcmparPrzeliczacVatWStawkach, 
		pcmparJakieDokMagDostawcyWRozliczeniach,
		pcmparKierowcaINrRejestracyjny,
		pcmparWyborInwentaryzatora,
		pcmparMetodaImportuZKolektora,	
		/**
		 * Declared among the Inne entries but read from the Centrala group by its case in
		 * getParamWartosc.
		 */
		pcmparCentralnaObslugaReklamacji, 
		pcmparMaxRozmiarZdjeciaReklamacji,
  		/**
  		 * The ZSK constants all map to the Urzadzenia group. Their row names keep the ZSK prefix.
  		 */
  		pcmparZSKTylkoSprawdzarki,
  		pcmparZSKZachowacZakonczonychDobrze,
  		pcmparZSKZachowacZakonczonychZle,
  		pcmparZSKNowyUtargZastepujeStary,
  		pcmparZSKLiczbaKasPos7Offline,
  		pcmparZSKRecepturyPrzyImporcie,
  		pcmparKoniecOkresuZamknietego,
  		pcmparKoniecOkresuZamknietegoNaSklepach,
  		/**
  		 * The trailing comma after the last constant is allowed in Java. A new constant added
  		 * after it also needs a case in getParamWartosc, or its lookup throws from the default
  		 * branch.
  		 */
  		pcmparNarzucacOkresZamknietyNaSklepy,
	}
}
