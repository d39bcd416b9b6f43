/*
 * Stores and looks up short texts in the TekstDok table, where each row pairs a document id
 * (DokId) with a numeric meaning (Znaczenie) and holds up to 255 characters of text. The read
 * methods return UdrStruct or UdrTable values. The write methods either insert-or-update,
 * delete-then-insert, update only, or delete. A group of lookups finds a document from a
 * meaning-16 text built by joining register, meaning, shift, time and optional receipt number with
 * semicolons. Where several documents match, those lookups prefer the one whose Dok.Aktywny is 1.
 * Every method takes an open ISqlDbResource and a pRelease flag; inner calls pass false, so that
 * the connection is released at most once, in the outer finally. A pair of helpers encodes
 * payment-form data into one semicolon-separated text and splits it back into named fields.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmTekstDok {

	/**
	 * Field names given to the values that decodeFormaPlatnosciStructFromTekstDok splits out of a
	 * payment-form text; callers read the decoded struct by these keys.
	 */
	public static final String DESCRIPTION = "Description";
	public static final String TOTAL = "Total";
	public static final String TOTAL_IN_CURRENCY = "TotalInCurrency";
	public static final String CURRENCY_RATE = "CurrencyRate";
	public static final String CHANGE = "Change";
	public static final String CHANGE_IN_CURRENCY = "ChangeInCurrency";
	public static final String IS_DEFAULT = "IsDefault";
	public static final String CURRENCY_ID = "CurrencyId";
	public static final String CURRENCY_DODE = "CurrencyDode";
	public static final String PAYMENT_ID = "PaymentId";
	public static final String VALUE_IN_CURRENCY = "ValueInCurrency";
	public static final String VALUE = "Value";
	public static final String KOD_FORMY = "KodFormy";
	/**
	 * Returns the single-row query used by readTextDok: the first placeholder binds the document
	 * id and the second binds the meaning.
	 */
	private static String selectTekstDok(){
		return "select tekst,dokid,znaczenie From tekstdok WHERE dokid=? and znaczenie=?";
	}
	/**
	 * Returns the query that fetches every meaning stored for one document; its only placeholder
	 * binds the document id.
	 */
	private static String selectAllTekstDok(){
		return "select tekst,dokid,znaczenie From tekstdok WHERE dokid=? ";
	}

	/**
	 * Turns a raw TekstDok row into a three-field struct: dokid and znaczenie as integers, and
	 * tekst as a string. Both readTextDok and the readAllTextDok overloads share it.
	 */
	private static class TTextDokRecordUdrRowConverter implements UdrRowConverter {

		/**
		 * Ignores aMap and always declares the same fixed output layout: dokid in slot 0,
		 * znaczenie in slot 1, tekst in slot 2. convertRow must fill exactly these slots.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aMap) {
			UdrColumnMap map = UdrFactory.createColumnMap();
			// Mapa kolumn i typów używana podczas odczytu
			map.put("dokid", 0, UdrStruct.FieldType.INTEGER);
			map.put("znaczenie", 1, UdrStruct.FieldType.INTEGER);
			map.put("tekst", 2, UdrStruct.FieldType.STRING);
			return map;
		}

		/**
		 * Looks up each source value by its column name in colsMap rather than by a fixed index.
		 * This means the SELECT order (tekst, dokid, znaczenie) can differ from the output order
		 * without mixing the fields.
		 */
		@Override
		public Object[] convertRow(UdrColumnMap colsMap, Object[] dane) throws UdrException {
			Object[] ret = new Object[3];

			ret[0] = UdrFactory.getKeyIdAsInt(dane[colsMap.get("dokid").getColumnNumber()]);
			ret[1] = UdrFactory.getKeyIdAsInt(dane[colsMap.get("znaczenie").getColumnNumber()]);
			Object o = dane[colsMap.get("tekst").getColumnNumber()];
			// A NULL text column is returned as an empty string, so callers never see null in the
			// tekst field.
			ret[2] = (o != null) ? o.toString() : "";

			return ret;
		}
	}

	public static final int Kupon_Rabatowy = 25;
	public static final int Numer_Systemowy_Dla_Bazy_Lokalnej = -1;

	/**
	 * Odczyt wskazanego znaczenia tekstu do TPcm... dokumentu<BR>
	 * 
	 * <pre>
	 * Argumenty:
	 * 	pDodId 		- Identyfikator dokumentu
	 * 	pZnaczenie 	- znaczenie pola TEKST
	 * 	pConn		- Otwarta sesja SQL-owa 
	 * 	pRelease	- True - zwalnia sesję SQL po odczycie
	 * 
	 * Zwraca:
	 * 	UdrStruct 	- struktura z odczytanymi wartościami
	 * 	null		- Nie odczytalem takiego tekstu
	 * </pre>
	 * 
	 * @throws ESqlDbException
	 * 
	 */
	public static UdrStruct readTextDok(int pDodId, int pZnaczenie, ISqlDbResource pConn, boolean pRelease) throws ESqlDbException{

		final String select = selectTekstDok();

		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, pDodId));
		params.add(TSqlDbFactory.createParam(2, pZnaczenie));

		// The result is null when no row has this dokid and znaczenie. pRelease is handed to the
		// read, so the connection is released there rather than in this method.
		UdrStruct ret = TSqlDbFactory.readStructOrNullWithRowConv(pConn,
				select, params, new TTextDokRecordUdrRowConverter(), pRelease);
		return ret;
	}


	/**
	 * Odczyt wszystkich tekstów do TPcm... dokumentu<BR>
	 * 
	 * <pre>
	 * Argumenty:
	 * 	pDodId 		- Identyfikator dokumentu
	 * 	pConn		- Otwarta sesja SQL-owa 
	 * 	pRelease	- nieużywany
	 * 
	 * Zwraca:
	 * 	UdrTable 	- Tabela z wartościami [dokid][znaczenie][tekst]
	 * </pre>
	 * 
	 * @throws ESqlDbException
	 * @throws UdrException
	 */
	public static UdrTable readAllTextDok(int pDodId,ISqlDbResource pConn, boolean pRelease) throws ESqlDbException, UdrException{

		final String select = selectAllTekstDok();

		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, pDodId));

		// Each row is added as a STRUCT element with the converter's layout
		// [dokid][znaczenie][tekst]. A document with no texts yields an empty table, not null.
		TBaseUdrTable ret = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		// Release is false regardless of pRelease, so the caller keeps the connection. The
		// iterator is closed even if next() throws.
		UdrClosableIterator iter = TSqlDbFactory.readIteratorWithRowConv(
				pConn, select, params, new TTextDokRecordUdrRowConverter(), false);

		try {
			while(iter.next()) {
				ret.addElement(iter.getCurrentValue());
			}
		} finally {
			iter.close();
		}

		return ret;
	}

	/**
	 * Odczyt wszystkich tekstów dokumentu; pWartosci i pRelease nie są używane
	 */
	public static UdrTable readAllTextDok(int pDodId, int[] pWartosci, ISqlDbResource pConn, boolean pRelease) throws ESqlDbException,
	UdrException{

		// Runs the same query and builds the same table as the three-argument overload, so both
		// return identical results for the same pDodId.
		final String select = selectAllTekstDok();

		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, pDodId));

		TBaseUdrTable ret = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		UdrClosableIterator iter = TSqlDbFactory.readIteratorWithRowConv(
				pConn, select, params, new TTextDokRecordUdrRowConverter(), false);

		try {
			while(iter.next()) {
				ret.addElement(iter.getCurrentValue());
			}
		} finally {
			iter.close();
		}

		return ret;
	}


	/**
	 * Zwraca dokid dokumentu, którego tekst o znaczeniu pTyp zaczyna się od pNrDok
	 * @param pNrDok - początek tekstu
	 * @param pConn - otwarta sesja SQL-owa
	 * @param pRelease - True jeśli ma zwolnić sesję SQL
	 * @return dokId lub -1
	 * @throws ESqlDbException
	 * @throws UdrException
	 */
	public static int getIdByNrDok(String pNrDok, int pTyp, ISqlDbResource pConn, boolean pRelease) throws ESqlDbException,UdrException{
		// The try/finally releases pConn when pRelease is true, whether a match was found, none
		// was found, or the read threw. The null check avoids a call on a missing connection.
		try {
			final String SKEST = "select dokId from TekstDok where Znaczenie=:typ and tekst like :nrDok ";

			ArrayList lParams = TSqlDbNamedFactory.createEmptyParamList();
			lParams.add(TSqlDbNamedFactory.createParam("typ", pTyp));
			// Appending % turns the lookup into a prefix match: "FV/1" matches texts "FV/1" and
			// "FV/12". Any % or _ inside pNrDok also acts as a LIKE wildcard.
			lParams.add(TSqlDbNamedFactory.createParam("nrDok", pNrDok + "%"));
			UdrStruct ne = TSqlDbNamedFactory.readStructOrNullWithRowConv(pConn, SKEST, lParams, null , false);
			// No converter is passed, so the field name comes from the query column; hasField
			// guards both the no-row case and a missing DokId field, and either one gives -1.
			if(ne != null && ne.hasField("DokId")){
				return ne.getFieldIntegerValue("DokId");
			}
			return -1;
		} finally {
			if(pRelease && pConn != null) pConn.release();
		}

	}


	/**
	 * Zapis tekst w tabeli z~ruchem
	 * @param pTextDok
	 * @param pConn
	 * @param pTypParagonu
	 * @param pRelease
	 * @throws UdrException
	 * @throws ESqlDbException
	 */

	public static void writeTekstDok(UdrStruct pTextDok,ISqlDbResource pConn,
			String pTypParagonu, boolean pRelease) throws UdrException,ESqlDbException{
		// Only dokid and znaczenie are required. When either is missing nothing is written and no
		// exception is raised, while a missing tekst is written as an empty string.
		Integer ld_DokID = null;
		if(pTextDok.hasField("dokid")) ld_DokID= pTextDok.getFieldIntegerValue("dokid");
		Integer ld_Znaczenie = null;
		if(pTextDok.hasField("znaczenie")) ld_Znaczenie= pTextDok.getFieldIntegerValue("znaczenie");
		String ld_Tekst = "";
		if(pTextDok.hasField("tekst")) ld_Tekst = pTextDok.getFieldStringValue("tekst");
		// Delegates to the int overload, which decides between insert and update. pRelease is
		// passed on, so the release happens there, and only when a write is actually attempted.
		if(ld_Znaczenie != null 
				&& ld_DokID != null) writeTekstDok(ld_DokID, ld_Znaczenie, ld_Tekst, pConn, pRelease);

	}

	public static void writeTekstDok(int pDokID, int pZnaczenie, String pTekst,
			ISqlDbResource pConn, boolean pRelease) throws ESqlDbException{
		// Reads first and writes second on the same connection, releasing it once in finally. This
		// lets a single call either insert a new row or overwrite the existing text for the pair.
		try {
			// Najpierw sprawdzenie co mam

			final String SKEST = "select DokId from TekstDok where DokId = :dDokId and Znaczenie = :dZnaczenie";

			ArrayList lParams = TSqlDbNamedFactory.createEmptyParamList();
			lParams.add(TSqlDbNamedFactory.createParam("dDokId", pDokID));
			lParams.add(TSqlDbNamedFactory.createParam("dZnaczenie", pZnaczenie));
			// A non-null result means a row for this dokid and znaczenie already exists. The value
			// only chooses the statement below; its content is not used.
			UdrStruct ne = TSqlDbNamedFactory.readStructOrNullWithRowConv(pConn, SKEST, lParams, null , false);

			// A teraz zapis

			ArrayList lParams2 = TSqlDbNamedFactory.createEmptyParamList();
			lParams2.add(TSqlDbNamedFactory.createParam("dDokId", pDokID));
			lParams2.add(TSqlDbNamedFactory.createParam("dZnaczenie", pZnaczenie));
			// pTekst must not be null, because length() is called on it. Text longer than 255
			// characters is cut to the first 255; for example, 300 characters are stored as
			// characters 0 to 254.
			if (pTekst.length()>255)
			{
				pTekst = pTekst.substring(0, 255);
			}
			lParams2.add(TSqlDbNamedFactory.createParam("dTekst", pTekst));
			String SQWRITE = "insert into TekstDok(DokId, Znaczenie, Tekst) Values(:dDokId, :dZnaczenie, :dTekst)";
			// With an existing row the UPDATE replaces only Tekst. Without one the INSERT creates
			// the row. Both statements use the same three named parameters, so one parameter list
			// serves either.
			if(ne != null){
				// rekord istnieje
				SQWRITE = "update TekstDok set Tekst = :dTekst where DokId = :dDokId and Znaczenie = :dZnaczenie";
			}
			// The write passes false for release because the finally block below handles it.
			// Releasing here as well would release the connection twice when pRelease is true.
			TSqlDbNamedFactory.write(pConn, SQWRITE, lParams2, "", false);
		} finally {
			if(pRelease) pConn.release() ;
		}
	}

	/**
	 * Dodawanie tekstu do dokumentu
	 * @param pDokid
	 * @param pZnaczenie
	 * @param pTekst
	 * @param pConn
	 * @param pRelease
	 * @return
	 * @throws ESqlDbException 
	 */
	public static int save(int pDokid, int pZnaczenie,String pTekst, 
			ISqlDbResource pConn, boolean pRelease) throws ESqlDbException {
		try {
			// Deleting the pair first makes the insert below the only row for this dokid and
			// znaczenie. The delete runs with release false so the connection stays open for the
			// insert.
			deleteTekstDok(pConn,pDokid,pZnaczenie,false);
			if (pTekst.length()>255)
			{
				pTekst = pTekst.substring(0, 255);
			}
			String SQINSERT ="\n"+
			 " Insert Into TekstDok(dokid,znaczenie,tekst) Values(?,?,?) \n";
				 ArrayList lParams = TSqlDbFactory.createEmptyParamList();
				 lParams.add(TSqlDbFactory.createParam(1, pDokid));
				 lParams.add(TSqlDbFactory.createParam(2, pZnaczenie));
				 lParams.add(TSqlDbFactory.createParam(3, pTekst));
				 // Returns whatever TSqlDbFactory.write reports for the insert; the earlier
				 // delete's result is not included.
				 return TSqlDbFactory.write(pConn, SQINSERT, lParams, "", false);
		} finally {
			if(pRelease) pConn.release();
		}
	}

	/**
	 * Aktualizacja tekstu dokumentu
	 * @param pDokid
	 * @param pZnaczenie
	 * @param pTekst
	 * @param pConn
	 * @param pRelease
	 * @return
	 * @throws ESqlDbException 
	 */
	public static int updateTekstDok(int pDokid, int pZnaczenie,String pTekst, 
			ISqlDbResource pConn, boolean pRelease) throws ESqlDbException {
		try {
			
			// Same 255-character cut as in writeTekstDok. Unlike writeTekstDok and save, this
			// method never inserts, so a missing row stays missing.
			if (pTekst.length()>255)
			{
				pTekst = pTekst.substring(0, 255);
			}
			String SQINSERT ="\n"+
			 " update TekstDok set Tekst = ? where DokId = ? and Znaczenie = ? \n";
				 ArrayList lParams = TSqlDbFactory.createEmptyParamList();
				 // Positional parameters follow the placeholder order in the UPDATE: text first,
				 // then dokid, then znaczenie.
				 lParams.add(TSqlDbFactory.createParam(1, pTekst));
				 lParams.add(TSqlDbFactory.createParam(2, pDokid));
				 lParams.add(TSqlDbFactory.createParam(3, pZnaczenie));
				 return TSqlDbFactory.write(pConn, SQINSERT, lParams, "", false);
		} finally {
			if(pRelease) pConn.release();
		}
	}
	/**
	 * @param pCzasZapisu - numer dla tekstu z tabeli tekstdok - I wartość
	 * @param pNumerSystemu  - numer systemu - tekstdok.tekst II wartość - pNrDok - nr dokumentu POS
	 * @param pConn - offline/onlibe polaczenie
	 * @param pRelease
	 * @return
	 * @throws ESqlDbException
	 * @throws UdrException
	 */
	public static String getNrDokFromTimeAndSystemNumber(IDateTime pCzasZapisu,int pNumerSystemu,
			ISqlDbResource pConn, boolean pRelease) throws ESqlDbException,UdrException{

		final String SQR = 
			"Select dokid from TekstDok WHERE tekst = ? and znaczenie=16 ";
		ArrayList lParams = TSqlDbFactory.createEmptyParamList();
		// The searched text is the save time in milliseconds, a semicolon and the system number.
		// For example, time 1000 and system 3 give "1000;3", compared exactly against meaning-16
		// texts.
		lParams.add(TSqlDbFactory.createParam(1, pCzasZapisu.getTime().getTime()+";"+pNumerSystemu));
		try {
		// The anonymous converter reads dokid by name, converts it through its string form to an
		// int, and exposes it as the single INTEGER field dokid.
		UdrStruct ret = TSqlDbFactory.readStructOrNullWithRowConv(pConn, SQR, lParams, new UdrRowConverter() {
			@Override
			public UdrColumnMap convertColumnMap(UdrColumnMap aMap) {
				UdrColumnMap map = UdrFactory.createColumnMap();
				map.put("dokid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
				return map;
			}

			@Override
			public Object[] convertRow(UdrColumnMap colsMap, Object[] pValues) throws UdrException {
				Object[] ret = new Object[1];
				int l_Id = TNumbersFactory.createNumber(pValues[colsMap.get("dokid").getColumnNumber()].toString()).asInt();
				ret[0] = l_Id;
				return ret;
			}
		}, false);
		// Returns an empty string when no text matches. When a document id is found, its nrdok
		// field is read from the Dok record through TPcmDok.
		String ld_NrDok = "";
		if(ret != null){
			int dokid = ret.getFieldIntegerValue("dokid");
			// Both reads keep the connection; it is released once at the end when pRelease is
			// true.
			UdrStruct dok = TPcmDok.readDokRecordByDokId(dokid, pConn, false);
			ld_NrDok = dok.getFieldStringValue("nrdok");
		}

		return ld_NrDok;
		} finally {
			if(pRelease) pConn.release();
		}
	}

	/**
	 * @param pCzasZapisu - numer dla tekstu z tabeli tekstdok - I wartość
	 * @param pNumerSystemu  - numer systemu - tekstdok.tekst II wartość - pNrDok - nr dokumentu POS
	 * @param pConn - offline/onlibe polaczenie
	 * @param pRelease
	 * @return
	 * @throws ESqlDbException
	 * @throws UdrException
	 */
	public static int getDokidFromTimeAndSystemNumber(IDateTime pCzasZapisu,int pNumerSystemu,
			ISqlDbResource pConn, boolean pRelease) throws ESqlDbException,UdrException{

		final String SQR = 
			"Select dokid from TekstDok WHERE tekst = ? and znaczenie=16 ";
		ArrayList lParams = TSqlDbFactory.createEmptyParamList();
		// Builds the same "millis;system" text as getNrDokFromTimeAndSystemNumber, but returns the
		// document id itself instead of its number.
		lParams.add(TSqlDbFactory.createParam(1, pCzasZapisu.getTime().getTime()+";"+pNumerSystemu));
		// Here pRelease goes straight to the read, because no further query follows on the
		// connection.
		UdrStruct ret = TSqlDbFactory.readStructOrNullWithRowConv(pConn, SQR, lParams, new UdrRowConverter() {
			@Override
			public UdrColumnMap convertColumnMap(UdrColumnMap aMap) {
				UdrColumnMap map = UdrFactory.createColumnMap();
				map.put("dokid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
				return map;
			}

			@Override
			public Object[] convertRow(UdrColumnMap colsMap, Object[] pValues) throws UdrException {
				Object[] ret = new Object[1];
				int l_Id = TNumbersFactory.createNumber(pValues[colsMap.get("dokid").getColumnNumber()].toString()).asInt();
				ret[0] = l_Id;
				return ret;
			}
		}, pRelease);
		// -1 signals that no meaning-16 text equals the searched value.
		int ld_DokID = -1;
		if(ret != null){
			ld_DokID = ret.getFieldIntegerValue("dokid");
		}

		return ld_DokID;
	}

	/**
	 * @param pCzasZapisu - numer dla tekstu z tabeli tekstdok - I wartość
	 * @param pNumerSystemu  - numer systemu - tekstdok.tekst II wartość - pNrDok - nr dokumentu POS
	 * @param pConn - offline/onlibe polaczenie
	 * @param pRelease
	 * @return
	 * @throws ESqlDbException
	 * @throws UdrException
	 */
	public static String getNrDokFromParam(String pNrKasy,
			int pZnaczenie, IDateTime pNrTransakcji,
			int pZmianaKasy, ISqlDbResource pConn, boolean pRelease) throws ESqlDbException,UdrException{

		final String SQR = 
			"Select dokid from TekstDok WHERE tekst = ? and znaczenie=? ";
		ArrayList lParams = TSqlDbFactory.createEmptyParamList();
		// Text format is register;meaning;shift;millis. For example, register "K1", meaning 16,
		// shift 3 and time 1000 give "K1;16;3;1000".
		lParams.add(TSqlDbFactory.createParam(1, pNrKasy+";"+pZnaczenie+";"+pZmianaKasy+";"+pNrTransakcji.getTime().getTime()));
		// The Znaczenie column is always bound to 16. pZnaczenie only takes part as the second
		// part of the searched text.
		lParams.add(TSqlDbFactory.createParam(2, 16));
		try {
		UdrStruct ret = TSqlDbFactory.readStructOrNullWithRowConv(pConn, SQR, lParams, 
				new UdrRowConverter() {
				@Override
				public UdrColumnMap convertColumnMap(UdrColumnMap aMap) {
					UdrColumnMap map = UdrFactory.createColumnMap();
					map.put("dokid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
					return map;
				}

				@Override
				public Object[] convertRow(UdrColumnMap colsMap, Object[] pValues) throws UdrException {
					Object[] ret = new Object[1];
					int l_Id = TNumbersFactory.createNumber(pValues[colsMap.get("dokid").getColumnNumber()].toString()).asInt();
					ret[0] = l_Id;
					return ret;
				}
			},
		false);

		String ld_NrDok = "";
		if(ret != null){
			int dokid = ret.getFieldIntegerValue("dokid");
			// As above, the connection is kept until the end. A null dok record would throw
			// NullPointerException here.
			UdrStruct dok = TPcmDok.readDokRecordByDokId(dokid, pConn, false);
			ld_NrDok = dok.getFieldStringValue("nrdok");
		}

		return ld_NrDok;
		} finally {
			if(pRelease) pConn.release();
		}
	}

	public static int getDokidFromParam(String mac, int NrZStan, IDateTime time, int systemNumber, 
			ISqlDbResource resource, boolean releaseResource) throws ESqlDbException, UdrException {
		// The parts here are ordered mac;NrZStan;systemNumber;millis; for example "K1", 5, 2 and
		// 1000 give "K1;5;2;1000". The shared private lookup chooses among the matches by the
		// Aktywny flag.
		return getDokidFromParam(mac + ";" + NrZStan + ";" + systemNumber + ";" + time.getTime().getTime(),
				"Select dokid from TekstDok WHERE tekst = ? and znaczenie=? order by dokid desc",
				resource, releaseResource);
	}

	/**
	 * Zwraca Id dokumentu powiązanego z podanymi parametrami (aktywny ma pierwszeństwo).
	 * @param pNrKasy
	 * @param pZnaczenie
	 * @param pNrTransakcji
	 * @param pZmianaKasy
	 * @param pConn
	 * @param pRelease
	 * @return
	 * @throws ESqlDbException,UdrException
	 */
	public static int getDokidFromParam(String pNrKasy,	int pZnaczenie, IDateTime pNrTransakcji,
			int pZmianaKasy, ISqlDbResource pConn, boolean pRelease, int pNumerZParagonu) throws ESqlDbException,UdrException{
		   // Do tekstu dołączany jest numer paragonu, jeśli został podany
		   String SearchParam = pNrKasy+";"+pZnaczenie+";"+pZmianaKasy+";"+pNrTransakcji.getTime().getTime();;
		   // A positive receipt number is appended as a fifth part: "K1;16;3;1000" becomes
		   // "K1;16;3;1000;7" for receipt 7. Zero or a negative value leaves the four-part text.
		   if (pNumerZParagonu>0)
			   SearchParam = SearchParam +";"+pNumerZParagonu;
		   final String SQR = ""+
		   " Select dokid "+
		   " from TekstDok  "+
		   " WHERE  "+
		   "       tekst= ? "+
		   " 	and znaczenie=?  "+
		   " order by dokid desc "
		   ;
		   return getDokidFromParam(SearchParam,SQR,pConn,pRelease);
	}	

	/**
	 * Zwraca Id dokumentu danego typu powiązanego z podanymi parametrami (aktywny ma pierwszeństwo).
	 * 
	 * @param pNrKasy
	 * @param pZnaczenie
	 * @param pNrTransakcji
	 * @param pZmianaKasy
	 * @param pConn
	 * @param pRelease
	 * @return
	 * @throws ESqlDbException,UdrException
	 */
	public static int getDokidFromParam(String pNrKasy, int pZnaczenie, IDateTime pNrTransakcji,
			int pZmianaKasy, ISqlDbResource pConn, boolean pRelease, int pNumerZParagonu, int pTypDok) throws ESqlDbException,UdrException{
		// Do tekstu dołączany jest numer paragonu, jeśli został podany
		String SearchParam = pNrKasy+";"+pZnaczenie+";"+pZmianaKasy+";"+pNrTransakcji.getTime().getTime();;
		if (pNumerZParagonu>0)
			SearchParam = SearchParam +";"+pNumerZParagonu;
		final String SQR = ""+
			" Select td.DokId \n"+
			"   from TekstDok td \n"+
			"   join Dok  d on (d.DokId=td.DokId) \n"+
			" WHERE  \n"+
			"       tekst= :dTekst \n"+
			" 	and znaczenie=:dZnaczenie  \n"+
			" 	and d.TypDok=:dTypDok \n"+
			" 	and d.Aktywny=:dAktywny \n"+
			" order by td.dokid desc "
		;

		// Two passes over the same query, joined to Dok and restricted to pTypDok. The first pass
		// binds Aktywny 1, and only when nothing is found does the second bind Aktywny 0. Rows
		// come ordered by descending dokid in both passes.
		try {
			ArrayList lParams = TSqlDbNamedFactory.createEmptyParamList();
			lParams.add(TSqlDbNamedFactory.createParam("dTekst", SearchParam));
			lParams.add(TSqlDbNamedFactory.createParam("dZnaczenie", 16));
			lParams.add(TSqlDbNamedFactory.createParam("dTypDok", pTypDok));
			lParams.add(TSqlDbNamedFactory.createParam("dAktywny", 1));
			UdrStruct dok = TSqlDbNamedFactory.readStructOrNullWithRowConv(pConn,
					SQR, lParams, null, false
					);

			// An active document of the requested type wins even when an inactive one with a
			// higher dokid also matches.
			if(dok != null){
				return UdrFactory.getKeyIdAsInt(dok.getFieldObjectValue("DokId"));
			} else {
				ArrayList lParams2 = TSqlDbNamedFactory.createEmptyParamList();
				lParams2.add(TSqlDbNamedFactory.createParam("dTekst", SearchParam));
				lParams2.add(TSqlDbNamedFactory.createParam("dZnaczenie", 16));
				lParams2.add(TSqlDbNamedFactory.createParam("dTypDok", pTypDok));
				lParams2.add(TSqlDbNamedFactory.createParam("dAktywny", 0));
				UdrStruct dokNieaktywny = TSqlDbNamedFactory.readStructOrNullWithRowConv(pConn,
						SQR, lParams2, null, false
						);
				if(dokNieaktywny != null){
					return UdrFactory.getKeyIdAsInt(dokNieaktywny.getFieldObjectValue("DokId"));
				}
				

				// -1 means no document of type pTypDok, whether active or inactive, carries this
				// meaning-16 text.
				return -1;
			}
		} catch(Throwable t) {
			throw new ESqlDbException(t.getMessage(), t);
		} finally {
			if(pRelease) pConn.release();
		}
	}	

	/**
	 * Zwraca Id dokumentu, porównując z czasu transakcji tylko trzy pierwsze cyfry.
	 * @param pNrKasy
	 * @param pZnaczenie
	 * @param pNrTransakcji
	 * @param pZmianaKasy
	 * @param pConn
	 * @param pRelease
	 * @return
	 * @throws ESqlDbException,UdrException
	 */
	public static int getDokidFromParamWeakTime(String pNrKasy,	int pZnaczenie, IDateTime pNrTransakcji,
			int pZmianaKasy, ISqlDbResource pConn, boolean pRelease) throws ESqlDbException,UdrException{
		   String SearchParam = pNrKasy+";"+pZnaczenie+";"+pZmianaKasy+";";
		   // Only the first three digits of the millisecond time take part in the match. For
		   // example, 1234567890123 gives "K1;16;3;123%", which matches any stored time starting
		   // with 123.
		   String t0 = String.valueOf(pNrTransakcji.getTime().getTime());
		   // When the time has fewer than three digits, no digits and no % are added. The search
		   // then requires an exact text ending in the trailing semicolon.
		   if (t0.length()>2){
			   String t1 = t0.substring(0, 3);
			   SearchParam +=t1+"%";
		   }
		   
		   final String SQR = ""+
		   " Select dokid "+
		   " from TekstDok  "+
		   " WHERE  "+
		   "       tekst like ? "+
		   " 	and znaczenie = ?  "+
		   " order by dokid desc "
		   ;
		   return getDokidFromParam(SearchParam,SQR,pConn,pRelease);
	}	

	
	/**
	 * Metoda zwraca odopwiadające Id dokumentu.
	 * @param pSearchParam
	 * @param pSQR
	 * @param pConn
	 * @param pRelease
	 * @return
	 * @throws ESqlDbException
	 */
	private static int getDokidFromParam(final String pSearchParam,final String pSQR,ISqlDbResource pConn, 
			boolean pRelease) throws ESqlDbException {
		try {
			// Shared by the public lookups. pSQR must have exactly two positional placeholders:
			// the text first and the meaning second.
			UdrRowConverter rowConv = TSqlDbFactory.createOneIntUdrRowConverter("dokid", "dokid");
			ArrayList lParams = TSqlDbFactory.createEmptyParamList();
			lParams.add(TSqlDbFactory.createParam(1,pSearchParam));
			// The meaning is always bound to 16, whatever value the caller put into the search
			// text.
			lParams.add(TSqlDbFactory.createParam(2, 16));
			UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(
					pConn, pSQR, lParams,rowConv, false);

			Integer ld_DokId = null;
			Integer ld_DokIdFalse = null;
			final String SKEST = "Select aktywny from Dok WHERE dokid = ?";
			// Walks the matches in the order pSQR returns them, which for the callers is
			// descending dokid. Each positive id costs one extra query on Dok to read its Aktywny
			// flag.
			while(it.next() && ld_DokId == null){
				int ld_Dokid =  it.getCurrentValue().getFieldIntegerValue("dokid");
				// Ids of zero or below are skipped without any status check.
				if(ld_Dokid > 0){
					// Sprawdzam status dokumentu
					UdrRowConverter rowConv2 = TSqlDbFactory.createOneIntUdrRowConverter("aktywny", "aktywny");
					ArrayList lParams2 = TSqlDbFactory.createEmptyParamList();
					lParams2.add(TSqlDbFactory.createParam(1, ld_Dokid));
					UdrStruct status = TSqlDbFactory.readStructOrNullWithRowConv(pConn, SKEST, lParams2, rowConv2 , false);
					// The first active document found ends the search, because the loop condition
					// tests ld_DokId.
					if((status != null) && (status.getFieldIntegerValue("aktywny")) == 1){
						ld_DokId = new Integer(ld_Dokid);
					}
					// Only the first inactive document is kept as a fallback; later inactive
					// matches do not replace it.
					if((status != null) && (status.getFieldIntegerValue("aktywny")) == 0){
						if(ld_DokIdFalse == null){
							ld_DokIdFalse = new Integer(ld_Dokid);
						}
					}
				}
			}
			it.close();
			// With no active match, the first inactive one is used. Rows whose Aktywny is neither
			// 0 nor 1, or whose Dok row is missing, are never chosen, and if nothing qualifies the
			// result is -1.
			if (ld_DokId == null){
				ld_DokId = ld_DokIdFalse;
			}
			return (ld_DokId == null) ? -1 : ld_DokId.intValue();
		} catch (UdrException e) {
			throw new ESqlDbException("Odczyt powiązania dokumentów POS z TekstDok", e);
		} finally {
			if(pRelease) pConn.release();
		}
	}
	   /**
	    * Zwraca Id dokumentu do podanego parametru.
	    * Parametr oryginalnie zapisany powinien zawierać czas.
	    * @param pNrKasy
	    * @param pZnaczenie
	    * @param pZmianaKasy
	    * @param pConn
	    * @param pRelease
	    * @return
	    * @throws ESqlDbException
	    * @throws UdrException
	    */
	public static int getDokidFromParamWithoutTime(String pNrKasy,	int pZnaczenie, int pZmianaKasy, ISqlDbResource pConn, boolean pRelease) throws ESqlDbException,UdrException{
	   // Dowolny czas w miejscu ostatniej części tekstu
	   final String SearchParam = pNrKasy+";"+pZnaczenie+";"+pZmianaKasy+";"+"%";
	   // No ORDER BY is given, so when several texts match the pattern, which dokid comes back
	   // depends on the database. The Aktywny flag is not consulted.
	   final String SQR = 
	   " Select dokid "+
	   " from TekstDok  "+
	   " WHERE  "+
	   "       tekst like ? "+
	   " 	and znaczenie=?  "
	    ;
	   ArrayList lParams = TSqlDbFactory.createEmptyParamList();
	   lParams.add(TSqlDbFactory.createParam(1,SearchParam));
	   // The pattern "K1;16;3;%" matches every stored time, and any further parts, after the shift
	   // number.
	   lParams.add(TSqlDbFactory.createParam(2, 16));
	   UdrStruct ret = TSqlDbFactory.readStructOrNullWithRowConv(pConn, SQR, lParams, new UdrRowConverter() {
	    @Override
	    public UdrColumnMap convertColumnMap(UdrColumnMap aMap) {
	     UdrColumnMap map = UdrFactory.createColumnMap();
	     map.put("dokid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
	     return map;
	    }

	    @Override
	    public Object[] convertRow(UdrColumnMap colsMap, Object[] pValues) throws UdrException {
	     Object[] ret = new Object[1];
	     int l_Id = TNumbersFactory.createNumber(pValues[colsMap.get("dokid").getColumnNumber()].toString()).asInt();
	     ret[0] = l_Id;
	     return ret;
	    }
	   }, pRelease);
	   

	   int ld_Dokid = -1;
	   if(ret != null){
	    ld_Dokid = ret.getFieldIntegerValue("dokid");
	   }
	   
	   return ld_Dokid;
	  }

	/**
	 * Usuwanie zapisów z TekstDok
	 * @param pConn
	 * @param pDokID
	 * @param pZnaczenie
	 * @param pRelease
	 * @throws ESqlDbException 
	 */
	public static void deleteTekstDok(ISqlDbResource pConn, int pDokID, int pZnaczenie,
			boolean pRelease) throws ESqlDbException {
		String SQL = "delete from TekstDok where DokId=? and Znaczenie=?";
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, pDokID));
		params.add(TSqlDbFactory.createParam(2, pZnaczenie));
		try {
			// pRelease is handed to write, so the connection is released there. The catch wraps
			// the error in a new ESqlDbException with the original as its cause.
			TSqlDbFactory.write(pConn, SQL, params, "", pRelease);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Usuwanie zapisów z TekstDok z zakresu <pZnaczenieOd,pZnaczenieDo>
	 * @param pConn
	 * @param pDokID
	 * @param pZnaczenieOd
	 * @param pZnaczenieDo
	 * @param pRelease
	 * @throws ESqlDbException 
	 */
	public static void deleteTekstDokZakres(ISqlDbResource pConn, int pDokID, int pZnaczenieOd,int pZnaczenieDo,
			boolean pRelease) throws ESqlDbException {
		// Both bounds are inclusive: Od 10 and Do 12 remove meanings 10, 11 and 12. When Od is
		// greater than Do no row matches and nothing is deleted.
		String SQL = "delete from TekstDok where DokId=:dDokId and Znaczenie>=:dZnaczenieOd and Znaczenie<=:dZnaczenieDo";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dDokId",pDokID));
		params.add(TSqlDbNamedFactory.createParam("dZnaczenieOd",pZnaczenieOd));
		params.add(TSqlDbNamedFactory.createParam("dZnaczenieDo",pZnaczenieDo));
		try {
			TSqlDbNamedFactory.write(pConn, SQL, params, "", pRelease);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	/**
	 * Usuwanie zapisów z TekstDok
	 * @param pConn
	 * @param pZnaczenie
	 * @param pTekst
	 * @param pRelease
	 * @throws ESqlDbException 
	 */
	public static void deleteTekstDokZnaczenieTekst(ISqlDbResource pConn, int pZnaczenie,String pTekst,boolean pRelease) throws ESqlDbException {
		String SQL = "delete from TekstDok where Znaczenie=:dZnaczenie AND Tekst LIKE :dTekst ";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dZnaczenie", pZnaczenie));
		// pTekst is used as a LIKE pattern across all documents, so % and _ inside it act as
		// wildcards. String.valueOf turns a null pTekst into the text "null".
		params.add(TSqlDbNamedFactory.createParam("dTekst", String.valueOf(pTekst)));
		try {
			TSqlDbNamedFactory.write(pConn, SQL, params, "", pRelease);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	/**
	 * pobieranie z tekstu w TekstDok(pKasaId,dDataTerazniejsza, 82);
	 * @param pKasaID
	 * @param pConn
	 * @return
	 * @throws ESqlDbException 
	 */

	public static String ostatnieZamowKuchenne(int pKasaID, ISqlDbResource pConn,boolean pRelease) throws ESqlDbException{
		IDateTime dzisiaj = TDateTimeFactory.createDateTime();
		try {
			// Rebuilds today's date from year, month and day only, so the comparison with D.Data
			// ignores the time of day.
			IDateTime ld_DataTerazniejsza = TDateTimeFactory.createDateTime(dzisiaj.getYear(), dzisiaj.getMonth(), dzisiaj.getDay());
			// The subquery takes the highest dokid among today's documents of types 0, 21 or 59
			// that are linked to register pKasaID in Dokkasa and have a meaning-82 text. The outer
			// query then returns that document's meaning-82 text.
			String SQL = "Select Tekst"+
			" from TekstDok"+
			" WHERE Znaczenie = :znaczenie0 and DokId = (Select MAX(D.dokid)"+
			" 	From Dok D"+
			" 	JOIN TekstDok TD ON (TD.DokId = D.DokId and TD.Znaczenie = :znaczenie)"+
			" 	JOIN Dokkasa DK ON (D.DokId = DK.DokId and DK.KasaId = :kasaid)"+
			" 	WHERE (D.TypDok = :typdok0 OR D.TypDok = :typdok1 OR D.TypDok = :typdok2) and D.Data = :data)";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("znaczenie0", 82));
			params.add(TSqlDbNamedFactory.createParam("znaczenie", 82));
			params.add(TSqlDbNamedFactory.createParam("typdok0", 0));
			params.add(TSqlDbNamedFactory.createParam("typdok1", 21));
			params.add(TSqlDbNamedFactory.createParam("typdok2", 59));
			params.add(TSqlDbNamedFactory.createParam("kasaid", pKasaID));
			params.add(TSqlDbNamedFactory.createParam("data", ld_DataTerazniejsza));
			UdrStruct ret = TSqlDbNamedFactory.readStructOrNullWithRowConv(pConn, SQL, params, null, false);
			
			// An empty string is returned when no such document exists today. Date and UDR errors
			// are rethrown as ESqlDbException.
			return (ret != null) ? ret.getFieldStringValue("tekst") : "";
		} catch (EInvalidDateTimeException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (pRelease) pConn.release();
		}
	}
	
	public static String createFormaPlatnosciTekstDok(String pKodFormy, String pFormatLiczb, 
			INumber pKursWaluty, INumber pUtarg, INumber pUtargWaluta,
			INumber pPozostalo, INumber pPozostaloWaluta, boolean pDefaultPayment, String pWaluta, String pWalutaKod,
			INumber pKwota, INumber pKwotaWaluta, String pNrKartyPlatniczej, String pIdentyfikatorPlatnosci){
		
		// Produces thirteen semicolon-separated parts in this order: form code, amount, amount in
		// currency, payment id, currency code, currency, default flag (1 or 0), change in
		// currency, change, rate, total in currency, total and card number. Numbers are formatted
		// with pFormatLiczb. A null string argument is written as "null", and a semicolon inside
		// any value would shift later fields when decoded.
		return String.format(
				"%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s",
				pKodFormy,
				pKwota.toStringFormatted(pFormatLiczb),
				pKwotaWaluta.toStringFormatted(pFormatLiczb),
				pIdentyfikatorPlatnosci,
				pWalutaKod,
				pWaluta,
				(pDefaultPayment) ? "1" : "0",
				pPozostaloWaluta.toStringFormatted(pFormatLiczb),
				pPozostalo.toStringFormatted(pFormatLiczb),
				pKursWaluty.toStringFormatted(pFormatLiczb),
				pUtargWaluta.toStringFormatted(pFormatLiczb),
				pUtarg.toStringFormatted(pFormatLiczb),
				pNrKartyPlatniczej
				);
	}
	
	public static UdrStruct decodeFormaPlatnosciStructFromTekstDok(String pTekstDok){
		
		TBasicUdrStruct ret = new TBasicUdrStruct();
		// split drops trailing empty parts. For example, a text whose thirteenth part is empty
		// yields twelve parts, and DESCRIPTION is then set to "".
		String[] parts = pTekstDok.split(";");
		if(parts != null){
			// At least twelve parts are needed past this point, because parts 0 to 11 are read by
			// position without a length check.
			if(parts.length == 0) return ret;
			int idx = 0;
			// Positions map one-to-one onto createFormaPlatnosciTekstDok's order. The fourth part
			// is stored under PAYMENT_ID, the fifth under CURRENCY_DODE, the sixth under
			// CURRENCY_ID, and the thirteenth under DESCRIPTION.
			ret.addStringValue(KOD_FORMY, parts[idx++]);
			ret.addStringValue(VALUE,parts[idx++]);
			ret.addStringValue(VALUE_IN_CURRENCY, parts[idx++]);
			ret.addStringValue(PAYMENT_ID, parts[idx++]);
			ret.addStringValue(CURRENCY_DODE, parts[idx++]);
			ret.addStringValue(CURRENCY_ID, parts[idx++]);
			ret.addStringValue(IS_DEFAULT, parts[idx++]);
			ret.addStringValue(CHANGE_IN_CURRENCY, parts[idx++]);
			ret.addStringValue(CHANGE, parts[idx++]);
			ret.addStringValue(CURRENCY_RATE, parts[idx++]);
			ret.addStringValue(TOTAL_IN_CURRENCY, parts[idx++]);
			ret.addStringValue(TOTAL, parts[idx++]);
			// DESCRIPTION is filled only when there are exactly thirteen parts, so a text with
			// more than thirteen parts also gets an empty DESCRIPTION.
			if(parts.length == 13) 
				ret.addStringValue(DESCRIPTION, parts[idx++]);
			else ret.addStringValue(DESCRIPTION,"");
		}
		return ret;
	}
	
	public static final int Komentaz = 17;
	public static final int Pow_Wyplata_Zwrot = 18;
	/**
	 * Equals the meaning 16 that the document-link lookups above bind as Znaczenie.
	 */
	public static final int ID_LINK = 16;
}
