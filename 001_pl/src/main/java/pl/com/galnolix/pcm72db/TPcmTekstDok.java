/*
 * Reads and writes rows of the TekstDok table, where each row attaches a text to a document id
 * under a numeric meaning code. Static helpers do plain reads, inserts, delete-then-insert
 * replaces, updates and deletes. Other lookups find a document id from composed key texts stored
 * under meaning ID_LINK, and one variant also checks Dok.aktywny. Each method takes an
 * ISqlDbResource and a releaseResource flag: inner calls pass false so several statements can
 * share the resource, and the outer method releases it at the end. Two helpers build and parse the
 * semicolon-separated payment-form text.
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
	public final static int Kupon_Rabatowy = 25;
	public final static int Numer_Systemowy_Dla_Bazy_Lokalnej = -1;	
	public final static int Komentaz = 17;
	public final static int Pow_Wyplata_Zwrot = 18;	
	/**
	 * Meaning code under which the link keys used by the time, system-number and mac lookups below
	 * are stored and searched.
	 */
	public final static int ID_LINK = 16;
	
	private static String selectTekstDok() {
		return "select tekst,dokid,znaczenie From tekstdok WHERE dokid=? and znaczenie=?";
	}

	private static String selectAllTekstDok() {
		return "select tekst,dokid,znaczenie From tekstdok WHERE dokid=? ";
	}
	
	/**
	 * Binds dokId and meaning to the two placeholders and returns the converted row as a struct
	 * with dokid, znaczenie and tekst, or null when nothing matches; releaseResource goes straight
	 * to the read because it is the only statement.
	 */
	public static UdrStruct readTextDok(int dokId, int meaning, 
			ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, dokId));
		params.add(TSqlDbFactory.createParam(2, meaning));		
		return TSqlDbFactory.readStructOrNullWithRowConv(resource,
				selectTekstDok(), params, new TTextDokRecordUdrRowConverter(), releaseResource);
	}
	
	/**
	 * The iterator is opened with release off; the resource is released at the end when
	 * releaseResource is true.
	 */
	public static UdrTable readAllTextDok(int dokId,
			ISqlDbResource resource, boolean releaseResource) throws ESqlDbException, UdrException {
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, dokId));
		TBaseUdrTable res = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		UdrClosableIterator it = null;
		try {
			it = TSqlDbFactory.readIteratorWithRowConv(resource,
					selectAllTekstDok(), params, new TTextDokRecordUdrRowConverter(), false);
			// Each converted row is appended as a struct element; when no rows match, an empty
			// table is returned.
			while (it.next())
				res.addElement(it.getCurrentValue());
		} finally {
			if (it != null)
				it.close();
			if (releaseResource)
				resource.release();
		}
		return res;
	}

	
	/**
	 * Metoda zwraca id dokumentu, którego tekst o podanym znaczeniu zaczyna się od nrDok, albo -1
	 */
	public static int getIdByNrDok(String nrDok, int meaning,
			ISqlDbResource resource, boolean releaseResource) throws ESqlDbException, UdrException {
		try {
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("typ", meaning));		
			params.add(TSqlDbNamedFactory.createParam("tekst", nrDok + "%"));
			// The trailing % makes this a prefix match, so nrDok "FV/1" also matches texts such as
			// "FV/12"; a null result, or a struct without a DokId field, gives -1.
			UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
					"select dokId from TekstDok where Znaczenie=:typ and tekst like :tekst ",
					params, null, false);
			if (res == null || !res.hasField("DokId"))
				return -1;
			else 
				return res.getFieldIntegerValue("DokId");
		} finally {
			if (releaseResource)
				if (resource != null)
					resource.release();
		}
	}	

	public static int writeTekstDok(UdrStruct str, ISqlDbResource resource, String keyGeneratorName, boolean releaseResource) throws UdrException, ESqlDbException {
		// A missing dokid or znaczenie leaves that value null, which skips the insert and returns
		// 0; a missing tekst is stored as an empty string.
		Integer idDok = null;
		if (str.hasField("dokid"))
			idDok = str.getFieldIntegerValue("dokid");
		Integer znaczenie = null;
		if (str.hasField("znaczenie"))
			znaczenie = str.getFieldIntegerValue("znaczenie");
		String tekst = "";
		if (str.hasField("tekst"))
			tekst = str.getFieldStringValue("tekst");

		if ((znaczenie != null) && (idDok != null)) {
			String sql = 	"\n Insert Into TekstDok(dokid,znaczenie,tekst) Values(?,?,?) \n";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			params.add(TSqlDbFactory.createParam(1, idDok));
			params.add(TSqlDbFactory.createParam(2, znaczenie));
			params.add(TSqlDbFactory.createParam(3, tekst));
			// keyGeneratorName and releaseResource are handed straight to write, so here any
			// release happens inside write rather than in a finally block.
			return TSqlDbFactory.write(resource, sql, params, keyGeneratorName, releaseResource);
		}
		return 0;
	}	
	
	public static int writeTekstDok(int idDok, int znaczenie, String tekst, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
		try {
			String sql = 	"\n Insert Into TekstDok(dokid,znaczenie,tekst) Values(?,?,?) \n";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			params.add(TSqlDbFactory.createParam(1, idDok));
			params.add(TSqlDbFactory.createParam(2, znaczenie));
			params.add(TSqlDbFactory.createParam(3, tekst));
			// write is told not to release, so the finally block releases exactly once, even when
			// the insert throws.
			return TSqlDbFactory.write(resource, sql, params, "", false);
		} finally {
			if (releaseResource)
				resource.release();
		}
	}		
	
	public static int save(int idDok, int znaczenie, String tekst, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
		try {
			// Deleting every row with the same dokid and znaczenie first makes this a replace,
			// leaving one row with the new text under that pair; false keeps the resource open for
			// the insert.
			deleteTekstDok(resource, idDok, znaczenie, false);
			
			String sql = 	"\n Insert Into TekstDok(dokid,znaczenie,tekst) Values(?,?,?) \n";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			params.add(TSqlDbFactory.createParam(1, idDok));
			params.add(TSqlDbFactory.createParam(2, znaczenie));
			params.add(TSqlDbFactory.createParam(3, tekst));
			return TSqlDbFactory.write(resource, sql, params, "", false);
		} finally {
			if (releaseResource)
				resource.release();
		}
	}		
	
	public static int updateTekstDok(int idDok, int znaczenie, String tekst, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
		try {
			String sql = 	"\n update TekstDok set Tekst = ? where DokId = ? and Znaczenie = ? \n";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			// Parameters follow the placeholder order, tekst first and then the DokId and
			// Znaczenie keys; only rows matching both keys change, and nothing is inserted when
			// none exist.
			params.add(TSqlDbFactory.createParam(1, tekst));
			params.add(TSqlDbFactory.createParam(2, idDok));
			params.add(TSqlDbFactory.createParam(3, znaczenie));
			return TSqlDbFactory.write(resource, sql, params, "", false);
		} finally {
			if (releaseResource)
				resource.release();
		}
	}
	

	/**
	 * Metoda zwraca nrzamówienia na podstawie czasu (uniksowego) zamówienia i numeru systemowego stanowiska 
	 */
	public static String getNrDokFromTimeAndSystemNumber(IDateTime time, int systemNumber, 
			ISqlDbResource resource, boolean releaseResource) throws ESqlDbException, UdrException {
		// ID_LINK is concatenated into the SQL as a literal, so only the key text is bound.
		String sql = "Select dokid from TekstDok WHERE tekst = ? and znaczenie=" + ID_LINK + " ";
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		// The key is the millisecond value followed by the system number, e.g. time 1500 and
		// systemNumber 3 give "1500;3", and it must equal the stored text exactly.
		params.add(TSqlDbFactory.createParam(1, time.getTime().getTime() + ";" + systemNumber));
		try {
		UdrStruct result = TSqlDbFactory.readStructOrNullWithRowConv(resource, sql, params, 
				new UdrRowConverter() {
				@Override
				public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
					// The converter exposes the first result column as integer field dokid,
					// parsing the raw value through its string form.
					UdrColumnMap res = UdrFactory.createColumnMap();
					res.put("dokid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
					return res;
				}
				
				@Override
				public Object[] convertRow(UdrColumnMap columnMap, Object[] row)
						throws UdrException {
					return new Object[] {
						TNumbersFactory.createNumber(row[columnMap.get("dokid").getColumnNumber()].toString()).asInt()
					};
				}
		}, false);	 
		String nrDok = "";

		if (result != null) {
			// Both reads keep the resource; it is released once at the end when releaseResource is
			// true.
			UdrStruct dokRecord = TPcmDok.readDokRecordByDokId(result.getFieldIntegerValue("dokid"), resource, false);
			// nrdok is read from the Dok record; when no link row exists the method returns an
			// empty string.
			nrDok= dokRecord.getFieldStringValue("nrdok");	
		}
		return nrDok;
		} finally {
			if (releaseResource)
				resource.release();
		}
	}
	
	/**
	 * Metoda zwraca dokid na podstawie czasu (uniksowego) zamówienia i numeru systemowego stanowiska 
	 */
	public static int getDokidFromTimeAndSystemNumber(IDateTime time, int systemNumber, 
			ISqlDbResource resource, boolean releaseResource) throws ESqlDbException, UdrException {
		String sql = "Select dokid from TekstDok WHERE tekst = ? and znaczenie=" + ID_LINK + " ";
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, time.getTime().getTime() + ";" + systemNumber));
		UdrStruct result = TSqlDbFactory.readStructOrNullWithRowConv(resource, sql, params, 
				new UdrRowConverter() {
				@Override
				public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
					UdrColumnMap res = UdrFactory.createColumnMap();
					res.put("dokid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
					return res;
				}
				
				@Override
				public Object[] convertRow(UdrColumnMap columnMap, Object[] row)
						throws UdrException {
					return new Object[] {
						TNumbersFactory.createNumber(row[columnMap.get("dokid").getColumnNumber()].toString()).asInt()
					};
				}
		}, releaseResource);	 
		int DokId = -1;

		if (result != null) {
			DokId= result.getFieldIntegerValue("dokid");	
		}
		return DokId;
	}
	
	/**
	 * Metoda zwraca nr dokumentu na podstawie czasu (uniksowego) zamówienia i numeru zamówienia dla nrzstan
	 */
	public static String getNrDokFromParam(String mac, int NrZStan, IDateTime time, int systemNumber, 
			ISqlDbResource resource, boolean releaseResource) throws ESqlDbException, UdrException {
		String sql = "Select dokid from TekstDok WHERE tekst = ? and znaczenie=? ";
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		// This key orders its parts as mac, NrZStan, systemNumber, then milliseconds, e.g.
		// "AA;5;3;1500", unlike the time-first key of the two methods above.
		params.add(TSqlDbFactory.createParam(1, mac + ";" + NrZStan + ";" + systemNumber + ";" + time.getTime().getTime()));
		params.add(TSqlDbFactory.createParam(2, ID_LINK));
		try {
		UdrStruct result = TSqlDbFactory.readStructOrNullWithRowConv(resource, sql, params, 
				new UdrRowConverter() {
				@Override
				public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
					UdrColumnMap res = UdrFactory.createColumnMap();
					res.put("dokid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
					return res;
				}
				
				@Override
				public Object[] convertRow(UdrColumnMap columnMap, Object[] row)
						throws UdrException {
					return new Object[] {
						TNumbersFactory.createNumber(row[columnMap.get("dokid").getColumnNumber()].toString()).asInt()
					};
				}
		}, false);	 
		String nrDok = "";

		if (result != null) {
			UdrStruct dokRecord = TPcmDok.readDokRecordByDokId(result.getFieldIntegerValue("dokid"), resource, false);
			nrDok= dokRecord.getFieldStringValue("nrdok");	
		}
		return nrDok;
		} finally {
			if (releaseResource)
				resource.release();
		}
	}	

	public static int getDokidFromParam(String mac, int NrZStan, IDateTime time, int systemNumber, 
			ISqlDbResource resource, boolean releaseResource) throws ESqlDbException, UdrException {
		// Builds the same four-part exact key as getNrDokFromParam, and the private overload then
		// picks the newest active document, because rows come in descending dokid order.
		return getDokidFromParam(mac + ";" + NrZStan + ";" + systemNumber + ";" + time.getTime().getTime(),
				"Select dokid from TekstDok WHERE tekst = ? and znaczenie=? order by dokid desc",
				resource, releaseResource);
	}
	
	public static int getDokidFromParamWeakTime(String mac, int NrZStan, IDateTime time, int systemNumber, 
			ISqlDbResource resource, boolean releaseResource) throws ESqlDbException, UdrException {
		String macNrZStanSystemNumber = mac + ";" + NrZStan + ";" + systemNumber + ";";
		String sTime = String.valueOf(time.getTime().getTime());
		// Only the first three digits of the millisecond value are kept, followed by %, e.g.
		// 1234567890123 gives "AA;5;3;123%", so any stored time with that leading prefix matches;
		// a value of two digits or fewer adds nothing, leaving a plain match on "AA;5;3;".
		if (sTime.length() > 2)
			macNrZStanSystemNumber = macNrZStanSystemNumber + sTime.substring(0, 3) + '%';
		return getDokidFromParam(macNrZStanSystemNumber,
				"Select dokid from TekstDok WHERE tekst like ? and znaczenie = ? order by dokid desc",
				resource, releaseResource);
	}	
	
	private static int getDokidFromParam(String macNrZStanSystemNumber, String sql,
			ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
		try {
			// Each converter turns a single integer column into a field with the given name.
			UdrRowConverter udrRowConverter = TSqlDbFactory.createOneIntUdrRowConverter("dokid", "dokid");
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			params.add(TSqlDbFactory.createParam(1, macNrZStanSystemNumber));
			params.add(TSqlDbFactory.createParam(2, ID_LINK));
			// The iterator is opened without release so the per-row Dok reads below can reuse the
			// same resource.
			UdrClosableIterator iter = TSqlDbFactory.readIteratorWithRowConv(resource, sql, params,
					udrRowConverter, false);
			Integer DocId = null;							
			String sqlAktywny = "Select aktywny from Dok WHERE dokid = ?";
			// pierwszy znaleziony dokument, który jest aktywny
			while (iter.next() && DocId == null) {
				int foundDokId = iter.getCurrentValue().getFieldIntegerValue("dokid");
				if (foundDokId > 0) {
					UdrRowConverter converter = TSqlDbFactory.createOneIntUdrRowConverter("aktywny", "aktywny");
					ArrayList paramList = TSqlDbFactory.createEmptyParamList();
					paramList.add(TSqlDbFactory.createParam(1, foundDokId));
					UdrStruct aktywnyStruct = TSqlDbFactory.readStructOrNullWithRowConv(resource, sqlAktywny,
							paramList, converter, false);
					// A missing Dok row, or any aktywny value other than 1, rejects the candidate
					// and the loop moves on to the next row.
					if ((aktywnyStruct != null)&&(aktywnyStruct.getFieldIntegerValue("aktywny") == 1) ) {
						DocId = new Integer(foundDokId);					
					}
				}
			};
			iter.close();
			// -1 means no linked document was active.
			return (DocId==null)?-1:DocId.intValue();
		} catch (UdrException e) {
			// A UdrException from reading fields is rewrapped so callers see only ESqlDbException.
			throw new ESqlDbException("Odczyt powiązania dokumentów POS z TekstDok", e);
		} finally {
			if (releaseResource)
				resource.release();
		}
	}
	
	/**
	 * Metoda zwraca dokid na podstawie numeru zamówienia dla nrzstan, bez czasu zamówienia
	 */
	public static int getDokidFromParamWithoutTime(String mac, int NrZStan, int systemNumber, 
			ISqlDbResource resource, boolean releaseResource) throws ESqlDbException, UdrException {
		String sql = "Select dokid from TekstDok WHERE tekst like ? and znaczenie=? ";
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		// The trailing % accepts any time part after the mac, NrZStan and systemNumber prefix; the
		// query has no ordering or active check, so the result is whichever row the read returns,
		// or -1 when there is none.
		params.add(TSqlDbFactory.createParam(1, mac + ";" + NrZStan + ";" + systemNumber + ";" + "%"));
		params.add(TSqlDbFactory.createParam(2, ID_LINK));
		UdrStruct result = TSqlDbFactory.readStructOrNullWithRowConv(resource, sql, params, 
				new UdrRowConverter() {
				@Override
				public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
					UdrColumnMap res = UdrFactory.createColumnMap();
					res.put("dokid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
					return res;
				}
				
				@Override
				public Object[] convertRow(UdrColumnMap columnMap, Object[] row)
						throws UdrException {
					return new Object[] {
						TNumbersFactory.createNumber(row[columnMap.get("dokid").getColumnNumber()].toString()).asInt()
					};
				}
		}, releaseResource);	 
		int nrDok = -1;

		if (result != null) {
			nrDok = result.getFieldIntegerValue("dokid");	
		}
		return nrDok;
	}
	
	public static void deleteTekstDok(ISqlDbResource resource, int idDok, int znaczenie, boolean releaseResource) throws ESqlDbException {
		String sql = "delete from TekstDok where DokId=? and Znaczenie=?";
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, idDok));
		params.add(TSqlDbFactory.createParam(2, znaczenie));
		try {
			// releaseResource goes straight to write; the catch rewraps the exception with the
			// same message.
			TSqlDbFactory.write(resource, sql, params, "", releaseResource);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} 
	}
	
	public static String ostatnieZamowKuchenne(int kasaId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
		IDateTime currentDate = TDateTimeFactory.createDateTime();
		try {
			// Built from year, month and day only, so the time of day is dropped before D.Data is
			// compared with today.
			IDateTime today = TDateTimeFactory.createDateTime(currentDate.getYear(), 
					currentDate.getMonth(), currentDate.getDay());
			
			// The subquery takes the highest dokid among this cash desk's documents dated today
			// that have one of the three TypDok values and also carry a text of meaning 82; the
			// outer query then reads that document's text under the same meaning.
			String sql = "Select Tekst from TekstDok WHERE Znaczenie = :znaczenie0 and DokId = (" +
					"Select MAX(D.dokid) From Dok D " +
					"JOIN TekstDok TD ON (TD.DokId = D.DokId and TD.Znaczenie = :znaczenie) " +
					"JOIN Dokkasa DK ON (D.DokId = DK.DokId and DK.KasaId = :kasaid) " +
					"WHERE (D.TypDok = :typdok0 OR D.TypDok = :typdok1 OR D.TypDok = :typdok2) and D.Data = :data)"; 
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("znaczenie0", 82));
			params.add(TSqlDbNamedFactory.createParam("znaczenie", 82));
			params.add(TSqlDbNamedFactory.createParam("typdok0", 0));
			params.add(TSqlDbNamedFactory.createParam("typdok1", 21));
			params.add(TSqlDbNamedFactory.createParam("typdok2", 59));
			params.add(TSqlDbNamedFactory.createParam("kasaid", kasaId));
			params.add(TSqlDbNamedFactory.createParam("data", today));
			UdrStruct wynik = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, 
					null, false);
			// An empty string means no document qualified.
			return wynik != null ? wynik.getFieldStringValue("tekst") : "";
		} catch (EInvalidDateTimeException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		finally {
			if (releaseResource)
				resource.release();
		}
	}

	public static String createFormaPlatnosciTekstDok(String kodFormy, String format,
			INumber currencyRate, INumber sumValue, INumber formValueInCurrency, INumber change,
			INumber changeInCurrency, boolean isDefault, String currencyId,
			String dodeCurrency, INumber value, INumber valueInCurrency,
			String description, String paymentId) {
		// Joins thirteen fields with semicolons in the fixed order that
		// decodeFormaPlatnosciStructFromTekstDok reads back. Numbers use the given format,
		// isDefault becomes "1" or "0", and formValueInCurrency and sumValue fill the
		// TotalInCurrency and Total slots. A field that itself contains a semicolon shifts every
		// later field on decode.
		return String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s",
				kodFormy,
				value.toStringFormatted(format),
				valueInCurrency.toStringFormatted(format),
				paymentId,
				dodeCurrency,
				currencyId,
				isDefault ? "1" : "0",
				changeInCurrency.toStringFormatted(format),
				change.toStringFormatted(format),
				currencyRate.toStringFormatted(format),
				formValueInCurrency.toStringFormatted(format),
				sumValue.toStringFormatted(format),
				description);
	}

	public static UdrStruct decodeFormaPlatnosciStructFromTekstDok(String string) {
		TBasicUdrStruct ret = new TBasicUdrStruct();
		// String.split drops trailing empty strings, so an empty description yields 12 parts and
		// the else branch stores an empty string. A description containing semicolons gives more
		// than 13 parts and also stores an empty one. Fewer than 12 parts make the indexed reads
		// throw ArrayIndexOutOfBoundsException.
		String[] args = string.split(";");
		if (args != null && args.length != 0) {
			int idx = 0;
			ret.addStringValue(KOD_FORMY, args[idx++]);
			ret.addStringValue(VALUE, args[idx++]);
			ret.addStringValue(VALUE_IN_CURRENCY, args[idx++]);
			ret.addStringValue(PAYMENT_ID, args[idx++]);
			ret.addStringValue(CURRENCY_DODE, args[idx++]);
			ret.addStringValue(CURRENCY_ID, args[idx++]);
			ret.addStringValue(IS_DEFAULT, args[idx++]);
			ret.addStringValue(CHANGE_IN_CURRENCY, args[idx++]);
			ret.addStringValue(CHANGE, args[idx++]);
			ret.addStringValue(CURRENCY_RATE, args[idx++]);
			ret.addStringValue(TOTAL_IN_CURRENCY, args[idx++]);
			ret.addStringValue(TOTAL, args[idx++]);
			if (args.length == 13) {
				ret.addStringValue(DESCRIPTION, args[idx++]);
			} else
				ret.addStringValue(DESCRIPTION, "");
		}
		return ret;
	}
	
	/**
	 * Declares output positions dokid 0, znaczenie 1 and tekst 2, and fills the row array in that
	 * order; each value is read through the column number that the passed map gives for its name.
	 */
	private static class TTextDokRecordUdrRowConverter implements UdrRowConverter {
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("dokid", 0, UdrStruct.FieldType.INTEGER);
			result.put("znaczenie", 1, UdrStruct.FieldType.INTEGER);
			result.put("tekst", 2, UdrStruct.FieldType.STRING);
			return result;
		}
	
		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] row)
				throws UdrException {
			Object[] result = new Object[3];
			result[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get("dokid").getColumnNumber()]);
			result[1] = UdrFactory.getKeyIdAsInt(row[columnMap.get("znaczenie").getColumnNumber()]);
			Object znacznik = row[columnMap.get("tekst").getColumnNumber()];
			// A null tekst becomes an empty string, so rows from this converter never carry null
			// text.
			result[2] = znacznik != null ? znacznik.toString() : "";
			return result;
		}
	}
	
	public enum TekstDokFormyPlatnosciKod {
		GOTOWKA,
		KARTA_KREDYTOWA,
		KARTA_PLATNICZA,
		CZEK,
		BON,
		PRZELEW,
		INNA;

		/**
		 * Codes compare case-insensitively; "04" and "05" both give BON, any unrecognised code
		 * falls back to GOTOWKA, and a null kod throws NullPointerException.
		 */
		public static TekstDokFormyPlatnosciKod getKodFromString(String kod) {
			if (kod.equalsIgnoreCase("00"))
				return GOTOWKA;
			else if (kod.equalsIgnoreCase("01"))
				return KARTA_KREDYTOWA;
			else if (kod.equalsIgnoreCase("02"))
				return KARTA_PLATNICZA;
			else if (kod.equalsIgnoreCase("03"))
				return CZEK;
			else if (kod.equalsIgnoreCase("04"))
				return BON;
			else if (kod.equalsIgnoreCase("05"))
				return BON;
			else if (kod.equalsIgnoreCase("06"))
				return INNA;
			else
				return GOTOWKA;
		}
	}
}
