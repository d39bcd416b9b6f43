package pl.com.galnolix.pcm72db;
import java.util.ArrayList;
import java.util.List;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmTowar {

	/**
	 * Collapses a Towar row to a single INTEGER column, ObslugaPartii, at index 0.
	 */
	private static class TowarObslugPartiiUdrConverter implements UdrRowConverter {

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap factory) {
			UdrColumnMap newMap = UdrFactory.createColumnMap();
			newMap.put("ObslugaPartii", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			return newMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] values) throws UdrException {
			Object[] c = new Object[1];
			// Defaults to 0 when the column is missing or null, so callers never see null for this
			// field.
			c[0] = 0;
			if (columnMap.containsKey("ObslugaPartii") && values[columnMap.get("ObslugaPartii").getColumnNumber()] != null)
				c[0] = (Integer) values[columnMap.get("ObslugaPartii").getColumnNumber()];
			return c;
		}

	}
	
	public static void deleteDostawcaForTowar(int towId, ISqlDbResource connectionResource, boolean revokeAfter) 
			throws UdrException, ESqlDbException {
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
		whereClauseParams.add(TSqlDbNamedFactory.createParam("TowId", towId));		
		TSqlDbNamedFactory.write(
				connectionResource, 
				deleteDostawca(), 
				whereClauseParams, 
				"", 
				revokeAfter);
	}
	
	/**
	 * Returns ZERO when the product is not found or CenaEw is null. A read failure on the field is
	 * only printed and also gives ZERO.
	 */
	public static INumber czytajCeneZakupu(Integer towId, ISqlDbResource connectionResource, boolean revokeAfter) 
			throws ESqlDbException {
		
		String sql = "SELECT CenaEw FROM Towar WHERE TowId=:TowId";
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
		whereClauseParams.add(TSqlDbNamedFactory.createParam("TowId", towId));
		
		try {
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(
					connectionResource, sql, whereClauseParams, null, revokeAfter);
			
			INumber icenaZakupu = TNumbersFactory.ZERO;
			try {
				if (udr != null && udr.hasField("CenaEw") && udr.getFieldBigDecimalValue("CenaEw") != null) 
					icenaZakupu = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("CenaEw"));
					
			} catch (UdrException e) {
				e.printStackTrace();
			}							
			
			return icenaZakupu;
			
		} finally {
			// The read above is told to release the connection too, so with revokeAfter the
			// resource may be released twice.
			if (revokeAfter)
				connectionResource.release();
		}
	}
	
	/*
	 * Czy dla towaru z ProfilPartii dla danego okresu jest włączona opcja partie w okresie otwartym
	 */
	public static boolean czyProfilPartiiTowaruWOkresieOtwartym(Integer towId, ISqlDbResource connectionResource,
			boolean revokeAfter) throws ESqlDbException {
		
		String sql = "SELECT ObslugaPartii FROM Towar WHERE TowId=:TowId";
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
		whereClauseParams.add(TSqlDbNamedFactory.createParam("TowId", towId));
		
		// Uses the converter below, so a row with a null or absent ObslugaPartii arrives as 0,
		// which maps to profile "A00". The connection is not released here because the profile
		// read below still needs it; release happens in the finally block.
		UdrStruct udr = TSqlDbNamedFactory
				.readStructOrNullWithRowConv(connectionResource, sql, whereClauseParams, new TowarObslugPartiiUdrConverter(), false);
		
		Integer profilPartiiDlaTowaru = null;
		try {
			if (udr != null && udr.hasField("ObslugaPartii") && udr.getFieldIntegerValue("ObslugaPartii") != null)
				profilPartiiDlaTowaru = udr.getFieldIntegerValue("ObslugaPartii");
				
		} catch (UdrException e) {		
			e.printStackTrace();
		}
		
		// A missing value, or one above 100, means the product uses no batch profile, so the
		// open-period option counts as off.
		if (profilPartiiDlaTowaru == null || profilPartiiDlaTowaru>100)
			return false;
	
		String zbiorcyProfilPartii;
		if (profilPartiiDlaTowaru < 10)
			zbiorcyProfilPartii = "A0" + profilPartiiDlaTowaru;
		else
			zbiorcyProfilPartii = "A" + profilPartiiDlaTowaru;
		
		// Builds the profile key from the number, zero-padded to two digits: 5 becomes "A05", 42
		// becomes "A42", 100 becomes "A100".
		UdrClosableIterator profilPartiiIterator = Pcm72Konfig.wczytajProfilParti(connectionResource, zbiorcyProfilPartii, false);		
		
		boolean towarWOkresieOtwartym = false;
		try {
			// Every entry in the profile is scanned. Only the part of the parameter name after the
			// first underscore is compared. If the option appears more than once, the last
			// matching entry wins.
			while(profilPartiiIterator.next()){
				Pcm72Konfig profilPartiiZbiorczy = new Pcm72Konfig(profilPartiiIterator.getCurrentValue());
				
				int pozUnderscore = profilPartiiZbiorczy.getParNazwa().indexOf("_");
				if (pozUnderscore >= -1) {
					String nazwaKonfiguracjiWProfilu = profilPartiiZbiorczy.getParNazwa().substring(pozUnderscore + 1);
					if (nazwaKonfiguracjiWProfilu.equals("PartieWOkresieOtwartym")) {
						towarWOkresieOtwartym = profilPartiiZbiorczy.getParWartosc().equals("1");
					}
				}
			}
		} catch (UdrException e) {
			e.printStackTrace();
		} finally {
			// The iterator is closed before the connection is released, because it reads through
			// that connection.
			profilPartiiIterator.close();
			if (revokeAfter)
				connectionResource.release();
		}
				
		return towarWOkresieOtwartym;
	}
		
	/**
	 * Selects active products with a non-null CKU changed within the calendar day of dateTime. The
	 * window is half-open: from midnight of that day up to, but not including, midnight of the
	 * next day.
	 */
	public static UdrClosableIterator readTowaryZmienioneWDniu(IDateTime dateTime, ISqlDbResource connectionResource, boolean revokeAfter) throws ESqlDbException {
		// Works on copies so the caller's dateTime is left unchanged. A failed setTime is only
		// printed, leaving that bound at the original time of day.
		IDateTime czasOd = dateTime.duplicate();
		try {
			czasOd.setTime(0, 0, 0);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
		}
		
		IDateTime czasDo = dateTime.duplicate();
		czasDo.addDays(1);
		try {
			czasDo.setTime(0, 0, 0);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
		}
		
		String sql = "SELECT * FROM Towar WHERE Aktywny = 1 AND CKU IS NOT NULL AND Zmiana >= :czasOd AND Zmiana < :czasDo";
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();		
		whereClauseParams.add(TSqlDbNamedFactory.createParam("czasOd", czasOd));
		whereClauseParams.add(TSqlDbNamedFactory.createParam("czasDo", czasDo));
		
		return TSqlDbNamedFactory.readIteratorWithRowConv(
				connectionResource,
				sql,
				whereClauseParams,
				new TTowarUdrRowConverter(), 
				revokeAfter);
	}
	
	/**
	 * Columns 9 and 10 come from Notatki rows with Kolejnosc 10 and 11. A product with no such
	 * note gets null there.
	 */
	public static UdrClosableIterator readTowaryWStawceWMagazynie(Integer stawka, Integer magId, ISqlDbResource connectionResource, boolean revokeAfter) 
			throws ESqlDbException {
		String sql = "SELECT T.TowId, T.CenaDet, T.TypTowaru, I.CenaMag, I.StanMag, T.Marza, T.OpcjaMarzy, T.CenaEw, T.Indeks1, "
				+ "(SELECT Tekst FROM Notatki WHERE TowId = T.TowId AND Kolejnosc = 10) as Notatka10, "
				+ " (SELECT Tekst FROM Notatki WHERE TowId = T.TowId AND Kolejnosc = 11) as Notatka11  "
				+ "FROM Towar T, Istw I WHERE T.Stawka = :stawka AND I.TowId = T.TowId AND I.MagId = :magId";
		
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();		
		whereClauseParams.add(TSqlDbNamedFactory.createParam("stawka", stawka));
		whereClauseParams.add(TSqlDbNamedFactory.createParam("magId", magId));
		
		return TSqlDbNamedFactory.readIteratorWithRowConv(
				connectionResource,
				sql,
				whereClauseParams,
				new UdrRowConverter() {
					
					@Override
					public UdrColumnMap convertColumnMap(UdrColumnMap factory) {
						UdrColumnMap newMap = UdrFactory.createColumnMap();
						// Column indexes must match the order of the SELECT list above and the c[]
						// slots in convertRow.
						newMap.put("Towid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
						newMap.put("CenaDet", new TUdrColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
						newMap.put("TypTowaru", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
						newMap.put("CenaMag", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
						newMap.put("StanMag", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
						newMap.put("Marza", new TUdrColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
						newMap.put("OpcjaMarzy", new TUdrColumnMapItem(6, UdrStruct.FieldType.INTEGER));
						newMap.put("CenaEw", new TUdrColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
						newMap.put("Indeks1", new TUdrColumnMapItem(8, UdrStruct.FieldType.STRING));
						newMap.put("Notatka10", new TUdrColumnMapItem(9, UdrStruct.FieldType.STRING));
						newMap.put("Notatka11", new TUdrColumnMapItem(10, UdrStruct.FieldType.STRING));
						
						return newMap;
					}
					
					@Override
					public Object[] convertRow(UdrColumnMap columnMap, Object[] values) throws UdrException {
						Object[] c = new Object[11];
						// The key is normalized through getKeyIdAsInt, while the other columns are
						// passed through as read.
						c[0] = UdrFactory.getKeyIdAsInt(values[columnMap.get("towid").getColumnNumber()]);
						c[1] = values[columnMap.get("cenadet").getColumnNumber()];
						c[2] = values[columnMap.get("typtowaru").getColumnNumber()];
						c[3] = values[columnMap.get("cenamag").getColumnNumber()];
						c[4] = values[columnMap.get("stanmag").getColumnNumber()];
						c[5] = values[columnMap.get("marza").getColumnNumber()];
						c[6] = values[columnMap.get("opcjamarzy").getColumnNumber()];
						c[7] = values[columnMap.get("cenaew").getColumnNumber()];
						c[8] = values[columnMap.get("indeks1").getColumnNumber()];
						
						c[9] = values[columnMap.get("notatka10").getColumnNumber()];
						c[10] = values[columnMap.get("notatka11").getColumnNumber()];
						
						return c;
					}
					
				}, revokeAfter);		
	}
	
	/**
	 * Same calendar-day window as the other overload, but matched on ZmianaIstotna through
	 * readTowaryZmienionePomiedzyDatami.
	 */
	public static UdrClosableIterator readTowaryZmienioneWDniu(IDateTime dateTime, boolean celWybranePozycjeDokumentu, IDateTime libellaZmianaCen, List<Integer> wybranePozycjeDokumentu,ISqlDbResource connectionResource, boolean revokeAfter) throws ESqlDbException {
		IDateTime czasOd = dateTime.duplicate();
		try {
			czasOd.setTime(0, 0, 0);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
		}
		
		IDateTime czasDo = dateTime.duplicate();
		czasDo.addDays(1);
		try {
			czasDo.setTime(0, 0, 0);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
		}

		return readTowaryZmienionePomiedzyDatami(celWybranePozycjeDokumentu, libellaZmianaCen, wybranePozycjeDokumentu, connectionResource, revokeAfter,czasOd, czasDo);
	}

	public static UdrClosableIterator readTowaryZmienionePomiedzyDatami(boolean celWybranePozycjeDokumentu, IDateTime libellaZmianaCen, List<Integer> wybranePozycjeDokumentu,ISqlDbResource connectionResource, boolean revokeAfter, IDateTime czasOd, IDateTime czasDo) throws ESqlDbException {
		
		String sql = "SELECT Towar.*, KodDod.kod AS KodDod, Dostawca.KontrId AS DostawcaID " + 
				" FROM Towar LEFT OUTER JOIN KodDod ON (Towar.Towid=KodDod.towid)"
				+"             LEFT OUTER JOIN Dostawca ON (Towar.Towid=Dostawca.TowId) "
				+" WHERE (Towar.ZmianaIstotna >= :czasOd AND Towar.ZmianaIstotna < :czasDo ";
		
		// If given, rows whose ZmianaIstotna equals exactly this timestamp are left out of the
		// date window.
		if (libellaZmianaCen != null)
			sql+= "AND Towar.ZmianaIstotna <> :excludeDate ";
		
		// Both branches close the parenthesis opened in the WHERE clause, so the date conditions,
		// and the optional CKU = '' condition, stay grouped together before any OR below.
		if(celWybranePozycjeDokumentu)
			sql += "AND CKU = '') ";
		else
			sql+=") ";
		
		// Products listed explicitly are returned whatever their change date. The leading -1 lets
		// each id be appended with a preceding comma. The ids are written into the SQL text, not
		// bound as parameters.
		if(wybranePozycjeDokumentu != null && wybranePozycjeDokumentu.size() > 0){
			sql+=" OR Towar.TowId IN(-1";
			for(Integer tow : wybranePozycjeDokumentu){
				sql += "," + tow;
			}
			sql+= ")";
		}		
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();		
		whereClauseParams.add(TSqlDbNamedFactory.createParam("czasOd", czasOd));
		whereClauseParams.add(TSqlDbNamedFactory.createParam("czasDo", czasDo));
		// The excludeDate parameter is always supplied, as a typed TIMESTAMP null when unused,
		// even though the SQL only references it when a date was given.
		if (libellaZmianaCen != null)
			whereClauseParams.add(TSqlDbNamedFactory.createParam("excludeDate", libellaZmianaCen));
		else
			whereClauseParams.add(TSqlDbNamedFactory.createNullParam("excludeDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
		
		// The LEFT JOINs can produce several rows per product, one per extra code or supplier
		// combination. A vertical converter is used here instead of a row converter.
		return TSqlDbNamedFactory.readIteratorWithVertConv(
				connectionResource,
				sql,
				whereClauseParams,
				new TNewTowarUdrVerticalConverter(),
				revokeAfter);			
		
	}
	
		
	public static int getTowIdByBarcodeWithoutShortCode(String barcode, ISqlDbResource connectionResource, boolean revokeAfter) 
			throws ESqlDbException, UdrException {
		// Returns -1 for null or empty input, for barcodes beginning with '2', and when no product
		// matches.
		if (barcode == null || barcode.length()==0)
			return -1;
			
		// barcodes starting with '2' are not looked up
		char[] barcodeAsTab = barcode.toCharArray();
		if (barcodeAsTab[0] == '2')
			return -1;
		
		UdrStruct udr = readTowarRecordByBarcode(barcode, connectionResource, revokeAfter);
				
		if (udr == null)
			return -1;
		
		return udr.getFieldIntegerValue("Towid");		
	}		
	
	/**
	 * Returns the id of an existing article with this exact name. Otherwise it inserts a new one
	 * with id MAX(ArtId)+1, or 1 when the table is empty: a maximum of 7 gives 8. The intermediate
	 * reads pass false so the connection is released only once, in finally.
	 */
	public static int writeArtykul(String artykul, ISqlDbResource connectionResource, boolean revokeAfter) 
			throws ESqlDbException{
		
		try{

			String sprawdz = "SELECT ArtId FROM Artykul WHERE ArtNazwa=:nazwa";
			ArrayList<ISqlDbStatementBaseParam> sprawdz_whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
			sprawdz_whereClauseParams.add(TSqlDbNamedFactory.createParam("nazwa", artykul));		
			UdrStruct sprawdz_udr = 
					TSqlDbNamedFactory.readStructOrNullWithRowConv(connectionResource, sprawdz, sprawdz_whereClauseParams, null, false);
			
			if(sprawdz_udr != null){
				return sprawdz_udr.getFieldIntegerValue("ArtId");
			}
			
			String sql = "SELECT MAX(ArtId) AS MaxId FROM Artykul";
			ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
			
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(connectionResource, sql, whereClauseParams, null, false);			
			
			int artId = 1;
			if(udr != null && udr.getFieldIntegerValue("MaxId") != null){
				artId = udr.getFieldIntegerValue("MaxId") + 1;
			}			
			
			sql = "INSERT INTO Artykul(ArtId, ArtNazwa) VALUES (:artId, :nazwa)";
			whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
			whereClauseParams.add(TSqlDbNamedFactory.createParam("artId", artId));
			whereClauseParams.add(TSqlDbNamedFactory.createParam("nazwa", artykul));
								
			TSqlDbNamedFactory.write(connectionResource, sql, whereClauseParams, "", false);		
			
			return artId;
			
		} catch (UdrException e) {
			// Field-read failures are rethrown as ESqlDbException, so callers handle a single
			// exception type.
			throw new ESqlDbException("Błąd podczas dodawania artykułu do bazy danych.", e);
		} finally{	
			if (revokeAfter)
				connectionResource.release();
		}
	}
	
    public static void updateArtykul(int id, String nazwa, ISqlDbResource connectionResource, boolean revokeAfter)
            throws ESqlDbException {
        try {
            String sql = "UPDATE Artykul SET ArtNazwa=:nazwa WHERE ArtId=:artId";
            ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
            whereClauseParams.add(TSqlDbNamedFactory.createParam("nazwa", nazwa));
            whereClauseParams.add(TSqlDbNamedFactory.createParam("artId", id));
            TSqlDbNamedFactory.write(connectionResource, sql, whereClauseParams, "", false);
        } finally {
            if (revokeAfter)
                connectionResource.release();
        }
    }	
    
    public static void deleteArtykul(int id, ISqlDbResource connectionResource, boolean revokeAfter)
            throws ESqlDbException {
        try {
            String sql = "DELETE FROM Artykul WHERE ArtId=:artId";
            ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
            whereClauseParams.add(TSqlDbNamedFactory.createParam("artId", id));
            TSqlDbNamedFactory.write(connectionResource, sql, whereClauseParams, "", false);
        } finally {
            if (revokeAfter)
                connectionResource.release();
        }
    }	    
    
    public static UdrClosableIterator artykulReadAllId(ISqlDbResource connectionResource, boolean revokeAfter) 
			throws ESqlDbException {
		try {			
			return TSqlDbNamedFactory
					.readIteratorWithRowConv(connectionResource,"SELECT ArtId FROM Artykul", TSqlDbNamedFactory.createEmptyParamList(),
							null, false);
		} finally {
			if (revokeAfter)
				connectionResource.release();
		}
	}
    
	/**
	 * Returns 0 when the query yields no row or no Count field.
	 */
	public static int readProductsCountForArtId(int artId, ISqlDbResource connectionResource, boolean revokeAfter) 
			throws UdrException, ESqlDbException {	

		String sql = "SELECT COUNT(*) AS Count FROM Towar WHERE ArtId=:artId";
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
		whereClauseParams.add(TSqlDbNamedFactory.createParam("artId", artId));
		
		UdrStruct udr = TSqlDbNamedFactory
				.readStructOrNullWithRowConv(connectionResource, sql, whereClauseParams, null, revokeAfter);
		
		int count = 0;
		if(udr != null && udr.hasField("Count")){
			count = udr.getFieldIntegerValue("Count");
		}
		
		return count;
	}
	
	public static void deleteTowWartoscForTowar(int towId, ISqlDbResource connectionResource, boolean revokeAfter) 
			throws UdrException, ESqlDbException{
		
		String sql = "DELETE FROM TowWartosc WHERE TowId=:towId";
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
		whereClauseParams.add(TSqlDbNamedFactory.createParam("towId", towId));		
		TSqlDbNamedFactory.write(connectionResource, sql, whereClauseParams, "", revokeAfter);
	}
	
	/**
	 * Stores the numeric Wartosc matched by parameter id and text. If no ParWartosc row matches,
	 * nothing is written and no error is raised.
	 */
	public static void writeTowWartosc(int towId, int parId, String tekst, ISqlDbResource connectionResource, boolean revokeAfter)
	throws ESqlDbException{		
		try{
			String sql = "SELECT Wartosc FROM ParWartosc WHERE ParId=:parId AND Tekst=:tekst";
			ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
			whereClauseParams.add(TSqlDbNamedFactory.createParam("parId", parId));
			whereClauseParams.add(TSqlDbNamedFactory.createParam("tekst", tekst));
			UdrStruct udr = TSqlDbNamedFactory
					.readStructOrNullWithRowConv(connectionResource, sql, whereClauseParams, null, false);
			
			if(udr != null){
				sql = "INSERT INTO TowWartosc(TowId, ParId, Wartosc) VALUES(:towId,:parId,:wartosc)";
				whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
				whereClauseParams.add(TSqlDbNamedFactory.createParam("towId", towId));
				whereClauseParams.add(TSqlDbNamedFactory.createParam("parId", parId));
				whereClauseParams.add(TSqlDbNamedFactory.createParam("wartosc", udr.getFieldIntegerValue("Wartosc")));
				
				TSqlDbNamedFactory.write(connectionResource, sql, whereClauseParams, "", false);
			}
						
		} catch (UdrException e) {
			throw new ESqlDbException("Błąd podczas dodawania wartości towaru do bazy danych.", e);
		} finally{	
			if (revokeAfter)
				connectionResource.release();
		}
	}
	
	/**
	 * Clears CKU on every product row, since there is no WHERE clause. Afterwards the CKU = ''
	 * filter in readTowaryZmienionePomiedzyDatami matches all products.
	 */
	public static void deleteAllCKU(ISqlDbResource connectionResource, boolean revokeAfter) throws ESqlDbException {
		String sql = "UPDATE Towar SET CKU=''";
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
		TSqlDbNamedFactory.write(connectionResource, sql, whereClauseParams, "", revokeAfter);
	}

}
