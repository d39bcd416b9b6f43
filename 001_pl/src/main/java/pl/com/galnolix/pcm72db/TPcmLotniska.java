/*
 * Reads changed rows of the Lotnisko or LiniaLotnicza table as a closable iterator of converted
 * structs. Both public methods delegate to odczyt, which picks the table and first probes it with
 * a query that returns no rows. If that probe fails, odczyt returns an empty iterator instead of
 * an error. Otherwise it selects the rows changed after the timestamp, optionally only active
 * ones, ordered by the key column, and passes them through a row converter that fixes the column
 * order and types for that table.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * 
 * Frame funkcji obsługujących SQL
 */
public class TPcmLotniska {

    /**
     * Zwraca iterator zawierający wiersze z tabeli LiniaLotnicza
     *
     * @param timestamp data zmiany
     * @param tylkoAktywne nie wybiera nieaktywnych rekordów jeśli true
     * @param zasob SQL resurce
     * @param odblokowanie odblokuj zasób na koniec
     * @return iterator zawierający wiersze z tabeli LiniaLotnicza
     * @throws ESqlDbException nie udało się odczytać danych z serwera BD
     */
    static public UdrClosableIterator odczytLiniiLotniczych(
            IDateTime timestamp, boolean tylkoAktywne, ISqlDbResource zasob, boolean odblokowanie) throws ESqlDbException {        
    	return odczyt(timestamp, tylkoAktywne, false, zasob, odblokowanie);
    }

    /**
     * Zwraca iterator zawierający wiersze z tabeli Lotnisko
     *
     * @param timestamp data zmiany
     * @param tylkoAktywne nie wybiera nieaktywnych rekordów jeśli true
     * @param zasob SQL resurce
     * @param odblokowanie odblokuj zasób na koniec
     * @return iterator zawierający wiersze z tabeli Lotnisko
     * @throws ESqlDbException nie udało się odczytać danych z serwera BD
     */
    static public UdrClosableIterator odczytLotnisk(IDateTime timestamp,
            boolean tylkoAktywne, ISqlDbResource zasob, boolean odblokowanie) throws ESqlDbException {
        // true selects the Lotnisko table and its converter; odczytLiniiLotniczych passes false
        // for LiniaLotnicza.
        return odczyt(timestamp, tylkoAktywne, true, zasob, odblokowanie);
    }
    
    static private UdrClosableIterator odczyt(IDateTime timestamp,
            boolean tylkoAktywne, boolean zOdleglosci, ISqlDbResource zasob, boolean odblokowanie) throws ESqlDbException {
        String zapytanie;
        // Only these two literals reach the String.format calls, so the table and key names in the
        // SQL are fixed.
        String nazwaTabeli = zOdleglosci ? "Lotnisko" : "LiniaLotnicza";
        
        // WHERE 1=2 makes the probe return no rows; it only tests whether the table can be
        // queried.
        zapytanie = String.format("SELECT 1 FROM %s WHERE 1=2",nazwaTabeli);


        try {
			ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
	        // brak tabeli w bazie - zwracany jest pusty iterator
	        try {
	        	   // Any ESqlDbException from the probe, such as one for a missing table, becomes
	        	   // an empty result: an iterator over zero structs.
	        	   TSqlDbNamedFactory.readIteratorWithRowConv(zasob, zapytanie, parList, null, false);
	        } catch(ESqlDbException e){
	        	return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
	        }
	        
	        // Example: Lotnisko with tylkoAktywne gives SELECT * FROM Lotnisko WHERE zmiana > :dt
	        // AND Aktywny = 1 ORDER BY LotnId, and without tylkoAktywne the Aktywny filter is left
	        // out. Because of SELECT *, the converter must find its columns by name, whatever
	        // order the table has.
	        zapytanie = String.format("SELECT * FROM %s WHERE zmiana > :dt %s ORDER BY %s",nazwaTabeli, tylkoAktywne ? "AND Aktywny = 1" : "", zOdleglosci ? "LotnId" : "LiniaId");
	
	        final UdrRowConverter konwerterWiersza;       
	        if(zOdleglosci)
	        {
	        	 konwerterWiersza = new LotniskoRowConverter(); 
	        }else{
	        	konwerterWiersza = new LiniaLotniczaRowConverter();
	        }
	        // The timestamp is bound as the single date-time parameter dt; the comparison is
	        // strict, so rows with zmiana equal to it are excluded.
	        return TSqlDbNamedFactory.readIteratorWithRowConv(
	                zasob, zapytanie,
	                TSqlDbNamedFactory.createOneDateTimeParamList("dt", timestamp),
	                konwerterWiersza, false);
        } catch (ESqlDbException e) {
                // ESqlDbException passes through; any other Throwable, errors included, is wrapped
                // with the table name in the message.
                throw e;
        } catch (Throwable e) {
                throw new ESqlDbException("Odczyt zawartości tabeli " + nazwaTabeli, e);
        } finally {
            if(odblokowanie){
                zasob.release();
            }
        }
        
    }
    
    /**
     * Maps a Lotnisko row to seven fixed output columns, 0 to 6. convertColumnMap ignores the
     * query's map, so the output layout does not depend on the table's column order.
     */
    private static class LotniskoRowConverter implements UdrRowConverter{

		@Override
		public pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap convertColumnMap(
				pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap map) {
			final UdrColumnMap retMap = UdrFactory.createColumnMap();
			retMap.put( "LotnId", new TUdrColumnMapItem( 0, UdrStruct.FieldType.INTEGER ) );
			retMap.put( "Aktywny", new TUdrColumnMapItem( 1, UdrStruct.FieldType.INTEGER ) );
			retMap.put( "Zmiana", new TUdrColumnMapItem( 2, UdrStruct.FieldType.DATE ) );
			retMap.put( "Kod", new TUdrColumnMapItem( 3, UdrStruct.FieldType.STRING ) );
			retMap.put( "DutyFree", new TUdrColumnMapItem( 4, UdrStruct.FieldType.INTEGER ) );
			retMap.put( "Nazwa", new TUdrColumnMapItem( 5, UdrStruct.FieldType.STRING ) );
			retMap.put( "Kraj", new TUdrColumnMapItem( 6, UdrStruct.FieldType.STRING ) );
			return retMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap map, Object[] row)
				throws UdrException {
			final Object[] retRow = new Object[7];
			// The key is converted with getKeyIdAsInt; the other values are passed on as read and
			// typed by the output map.
			retRow[0] = UdrFactory.getKeyIdAsInt( row[map.get("LotnId").getColumnNumber()] );
			retRow[1] = row[map.get("Aktywny").getColumnNumber()];
			retRow[2] = row[map.get("Zmiana").getColumnNumber()];
			retRow[3] = row[map.get("Kod").getColumnNumber()];
			retRow[4] = row[map.get("DutyFree").getColumnNumber()];
			retRow[5] = row[map.get("Nazwa").getColumnNumber()];
			retRow[6] = row[map.get("Kraj").getColumnNumber()];

			return retRow;
		}
    	
    }
    
    /**
     * Same scheme as LotniskoRowConverter, applied to LiniaLotnicza, with five columns and no
     * DutyFree or Kraj.
     */
    private static class LiniaLotniczaRowConverter implements UdrRowConverter{

		@Override
		public pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap convertColumnMap(
				pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap map) {
			final UdrColumnMap retMap = UdrFactory.createColumnMap();
			retMap.put( "LiniaId", new TUdrColumnMapItem( 0, UdrStruct.FieldType.INTEGER ) );
			retMap.put( "Aktywny", new TUdrColumnMapItem( 1, UdrStruct.FieldType.INTEGER ) );
			retMap.put( "Zmiana", new TUdrColumnMapItem( 2, UdrStruct.FieldType.DATE ) );
			retMap.put( "Kod", new TUdrColumnMapItem( 3, UdrStruct.FieldType.STRING ) );
			retMap.put( "Nazwa", new TUdrColumnMapItem( 4, UdrStruct.FieldType.STRING ) );
			return retMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap map, Object[] row)
				throws UdrException {
			final Object[] retRow = new Object[5];
			retRow[0] = UdrFactory.getKeyIdAsInt( row[map.get("LiniaId").getColumnNumber()] );
			retRow[1] = row[map.get("Aktywny").getColumnNumber()];
			retRow[2] = row[map.get("Zmiana").getColumnNumber()];
			retRow[3] = row[map.get("Kod").getColumnNumber()];
			retRow[4] = row[map.get("Nazwa").getColumnNumber()];

			return retRow;
		}
    	
    }    
}
