/*
 * Reads and writes rows of the Kasa table through static helpers that build SQL text and pass it,
 * with a parameter list, to TSqlDbFactory or TSqlDbNamedFactory. Private query builders start from
 * a base SELECT for active fiscal printers (Rodzaj=3, Typ DF_PC_POS_7) or for active PC POS
 * Premium registers (Rodzaj=1, Typ KS_PCPosPremium). Narrowing by Numer or KasaId then only
 * appends one clause with a single positional parameter. Readers that pass TKasaUdrRowConverter
 * get records with a fixed eight-field layout, while those passing null get the layout the factory
 * produces itself. writeKasa does an insert-or-update keyed by Numer and Rodzaj.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

/**
 * All members are static and the class keeps no state, so each call builds its SQL text and
 * parameter list afresh.
 */
public class TPcmKasa {

    
    /**
     * Query for the KasaId of the active fiscal printer assigned to one workstation; readkasaid
     * binds its single ? to the Stanowisko value.
     */
    private static String kasaidByStanowisko () {
        return
            "SELECT kasaid from Kasa WHERE Aktywny=1 and "
            + "Rodzaj=3 and Typ='DF_PC_POS_7' and Stanowisko=?";
    }
    
    /**
     * Zapytanie odczytujące wszystkie aktywne KASY typu drukarka fiskalna.
     * 
     * @return treść zapytania SQL
     */
    private static String SelectPos7Printers () {
        return "SELECT * from Kasa WHERE Aktywny=1 and Rodzaj=3 and Typ='DF_PC_POS_7' ";
    }
    
    private static String SelectPos7Premium() {
        return "SELECT * from Kasa WHERE Aktywny=1 and Rodzaj=1 and Typ='KS_PCPosPremium' ";
    }
    
    /**
     * Zapytanie odczytujące dane drukarki fiskalnej o podanym numerze
     * 
     * @return treść zapytania SQL
     */
    private static String SelectByNumer() {
        // The base query already ends with a space, so appending gives "... Typ='DF_PC_POS_7'  and
        // Numer=?" with exactly one positional parameter, bound at index 1 by the callers.
        return SelectPos7Printers() + " and Numer=?";
    }
    
    private static String SelectByKasaId() {
        return SelectPos7Printers() + " and KasaId=?";
    }
    
    /**
     * Same appending pattern as SelectByNumer and SelectByKasaId, but on top of the PC POS Premium
     * base query.
     */
    private static String SelectPosPremiumByNumer () {
        return SelectPos7Premium() + " and Numer=?";
    }
    
    private static String SelectPosPremiumById () {
        return SelectPos7Premium() + " and KasaId=?";
    }

    /**
     * Metoda zwraca dane drukarki fiskalnej wskazanej przez podany <b>numer</b>
     * 
     * @param numer Numer drukarki fiskalnej do odczytu
     * @param resource Obiekt, z którego resource wykonane będzie zapytanie do bazy
     * @param release 
     * @return dane kasy lub <b>null</b>
     */
    public static UdrStruct readKasaIdByNumer (int numer, 
            ISqlDbResource resource, boolean release) 
            throws ESqlDbException, UdrException {
        // Index 1 binds the only ? in SelectByNumer. Passing a null row converter leaves the
        // record in the column layout the factory delivers directly, unlike the Premium readers,
        // which reshape rows with TKasaUdrRowConverter.
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add( TSqlDbFactory.createParam(1, numer));
        return TSqlDbFactory.readStructOrNullWithRowConv(
                resource, SelectByNumer(), params, null, release);
    }
    
    public static UdrStruct readPosPremiumByNumber (int numer, 
            ISqlDbResource statement, boolean release) 
            throws ESqlDbException, UdrException {
        // Reads from the Premium base query rather than the fiscal printer one, and the converter
        // gives callers the fields Kasaid, Magid, Numer, Nazwa, Rodzaj, Typ, Aktywny and
        // Stanowisko.
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add( TSqlDbFactory.createParam(1, numer));
        return TSqlDbFactory.readStructOrNullWithRowConv(
                statement, SelectPosPremiumByNumer(), params,
                new TKasaUdrRowConverter(), release
        );
    }

    public static UdrStruct readPosPremiumById (int kasaId, 
                        ISqlDbResource resource, boolean release) 
                        throws ESqlDbException, UdrException {
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add( TSqlDbFactory.createParam(1, kasaId));
        // Same lookup as readPosPremiumByNumber, with the KasaId clause in place of Numer.
        return TSqlDbFactory.readStructOrNullWithRowConv(
                resource, SelectPosPremiumById(), params,
                new TKasaUdrRowConverter(), release
        );
    }

    /**
     * Metoda uruchamia zapytanie SQL, w celu odczytania informacji o drukarce
     * fiskalnej na podstawie jej <b>KasaId</b>.
     * 
     * @param kasaId Identyfikator wskazanej kasy w tabeli Kasa
     * @param resource Obiekt, który posłuży do wykonania zapytania do bazy
     * @param release
     * @return
     * @throws ESqlDbException
     * @throws UdrException 
     */
    public static UdrStruct readKasaInfoByKasaId (int kasaId, 
                            ISqlDbResource resource, boolean release) 
                            throws ESqlDbException, UdrException {
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add( TSqlDbFactory.createParam(1, kasaId ));
        // Matches on KasaId within active DF_PC_POS_7 printers only, so an inactive printer or a
        // KasaId of another type reads as no record.
        return TSqlDbFactory.readStructOrNullWithRowConv(resource, 
                SelectByKasaId(),params, null, release);
    }

    /**
     * Iterates every active fiscal printer through the eight-field converter; the returned
     * iterator has a close method, and calling it is left to the caller.
     */
    public static UdrClosableIterator readPos7Printers(ISqlDbResource resource, boolean release) throws ESqlDbException {
        return TSqlDbFactory.readIteratorWithRowConv(
               resource, SelectPos7Printers(),
                TSqlDbFactory.createEmptyParamList(),
                new TKasaUdrRowConverter(), release
        );
    }

    /**
     * Same as readPos7Printers but over the PC POS Premium base query.
     */
    public static UdrClosableIterator readPCPosPremium(ISqlDbResource resource, boolean release) throws ESqlDbException {
        return TSqlDbFactory.readIteratorWithRowConv(
               resource, SelectPos7Premium(), 
                TSqlDbFactory.createEmptyParamList(),
                new TKasaUdrRowConverter(), release
        );
    }
    
    /**
     * Gives null when no active fiscal printer matches the workstation, otherwise the Kasaid field
     * of the record read; for example, a matching row with Kasaid 5 yields Integer 5.
     */
    public static Integer readkasaid(int stanowisko, 
                ISqlDbResource statement, boolean release) 
                throws ESqlDbException, UdrException {
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add( TSqlDbFactory.createParam(1, stanowisko));
        Integer kasaId = null;
        Object x = null;
        UdrStruct kasa = TSqlDbFactory.readStructOrNullWithRowConv(
            statement, kasaidByStanowisko(), params, null, release
        );
        if( kasa != null) {
            kasaId = kasa.getFieldIntegerValue("Kasaid");
        }
        return kasaId;
    }

    /**
     * Odczyt wszystkich aktywnych KAS o rodzaju 1 (PC POS)
     * 
     * Zwraca zestaw rekordów o strukturze UdrKasaInfo
     * 
     * @param resource
     * @param release
     * @return
     * @throws ESqlDbException
     */
    public static UdrClosableIterator readAllActiveKas (ISqlDbResource resource, boolean release) 
                throws ESqlDbException {
        // Unlike readPCPosPremium this filters only on Aktywny and Rodzaj, so active PC POS rows
        // of any Typ are included.
        return TSqlDbFactory.readIteratorWithRowConv(
                resource,
                "SELECT * FROM Kasa WHERE Aktywny=1 and Rodzaj=1", // PC POS
                TSqlDbFactory.createEmptyParamList(),
                new TKasaUdrRowConverter(), release
       );
    }
    
        /**
         * No WHERE clause: inactive rows and every Rodzaj are returned.
         */
        public static UdrClosableIterator readAllKas (ISqlDbResource resource, boolean release) 
                throws ESqlDbException {
        return TSqlDbFactory.readIteratorWithRowConv(
                resource,
                "SELECT * FROM Kasa", 
                TSqlDbFactory.createEmptyParamList(),
                new TKasaUdrRowConverter(), release
       );
        }
    
    /**
     * Counts the existing rows with the same Numer and Rodzaj, binds all seven columns with
     * defaults for any absent field, then runs an INSERT when the count is zero and an UPDATE
     * otherwise. The value returned is the Numer it was given, not a KasaId.
     */
    public static int writeKasa(UdrStruct kasa, ISqlDbResource statement,
            boolean release) throws UdrException, ESqlDbException {

        // params collects the named parameters for the final INSERT or UPDATE; Numer is read
        // without a hasField check, unlike the other six columns.
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        Integer kasaNumber = kasa.getFieldIntegerValue("Numer");
        params.add(TSqlDbNamedFactory.createParam("Numer", kasaNumber));

        String sql = "SELECT Count(*) AS Count FROM Kasa WHERE Numer=:Numer AND Rodzaj=:Rodzaj";
        ArrayList newpar = TSqlDbNamedFactory.createEmptyParamList();
        newpar.add(TSqlDbNamedFactory.createParam("Numer", kasaNumber));
        newpar.add(TSqlDbNamedFactory.createParam("Rodzaj", kasa.getFieldIntegerValue("Rodzaj")));
        // The count query passes release=false so that the resource stays usable for the write
        // below, and only that write uses the caller's release flag.
        UdrStruct returnStructure =  TSqlDbNamedFactory.readStructWithRowConv(statement, sql, newpar, null, "", false);
        boolean checkResult;
        
        // Each absent field falls back to a default: MagId becomes an INTEGER-typed SQL NULL,
        // Nazwa "<brak nazwy>", Rodzaj 0, Typ and Stanowisko empty strings, and Aktywny 1. All
        // seven names are added in every case because both statements from
        // saveOrUpdateKasaByNumerAndRodzaj reference all of them.
        if (kasa.hasField("MagId")) {
            params.add(TSqlDbNamedFactory.createParam("MagId", kasa.getFieldIntegerValue("MagId")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("MagId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        
        if (kasa.hasField("Nazwa")) {
            params.add(TSqlDbNamedFactory.createParam("Nazwa", kasa.getFieldStringValue("Nazwa")));
        } else {
            String val = new String("<brak nazwy>");
            params.add(TSqlDbNamedFactory.createParam("Nazwa", val));
        }
        
        if (kasa.hasField("Rodzaj")) {
            params.add(TSqlDbNamedFactory.createParam("Rodzaj", kasa.getFieldIntegerValue("Rodzaj")));
        } else {
            params.add(TSqlDbNamedFactory.createParam("Rodzaj", (int)0));
        }
        
        if (kasa.hasField("Typ")) {
            params.add(TSqlDbNamedFactory.createParam("Typ", kasa.getFieldStringValue("Typ")));
        } else {
            String val = new String("");
            params.add(TSqlDbNamedFactory.createParam("Typ", val));
        }
        
        if (kasa.hasField("Aktywny")) {
            params.add(TSqlDbNamedFactory.createParam("Aktywny", kasa.getFieldIntegerValue("Aktywny")));
        } else {
            params.add(TSqlDbNamedFactory.createParam("Aktywny", (int)1));
        }
        
        if (kasa.hasField("Stanowisko")) {
            params.add(TSqlDbNamedFactory.createParam("Stanowisko", kasa.getFieldStringValue("Stanowisko")));
        } else {
            String val = new String("");
            params.add(TSqlDbNamedFactory.createParam("Stanowisko", val));
        }
        
        // Example: for Numer 4, Rodzaj 1 and no such row, Count is 0 and the INSERT runs; with one
        // matching row Count is 1 and the UPDATE rewrites that row in place.
        checkResult = returnStructure.getFieldIntegerValue("Count") == 0;
        
        if (checkResult) {
            sql = saveOrUpdateKasaByNumerAndRodzaj(true);
            TSqlDbNamedFactory.write(statement, sql, params, "", release);
        } else {
            sql = saveOrUpdateKasaByNumerAndRodzaj(false);
            TSqlDbNamedFactory.write(statement, sql, params, "", release);
        }
         
        return kasaNumber;
    }
    
    /**
     * true selects the INSERT and false the UPDATE. The UPDATE uses Numer and Rodzaj only in its
     * WHERE clause, so that pair is the match key and is never changed by it.
     */
    private static String saveOrUpdateKasaByNumerAndRodzaj(boolean z) {
        if (z) {
            
            return "INSERT INTO KASA(MagId,Numer,Nazwa,Rodzaj,Typ,Aktywny,Stanowisko)" 
                    + " Values(:MagId,:Numer,:Nazwa,:Rodzaj,:Typ,:Aktywny,:Stanowisko)";
        } else {
            //Tutaj nie updateujemy KasaId
            return "UPDATE KASA SET MagId=:MagId,Nazwa=:Nazwa,"
                    + "Typ=:Typ,Aktywny=:Aktywny,Stanowisko=:Stanowisko "
                    + "WHERE Numer=:Numer AND Rodzaj=:Rodzaj";
        }
    }
    /**
     * Konwerter przygotowujący dane odczytywane z tabel 'Kasa'
     * do postaci zestawu rekordów o strukturze <b>UdrKasaInfo</b>
     */
    private static class TKasaUdrRowConverter implements UdrRowConverter {

        /**
         * The output positions 0 to 7 declared here must match the array indexes filled in
         * convertRow, so adding or reordering a field means changing both methods together.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap convertedColumnMap
                    = UdrFactory.createColumnMap();
            convertedColumnMap.put("Kasaid", 
                    new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            convertedColumnMap.put("Magid",
                    new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            convertedColumnMap.put("Numer",
                    new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            convertedColumnMap.put("Nazwa",
                    new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
            convertedColumnMap.put("Rodzaj",
                    new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
            convertedColumnMap.put("Typ",
                    new TUdrColumnMapItem(5, UdrStruct.FieldType.STRING));
            convertedColumnMap.put("Aktywny",
                    new TUdrColumnMapItem(6, UdrStruct.FieldType.INTEGER));
            convertedColumnMap.put("Stanowisko",
                    new TUdrColumnMapItem(7, UdrStruct.FieldType.STRING));
            return convertedColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row)
                throws UdrException {
            // Each source value is found by looking up its column number in the incoming map by
            // name, so the SELECT's column order does not matter. Kasaid and Magid pass through
            // getKeyIdAsInt, and the other six values are copied as they are.
            Object[] convertedRow = new Object[8];
            convertedRow[0] = UdrFactory.getKeyIdAsInt(
                    row[columnMap.get("Kasaid").getColumnNumber()]);
            convertedRow[1] = UdrFactory.getKeyIdAsInt(
                    row[columnMap.get("Magid").getColumnNumber()]);
            convertedRow[2] = row[columnMap.get("Numer").getColumnNumber()];
            convertedRow[3] = row[columnMap.get("Nazwa").getColumnNumber()];
            convertedRow[4] = row[columnMap.get("Rodzaj").getColumnNumber()];
            convertedRow[5] = row[columnMap.get("Typ").getColumnNumber()];
            convertedRow[6] = row[columnMap.get("Aktywny").getColumnNumber()];
            convertedRow[7] = row[columnMap.get("Stanowisko").getColumnNumber()];
            return convertedRow;
        }
    } 

}
