/*
 * Reads and writes rows of the Zmiana change table through TSqlDbNamedFactory, filtering by action
 * code, table code, row id and time, and also reads the wersja value of the newest matching
 * session. The query methods either return a UdrClosableIterator or take the first row and return
 * it as a UdrStruct or IDateTime, or null when nothing matches. Two nested row converters turn raw
 * rows into a fixed column layout, one without Czas and one ending in Czas. Each method takes an
 * ISqlDbResource and releases it in its finally block only when closeConn is true. The two enums
 * map names to the integer codes stored in the Akcja and Tabela columns.
 */
package pl.com.galnolix.pcm72db;

import java.util.Date;
import java.util.List;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TPcmZmiana {

	
	   /**
	    * Odczyt # akcja/zmiana
	   	 * @param udrParamStruct
	   	 * @param sqlDbConn
	   	 * @param closeConn
	   	 * @return
	   	 * @throws ESqlDbException
	   	 */
	   	public static UdrClosableIterator odczytZmiana(UdrStruct udrParamStruct, ISqlDbResource sqlDbConn, boolean closeConn) throws ESqlDbException {
	   		try{
	   			// The three filter values come from the struct's akcja, tabela and czas fields,
	   			// and czas is an inclusive lower bound. There is no ORDER BY, so rows come back in
	   			// whatever order the database returns them.
	   			String sql = "SELECT * From Zmiana WHERE Akcja = :akcja AND Tabela = :tabela AND Czas>= :czas";
	   	   	    java.util.List sqlParams = TSqlDbNamedFactory.createEmptyParamList();
	   	   	    sqlParams.add( TSqlDbNamedFactory.createParam("akcja", udrParamStruct.getFieldIntegerValue("akcja")) );
	   	   	    sqlParams.add( TSqlDbNamedFactory.createParam("tabela", udrParamStruct.getFieldIntegerValue("tabela")) );
	   	   	    sqlParams.add( TSqlDbNamedFactory.createParam("czas", udrParamStruct.getFieldDateValue("czas")) );
	   	   	    // The trailing false means the read does not release the resource itself; release
	   	   	    // is left to closeConn in the finally block.
	   	   	    return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbConn, sql, sqlParams, new ZmianaUdrRowConverter(), false);
	   		}catch(UdrException e) { throw new ESqlDbException("Bład odczytu informacji z tabeli zmiana",e); }
	   		finally{
	   			// Runs on every exit, including after a UdrException has been wrapped in
	   			// ESqlDbException.
	   			if(closeConn)
	   				sqlDbConn.release();			
	   		}
	   	}

	   	
	   	/**
	   	 * Odczyt pierwszej zmiany danej akcji dla tabId danego dnia
	   	 * @param akcja
	   	 * @param tabela
	   	 * @param czasOd
	   	 * @param tabId
	   	 * @param pominN
	   	 * @param sqlDbConn
	   	 * @param closeConn
	   	 * @return
	   	 * @throws ESqlDbException
	   	 */
	   	public static UdrStruct odczytPierwszaZmianaPoDniu(Integer akcja, Integer tabela, IDateTime czasOd, Integer tabId, boolean pominN, ISqlDbResource sqlDbConn, boolean closeConn) throws ESqlDbException {
	   		try{
	   			// TOP 1 returns at most one row. The time test is strictly greater than czasOd,
	   			// unlike the inclusive >= used by the other readers.
	   			String sql = "SELECT Top 1 * From Zmiana WHERE Akcja = :akcja AND Tabela = :tabela AND Czas> :czasOd ";
	   	   	    java.util.List sqlParams = TSqlDbNamedFactory.createEmptyParamList();
	   	   	    sqlParams.add( TSqlDbNamedFactory.createParam("akcja", akcja) );
	   	   	    sqlParams.add( TSqlDbNamedFactory.createParam("tabela", tabela));
		   	    sqlParams.add( TSqlDbNamedFactory.createParam("czasOd", czasOd));

	   	   	    
	   	   	    // A null tabId drops both the condition and its parameter, so rows for every tabId
	   	   	    // qualify.
	   	   	    if(tabId != null)
	   	   	    {
	   	   	    	sql += " AND tabId = :tabId";
	   	   	    	sqlParams.add( TSqlDbNamedFactory.createParam("tabId", tabId) );
	   	   	    }
	   	   	    
	   	   	    // This literal condition takes no parameter. It drops rows whose Tekst begins with
	   	   	    // the characters N;.
	   	   	    if(pominN)
	   	   	    	sql += " and Tekst not like 'N;%'";
	   	   	    
	   	   	    UdrClosableIterator udrClosableIterator = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbConn, sql, sqlParams, new ZmianaUdrRowConverter(), false);
	   	   	    // Only the first row is consumed, and null is returned when the result set is
	   	   	    // empty.
	   	   	    if(udrClosableIterator.next()) 
	   	   	    	return udrClosableIterator.getCurrentValue();
	   	   	    else
	   	   	    	return null;
	   		}catch(UdrException e) {
	   			// A UdrException is printed and turned into null, so callers see the same result
	   			// for a failed read as for no match.
	   			e.printStackTrace();
	   			return null;
	   		}
	   		finally{
	   			if(closeConn)
	   				sqlDbConn.release();			
	   		}
	   	}	
	   	
	   	/**
	   	 * Odczyt zmiana tylko w danym dniu
	   	 * @param akcja
	   	 * @param tabela
	   	 * @param czasOd
	   	 * @param sqlDbConn
	   	 * @param closeConn
	   	 * @return
	   	 * @throws ESqlDbException
	   	 */
	   	public static UdrClosableIterator odczytZmianaTylkoWDniu(Integer akcja, Integer tabela, IDateTime czasOd, ISqlDbResource sqlDbConn, boolean closeConn) throws ESqlDbException {
	   		// The day start is set on the caller's own czasOd object, so the caller's value
	   		// changes. A failure in setTime is ignored and the time of day is then kept.
	   		try { czasOd.setTime(0, 0, 0); } catch (EInvalidDateTimeException e) {}
	   		IDateTime czasDo = TDateTimeFactory.createDateTime(czasOd);
	   		// Example: czasOd at 14:30 on some day becomes 00:00 that day, and czasDo becomes
	   		// 00:00 on the next day.
	   		czasDo.addDays(1);
	   		try{
	   			// The window is half-open. A row stamped exactly at the next midnight belongs to
	   			// the following day and is excluded.
	   			String sql = "SELECT * From Zmiana WHERE Akcja = :akcja AND Tabela = :tabela AND Czas>= :czasOd AND Czas < :czasDo";
	   	   	    java.util.List sqlParams = TSqlDbNamedFactory.createEmptyParamList();
	   	   	    sqlParams.add( TSqlDbNamedFactory.createParam("akcja", akcja) );
	   	   	    sqlParams.add( TSqlDbNamedFactory.createParam("tabela", tabela));
		   	    sqlParams.add( TSqlDbNamedFactory.createParam("czasOd", czasOd));
		   	    sqlParams.add( TSqlDbNamedFactory.createParam("czasDo", czasDo));
	   	    
	   	   	    return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbConn, sql, sqlParams, new ZmianaUdrRowConverter(), false);
	   		} finally {
	   			if(closeConn)
	   				sqlDbConn.release();			
	   		}
	   	}
	   	
	   	/**
	    * Zwraca pierwsze zdarzenie zmiany od podanego czasu
	    * @param akcja
	    * @param tabela
	    * @param czasOd
	    * @param sqlDbConn
	    * @param closeConn
	    * @return 
	    * @throws ESqlDbException
	    */
	   public static UdrStruct odczytZmiana(Integer akcja, Integer tabela, IDateTime czasOd, ISqlDbResource sqlDbConn, boolean closeConn) throws ESqlDbException {
		   try{	
			   // Ordering by czas with the Czas-bearing converter makes the first row the earliest
			   // change at or after czasOd, and that row is the only one returned.
			   String sql = "SELECT * From Zmiana WHERE Akcja = :akcja AND Tabela = :tabela AND Czas>= :czas order by czas"; 
			   java.util.List sqlParams = TSqlDbNamedFactory.createEmptyParamList();
			   sqlParams.add( TSqlDbNamedFactory.createParam("akcja", akcja) );
			   sqlParams.add( TSqlDbNamedFactory.createParam("tabela", tabela));
			   sqlParams.add( TSqlDbNamedFactory.createParam("czas", czasOd));
			   UdrClosableIterator udrClosableIterator = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbConn, sql, sqlParams, new ZmianaUdrZCzasemRowConverter(), false);
			   // If there is no row, null is returned. A UdrException below is printed and also
			   // yields null.
			   if(udrClosableIterator.next()) return udrClosableIterator.getCurrentValue();
			   else return null;
			   }catch(UdrException e){
				   e.printStackTrace();
				   return null;
			   }finally{
				   if(closeConn)sqlDbConn.release();
			   }
		   }
	   
	   /**
	    * Returns the wersja of the newest session of application type 3 that has a change at or
	    * before periodTime, or an empty string.
	    */
	   public static String getPcm72VersionForDate(IDateTime periodTime, ISqlDbResource sqlDbConn, boolean closeConn) throws ESqlDbException, UdrException {
		    try {
				// The comma join pairs each change with its session through sesjaid, and czas <=
				// makes the bound inclusive.
				String sql = "SELECT wersja from sesja,zmiana WHERE sesja.sesjaid=zmiana.sesjaid"
							+ " AND typaplikacji=3 AND czas <=:czas ";
				sql += " ORDER BY czas desc";
		
			    List sqlParams = TSqlDbNamedFactory.createEmptyParamList();
			    sqlParams.add( TSqlDbNamedFactory.createParam("czas", periodTime) );
		    	// A null row converter is passed here, and wersja is then read by name from the
		    	// returned struct.
		    	UdrStruct wynik = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbConn, sql, sqlParams, null, false);
		    	if (wynik != null) 
		    		return wynik.getFieldStringValue("wersja");
		    	// An empty string, not null, signals that no matching session was found.
		    	return "";
		    }
		    finally {
		    	if(closeConn)
			    	sqlDbConn.release();			   		
		    }
	   }
	   

		/**
		* @param tabela
		* @param czasOd
		* @param sqlDbConn
		* @param closeConn
		* @return
		* @throws ESqlDbException
		*/
		public static UdrClosableIterator odczytZmiana(Integer tabela, IDateTime czasOd, ISqlDbResource sqlDbConn, boolean closeConn) throws ESqlDbException {
			try{	
				// Unlike the other readers this one has no action filter, so every action on the
				// given table from czasOd onward is returned in time order.
				String sql = "SELECT * From Zmiana WHERE Tabela = :tabela AND Czas>= :czas order by czas"; 
				java.util.List sqlParams = TSqlDbNamedFactory.createEmptyParamList();
				sqlParams.add( TSqlDbNamedFactory.createParam("tabela", tabela));
				sqlParams.add( TSqlDbNamedFactory.createParam("czas", czasOd));
				return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbConn, sql, sqlParams, new ZmianaUdrZCzasemRowConverter(), false);
			}
			finally{
			   	if(closeConn)	sqlDbConn.release();
			}
		}

		/**
		* @param tabela
		* @param czasOd
		* @param sqlDbConn
		* @param closeConn
		* @return
		* @throws ESqlDbException, UdrException 
		*/
		public static IDateTime odczytMinZmiana(Integer tabela, IDateTime czasOd, ISqlDbResource sqlDbConn, boolean closeConn) throws ESqlDbException, UdrException {
			try{	
				// Rows are ascending and the loop keeps only the first non-null Czas, so the value
				// returned is the minimum. It returns null when nothing
				// matches.
				String sql = "SELECT Czas From Zmiana WHERE Tabela = :tabela AND Czas>= :czas order by czas"; 
				// Each row becomes a struct with the single DATE field Czas.
				UdrRowConverter rowConv= DbFactory.createSingleFieldNullRowConverter("Czas", 	UdrStruct.FieldType.DATE);				

				List sqlParams = TSqlDbNamedFactory.createEmptyParamList();
				sqlParams.add( TSqlDbNamedFactory.createParam("tabela", tabela));
				sqlParams.add( TSqlDbNamedFactory.createParam("czas", czasOd));
				UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbConn, sql, sqlParams, rowConv, false);
				IDateTime result=null;
				while (iterator.next()) {
					UdrStruct myStruct = iterator.getCurrentValue();
					Date data = myStruct.getFieldDateValue("Czas");
					// The result==null test keeps the first non-null date and ignores later rows.
					// The loop still runs to the end of the result set.
					if (data!=null && result==null) result = TDateTimeFactory.createDateTime(data);
				}
				// The iterator is closed explicitly here because the IDateTime is returned and the
				// iterator is not.
				iterator.close();
				return result;
			}
			finally{
			   	if(closeConn)	sqlDbConn.release();
			}
		}

		/**
		* Zapisuje zdarzenie do tabeli zmiana + komentarz
		* @param sesjaId
		* @param czas
		* @param akcja
		* @param tabela
		* @param tekst
		* @param komentarz
		* @param tabId
		* @param przyczyna
		* @param sqlDbConn
		* @param closeConn
		* @throws ESqlDbException
		*/
		public static void zapiszZmiana(int sesjaId, IDateTime czas,int akcja, int tabela, String tekst, String komentarz, Integer tabId, String przyczyna, ISqlDbResource sqlDbConn, boolean closeConn) throws ESqlDbException {
			try{
				// TabId is an Integer parameter, so a null tabId is passed through to the TabId
				// column.
				String sql = "INSERT INTO Zmiana (SesjaId,Czas,Akcja,Tabela,Tekst,TabId) values(:SesjaId,:Czas,:Akcja,:Tabela,:Tekst,:TabId)";
				java.util.List sqlParams = TSqlDbNamedFactory.createEmptyParamList();
				sqlParams.add(TSqlDbNamedFactory.createParam("SesjaId", sesjaId));
				sqlParams.add(TSqlDbNamedFactory.createParam("Czas", czas));
				sqlParams.add(TSqlDbNamedFactory.createParam("Akcja", akcja));
				sqlParams.add(TSqlDbNamedFactory.createParam("Tabela", tabela));
				sqlParams.add(TSqlDbNamedFactory.createParam("Tekst", tekst));
				sqlParams.add(TSqlDbNamedFactory.createParam("TabId", tabId));
		
				// The int returned by write is used below as the ZmId that links the comment row
				// to this change. przyczyna goes only to this first write.
				int ZmId = TSqlDbNamedFactory.write(sqlDbConn, sql, sqlParams, przyczyna, closeConn);
				// The Komentarz row is written only for a non-null, non-empty comment, so an empty
				// string writes the change alone.
				if(komentarz!=null && komentarz.length()>0)
				{
					String sql2 = "INSERT INTO Komentarz (ZmId,Opis) values(:ZmId,:Opis)";
					java.util.List sqlParams2 = TSqlDbNamedFactory.createEmptyParamList();
					sqlParams2.add(TSqlDbNamedFactory.createParam("ZmId", ZmId));
					sqlParams2.add(TSqlDbNamedFactory.createParam("Opis", komentarz));
					// Both writes get closeConn as well, and the finally block releases the
					// resource again when it is true.
					TSqlDbNamedFactory.write(sqlDbConn, sql2, sqlParams2, "", closeConn);
				}
			}
			finally{
		   		if(closeConn)
		   			sqlDbConn.release();			
			}
		}

	   

  	/**
  	 * Ignores the incoming column map and always produces the same five-column layout: Akcja,
  	 * Tabela, Tekst, Tabid, Sklepid.
  	 */
  	private static class ZmianaUdrRowConverter implements UdrRowConverter {
  	
  		/**
  		 * Column numbers are assigned in put order, from 0 to 4, and convertRow writes its output
  		 * in that same order.
  		 */
  		public UdrColumnMap convertColumnMap(UdrColumnMap columnMapOf) {
  			UdrColumnMap locColumnMap = UdrFactory.createColumnMap();
  			int locColNum=0;
  			locColumnMap.put("Akcja", new TUdrColumnMapItem( locColNum++, UdrStruct.FieldType.INTEGER));
  			locColumnMap.put("Tabela", new TUdrColumnMapItem( locColNum++, UdrStruct.FieldType.INTEGER));
  			locColumnMap.put("Tekst", new TUdrColumnMapItem( locColNum++, UdrStruct.FieldType.STRING));
  			locColumnMap.put("Tabid", new TUdrColumnMapItem( locColNum++, UdrStruct.FieldType.INTEGER));	
  			locColumnMap.put("Sklepid", new TUdrColumnMapItem( locColNum++, UdrStruct.FieldType.INTEGER));			
  			return locColumnMap;
  		}

  		public Object[] convertRow(UdrColumnMap locColumnMap, Object[] locRawRow) throws UdrException {
  			Object[] locRow = null;

  			// Tabid and Sklepid are read as integer keys, and a null raw value becomes 0. For
  			// example, a row with null Sklepid yields Integer 0 at index 4.
  			Object tmp=locRawRow[locColumnMap.get("Tabid").getColumnNumber()];
  			int tabId=0;
  			if ( tmp != null)
  				tabId = UdrFactory.getKeyIdAsInt(tmp);	
  			
  			tmp=locRawRow[locColumnMap.get("Sklepid").getColumnNumber()];
  			int sklepId=0;
  			if ( tmp != null)
  				sklepId = UdrFactory.getKeyIdAsInt(tmp);
  			
  			// The array size must match the number of map entries, five here. Adding a column
  			// means changing the map, this size and the assignments together.
  			locRow = new Object[5];	
  			
  			int i = 0;
  			locRow[i++] = locRawRow[locColumnMap.get("Akcja").getColumnNumber()];			
  			locRow[i++] = locRawRow[locColumnMap.get("Tabela").getColumnNumber()];
  			locRow[i++] = locRawRow[locColumnMap.get("Tekst").getColumnNumber()];
  			locRow[i++] = new Integer(tabId);
  			locRow[i++] = new Integer(sklepId);			

  			return locRow;
  		}
  	}  
  	
  	
  	/**
  	 * Same layout as ZmianaUdrRowConverter, with Czas added as a sixth DATE column at index 5. The
  	 * readers use it when the caller needs the change time.
  	 */
  	private static class ZmianaUdrZCzasemRowConverter implements UdrRowConverter {
  	
  		public UdrColumnMap convertColumnMap(UdrColumnMap columnMapOf) {
  			UdrColumnMap locColumnMap = UdrFactory.createColumnMap();
  			int locColNum=0;
  			locColumnMap.put("Akcja", new TUdrColumnMapItem( locColNum++, UdrStruct.FieldType.INTEGER));
  			locColumnMap.put("Tabela", new TUdrColumnMapItem( locColNum++, UdrStruct.FieldType.INTEGER));
  			locColumnMap.put("Tekst", new TUdrColumnMapItem( locColNum++, UdrStruct.FieldType.STRING));
  			locColumnMap.put("Tabid", new TUdrColumnMapItem( locColNum++, UdrStruct.FieldType.INTEGER));	
  			locColumnMap.put("Sklepid", new TUdrColumnMapItem( locColNum++, UdrStruct.FieldType.INTEGER));
  			// Czas is copied through unchanged in convertRow, so a null stays null.
  			locColumnMap.put("Czas", new TUdrColumnMapItem( locColNum++, UdrStruct.FieldType.DATE));	
  			return locColumnMap;
  		}

  		public Object[] convertRow(UdrColumnMap locColumnMap, Object[] locRawRow) throws UdrException {
  			Object[] locRow = null;

  			Object tmp=locRawRow[locColumnMap.get("Tabid").getColumnNumber()];
  			int tabId=0;
  			if ( tmp != null)
  				tabId = UdrFactory.getKeyIdAsInt(tmp);	
  			
  			tmp=locRawRow[locColumnMap.get("Sklepid").getColumnNumber()];
  			int sklepId=0;
  			if ( tmp != null)
  				sklepId = UdrFactory.getKeyIdAsInt(tmp);
  			
  			// Six slots: the five shared columns followed by Czas.
  			locRow = new Object[6];	
  			
  			int i = 0;
  			locRow[i++] = locRawRow[locColumnMap.get("Akcja").getColumnNumber()];			
  			locRow[i++] = locRawRow[locColumnMap.get("Tabela").getColumnNumber()];
  			locRow[i++] = locRawRow[locColumnMap.get("Tekst").getColumnNumber()];
  			locRow[i++] = new Integer(tabId);
  			locRow[i++] = new Integer(sklepId);	
  			locRow[i++] = locRawRow[locColumnMap.get("Czas").getColumnNumber()];

  			return locRow;
  		}
  	}

  	
  	/**
  	 * Maps named actions to the integer codes stored in Zmiana.Akcja, and getZmianaType returns
  	 * the code.
  	 */
  	public static enum ZmianaAkcje { 
  		TowarZmianaAsortyment(208),
  		TowarZmianaIndeks1(222),
  		TowarZmianaStawka(102),
  		TowarZmianaCenySpNetto(213);
		
  		ZmianaAkcje(int v) {
				this.v = v;
			}

			private int v = 0;

  		public int getZmianaType() { return v; }
  	};

  	/**
  	 * Maps named tables to the codes stored in Zmiana.Tabela. The declaration order is not the
  	 * code order: Asortyment(7) and Towar(9) come last, and each code from 0 to 19 appears once.
  	 */
  	public static enum ZmianaTabela { 
  		Brak(0),
  		Kategoria(1),
  		Uzytkownik(2),
  		Dok(3),
  		Kontrahent(4),
  		Magazyn(5),
  		Kasa(6),
  		KodWazony(8),
  		JM(10),
  		Wzorzec(11),
  		SklepKontr(12),
  		SklepTowar(13),
  		SklepDok(14),
  		Waluta(15),
  		HarmWpis(16),
  		Polityka(17),
  		SklepFlagi(18),
  		Kraj(19),
  		Asortyment(7),
  		Towar(9);
  		
		ZmianaTabela(int v) {
				this.v = v;
			}
	
			private int v = 0;
	
  		public int getZmianaType() { return v; }
  	};
  	
}
