/*
 * Reads and writes the Waluta currency table: listing, lookups of id, name, code and rate by code
 * or id, finding the default currency, and inserting or updating a currency. Znaczenie is a bit
 * set: bit 0 marks the default currency and bit 1 comes from IsPayoutAllowed. insertCurrency and
 * updateCurrency build it from boolean fields, while zapiszWalute stores it as given. Queries that
 * read whole rows use TWalutaUdrRowConverter to produce six typed fields. Methods that make
 * several calls or wrap a call pass false inward and release the resource in a finally block.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigInteger;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmWaluta {

	/**
	 * Named-parameter statements shared by insertCurrency, updateCurrency and zapiszWalute. All
	 * three must add parameters under these names, and the update also needs WalId.
	 */
	private static String insertCurrency ="INSERT INTO WALUTA (Kod,Nazwa,Kurs,Znaczenie,Aktywny)" +
													" VALUES(:code,:name,:rate,:meaning,:isactive)";
	private static String updateCurrency ="UPDATE WALUTA"+
													" SET Kod=:code,Nazwa=:name,Kurs=:rate,Znaczenie=:meaning,Aktywny=:isactive" +
													" WHERE WalId=:WalId ";

	/**
	 * Select * is narrowed by the converter, which looks up WalId, Kod, Nazwa, Kurs, Znaczenie and
	 * Aktywny by name in the result.
	 */
	public static UdrClosableIterator readWalutaAll(ISqlDbResource r, boolean freeResource) throws ESqlDbException {
		return TSqlDbFactory.readIteratorWithRowConv(r, "Select * from Waluta",TSqlDbFactory.createEmptyParamList(), new TWalutaUdrRowConverter(), freeResource);
	}

	/**
	 * Returns the id of the active EUR row as a decimal string, or an empty string when there is
	 * none. No row converter is given, so the field is looked up as walid.
	 */
	public static String readEUROid(ISqlDbResource r, boolean freeResource) throws ESqlDbException, UdrException {
		String ret = "";
		String sql ="Select Walid FROM Waluta WHERE kod='EUR' and Aktywny=1";
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		UdrStruct us = TSqlDbFactory.readStructOrNullWithRowConv(r, sql,params,null, freeResource);
		if (us!=null && us.hasField("walid")) {
			ret +=us.getFieldIntegerValue("walid");
		}
		return (ret);

	}

	/**
	 * Takes Kurs from an active EUR row and falls back to ZERO when none exists. The iterator is
	 * opened with false so the resource is released only here, in finally. Struct read errors are
	 * wrapped into ESqlDbException.
	 */
	public static INumber kursEuro(ISqlDbResource r, boolean freeResource) throws ESqlDbException {
		INumber nr = null;
		try {
			String sql ="Select * FROM Waluta WHERE kod='EUR' and Aktywny=1";
			UdrClosableIterator us = TSqlDbFactory.readIteratorWithRowConv(r, sql,TSqlDbFactory.createEmptyParamList(), new TWalutaUdrRowConverter(), false);
			// The nr==null check ends the loop after the first row that yields a number.
			while (nr==null && us.next()) {
    			nr = TNumbersFactory.createNumber(us.getCurrentValue().getFieldBigDecimalValue("Kurs"));
			}
			us.close();
        	return (nr!=null?nr:TNumbersFactory.ZERO);
		} catch (UdrException e) {
			throw new ESqlDbException("Waluta odczyt kursu euro",e);
		} finally {
	    	if (freeResource) {
	    		r.release();
	    	}
		}
	}

	/**
	 * Same lookup as readEUROid but for PLN, and the found row is read without a hasField check.
	 */
	public static String readPLNid(ISqlDbResource r, boolean freeResource) throws ESqlDbException, UdrException {
		String ret = "";
		String sql ="Select Walid FROM Waluta WHERE kod='PLN' and Aktywny=1";
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		UdrStruct us = TSqlDbFactory.readStructOrNullWithRowConv(r, sql,params,null, freeResource);
		if (us!=null) ret +=us.getFieldIntegerValue("walid");
		return (ret);
	}

	/**
	 * Positional parameter 1 fills the single ?. An inactive currency gives an empty string, just
	 * like a missing id.
	 */
	public static String readNazwaByid(int id,ISqlDbResource r, boolean freeResource) throws ESqlDbException, UdrException {
		String sql ="Select nazwa FROM Waluta WHERE walid=? and Aktywny=1";
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1,id));
		UdrStruct us = TSqlDbFactory.readStructOrNullWithRowConv(r, sql,params,null, freeResource);
		String ret = "";
		if (us!=null) ret +=us.getFieldStringValue("nazwa");
		return (ret);
	}

	/**
	 * Unlike readNazwaByid there is no Aktywny filter, so inactive currencies still return their
	 * code.
	 */
	public static String readKodByid(int id,ISqlDbResource r, boolean freeResource) throws ESqlDbException, UdrException {
		String sql ="Select Kod FROM Waluta WHERE walid=?";
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1,id));
		UdrStruct us = TSqlDbFactory.readStructOrNullWithRowConv(r, sql,params,null, freeResource);
		String ret = "";
		if (us!=null) ret = us.getFieldStringValue("kod");
		return (ret);
	}

	/**
	 * Returns an active currency by id in the six-field layout. An empty error template is passed,
	 * and the no-match case is left to readStructWithRowConv.
	 */
	public static UdrStruct readWalutaById(ISqlDbResource r,int id, boolean freeResource) throws ESqlDbException {
		String sql ="Select * FROM Waluta WHERE walid=? and Aktywny=1";
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1,id));
		TWalutaUdrRowConverter rowConv = new TWalutaUdrRowConverter();
		return  TSqlDbFactory.readStructWithRowConv(r, sql,params,rowConv, "", freeResource);
	}

	// Waluta domyslna to pierwsza aktywna waluta z ustawionym bitem 0 pola ZNACZENIE
	public static UdrStruct readWalutaDomyslna(ISqlDbResource r, boolean freeResource) throws Exception {
		UdrClosableIterator iterator = null;
		UdrStruct curr;
		try{
			iterator = TSqlDbFactory.readIteratorWithRowConv(r,"select * from waluta where aktywny=1 order by walid",TSqlDbFactory.createEmptyParamList(), new TWalutaUdrRowConverter(), freeResource);

			// Rows come ordered by walid, so the first match is the lowest id. Example: Znaczenie
			// 3 has bit 0 set and qualifies, while 2 does not. If no row qualifies, an Exception
			// is thrown instead of returning null, and the iterator is closed in finally on both
			// paths.
			while (iterator.next()){

				curr = iterator.getCurrentValue();
				// The integer is turned into a BigInteger only to call testBit(0), so any odd
				// Znaczenie marks the default.
				if ((new Boolean(new java.math.BigInteger(curr.getFieldIntegerValue("ZNACZENIE").toString()).testBit(0)?true : false)).booleanValue())
					return curr; 

			}
			throw new Exception("Waluta domy\u015blna nie zosta\u0142a znaleziona");
		}finally{
			if (iterator != null)
				iterator.close();
		}
	}

	/**
	 * Builds Znaczenie from two flags, starting at zero: IsDefaultCurrency sets bit 0 and
	 * IsPayoutAllowed sets bit 1. So default only gives 1, payout only gives 2, and both give 3.
	 * isActive becomes 1 or 0. The input fields use other names (code, name, Rate) than the
	 * converter's output. Returns what the write returns, with errorMessageTemplate passed along.
	 */
	public static int insertCurrency(UdrStruct c,ISqlDbResource r, String errorMessageTemplate, boolean freeResource) throws UdrException, ESqlDbException {
		try {
			java.math.BigInteger meaning = new java.math.BigInteger("0");

			if (c.getFieldBooleanValue("IsDefaultCurrency").booleanValue())
				meaning = meaning.setBit(0);
			else meaning= meaning.clearBit(0);

			if (c.getFieldBooleanValue("IsPayoutAllowed").booleanValue())
				meaning = meaning.setBit(1);
			else meaning = meaning.clearBit(1);


			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("code",c.getFieldStringValue("code")));
			params.add(TSqlDbNamedFactory.createParam("name",c.getFieldStringValue("name")));
			params.add(TSqlDbNamedFactory.createParam("rate",c.getFieldBigDecimalValue("Rate")));
			params.add(TSqlDbNamedFactory.createParam("meaning",meaning.intValue()));
			params.add(TSqlDbNamedFactory.createParam("isactive",c.getFieldBooleanValue("isActive").booleanValue()?1:0));

			return TSqlDbNamedFactory.write(r, insertCurrency, params, errorMessageTemplate, false);

		} finally {
			if (freeResource) {
				r.release();
			}
		}

	}

	/**
	 * Same mapping as insertCurrency, plus WalId from the struct to pick the row; the write gets
	 * an empty error template.
	 */
	public static int updateCurrency(UdrStruct c,ISqlDbResource r, boolean freeResource) throws UdrException, ESqlDbException {
		try{
			java.math.BigInteger meaning = new java.math.BigInteger("0");

			if (c.getFieldBooleanValue("IsDefaultCurrency").booleanValue())
				meaning = meaning.setBit(0);
			else meaning= meaning.clearBit(0);

			if (c.getFieldBooleanValue("IsPayoutAllowed").booleanValue())
				meaning = meaning.setBit(1);
			else meaning = meaning.clearBit(1);

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("code",c.getFieldStringValue("code")));
			params.add(TSqlDbNamedFactory.createParam("name",c.getFieldStringValue("name")));
			params.add(TSqlDbNamedFactory.createParam("rate",c.getFieldBigDecimalValue("Rate")));
			params.add(TSqlDbNamedFactory.createParam("meaning",meaning.intValue()));
			params.add(TSqlDbNamedFactory.createParam("isactive",c.getFieldBooleanValue("isActive").booleanValue()?1:0));
			params.add(TSqlDbNamedFactory.createParam("WalId",c.getFieldIntegerValue("WalId")));

			return TSqlDbNamedFactory.write(r, updateCurrency, params, "", false);

		}finally{
			if (freeResource) {
				r.release();
			}
		}
	}

	/**
	 * Returns null when no row has the code. Inactive rows count too, since there is no Aktywny
	 * filter. A one-field integer converter reads walid.
	 */
	public static Integer readWalutaByKod(String kod,ISqlDbResource r, boolean freeResource) throws ESqlDbException, UdrException {
		try {
			String sql ="Select walid FROM Waluta WHERE Kod=:Kod";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("Kod",kod));
			UdrStruct us = TSqlDbNamedFactory.readStructOrNullWithRowConv(r, sql, params,TSqlDbNamedFactory.createOneIntUdrRowConverter("walid"), false);
			if(us==null)return null;
			return us.getFieldIntegerValue("walid");			
		} finally {
			if (freeResource) {
				r.release();
			}
		}
	}

	/**
	 * Upserts keyed by Kod: an existing row with that code is updated through its WalId, otherwise
	 * a new row is inserted. The fields use the names TWalutaUdrRowConverter produces, and
	 * Znaczenie and Aktywny are stored as given rather than rebuilt from flags.
	 */
	public static void zapiszWalute(UdrStruct w,ISqlDbResource r, boolean freeResource) throws ESqlDbException  {
		try {
			Integer walId = null;
			// The lookup passes false so the resource stays open for the write.
			walId = readWalutaByKod(w.getFieldStringValue("Kod"),r, false);

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("code",w.getFieldStringValue("Kod")));
			params.add(TSqlDbNamedFactory.createParam("name",w.getFieldStringValue("Nazwa")));
			params.add(TSqlDbNamedFactory.createParam("rate",w.getFieldBigDecimalValue("Kurs")));
			params.add(TSqlDbNamedFactory.createParam("meaning",w.getFieldIntegerValue("Znaczenie")));
			params.add(TSqlDbNamedFactory.createParam("isactive",w.getFieldIntegerValue("Aktywny")));

			if (walId==null){
				TSqlDbNamedFactory.write(r, insertCurrency, params, "", false);
			}else{
			 	// WalId is added only for the update, since only that statement names it.
			 	params.add(TSqlDbNamedFactory.createParam("WalId",walId));
				TSqlDbNamedFactory.write(r, updateCurrency, params, "", false);
			}
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(),e);
		} finally {
			if (freeResource) {
				r.release();
			}
		}

	}

	/**
	 * Maps a Waluta row to six fields in a fixed order: Walid, Znaczenie and Aktywny as INTEGER,
	 * Kod and Nazwa as STRING, and Kurs as BIGDECIMAL.
	 */
	private static class TWalutaUdrRowConverter implements UdrRowConverter {

		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap udrColumnMap) {

			UdrRowConverter.UdrColumnMap cm = UdrFactory.createColumnMap();

			cm.put("Walid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
					cm.put("Kod", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
					cm.put("Nazwa", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
					cm.put("Kurs", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
					cm.put("Znaczenie", new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
					cm.put("Aktywny", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
					return cm;
		}

		public Object[] convertRow(UdrRowConverter.UdrColumnMap originalColumnMap, Object[] r)
		throws UdrException {
			Object[] v = new Object[6];
			// Only the id goes through getKeyIdAsInt. The other five values are copied from their
			// source columns unchanged, so they keep the types the query returned.
			v[0] = UdrFactory.getKeyIdAsInt(r[originalColumnMap.get("WalId").getColumnNumber()]);
					v[1] = r[originalColumnMap.get("Kod").getColumnNumber()];
					v[2] = r[originalColumnMap.get("Nazwa").getColumnNumber()];
					v[3] = r[originalColumnMap.get("Kurs").getColumnNumber()];
					v[4] = r[originalColumnMap.get("Znaczenie").getColumnNumber()];
					v[5] = r[originalColumnMap.get("Aktywny").getColumnNumber()];

					return v;
		}
	}

}
