/*
 * Maintains categories (Kategoria) and their parameter links (KatParam), and reads the parameter
 * list with its values. Every public method runs its statements with release=false and releases
 * the resource itself in a finally block when asked. Several helpers can therefore be chained on
 * one resource and released once by the outermost caller, as writeOrUpdateKategoria does.
 * categoryListRead joins PARAMETR with PARWARTOSC, and TCategoryUdrVerticalConvert folds
 * consecutive rows of one parameter into a single record with a nested table of values.
 * writeOrUpdateKategoria updates or inserts a category and then replaces all of its KatParam rows.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;

public class TPcmKategorie {

    public static UdrClosableIterator categoryListRead(ISqlDbResource resource, boolean release) throws ESqlDbException {
        try {
            return TSqlDbNamedFactory.readIteratorWithVertConv(
                            resource, readCategory(), TSqlDbNamedFactory.createEmptyParamList(), 
                            new TCategoryUdrVerticalConvert(), false
        );
        }finally{
            if(release)
                resource.release();
        }
    }
    
    private static String readCategory(){
        // Ordering by ParID and then KolejnoscListy keeps each parameter's rows adjacent and its
        // values in list order; the vertical converter starts a new record whenever PPARID
        // changes. Because of the LEFT OUTER JOIN, a parameter with no values still yields one
        // row, with null W columns.
        return "SELECT P.PARID as PPARID,P.NAZWA as PNAZWA,W.WARTOSC as WWARTOSC,W.KOLEJNOSCLISTY AS WKOLEJNOSCLISTY, W.TEKST as WTEKST FROM PARAMETR P LEFT OUTER JOIN PARWARTOSC W ON P.PARID=W.PARID ORDER By P.ParID, W.KolejnoscListy";
    }
    
    /**
     * Returns the int that TSqlDbNamedFactory.write gives back for the insert, with version passed
     * through; writeOrUpdateKategoria takes that value as the new KatId.
     */
    public static int writeKategoria(String nazwa, String version, ISqlDbResource resource, boolean release) throws ESqlDbException{
        try {
             String sql = "INSERT INTO Kategoria(Nazwa) VALUES (:nazwa)";
             ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
             params.add(TSqlDbNamedFactory.createParam("nazwa", nazwa));
             return TSqlDbNamedFactory.write(resource, sql, params, version, false);
        } finally {
            if(release)
                resource.release();
        }
    }
    
    public static void katParamWrite(int katId, int paramId, int kolejnosc, int wartDom, ISqlDbResource resource, boolean release) throws ESqlDbException{
        try {
            String sql = "INSERT INTO KatParam(KatId, ParId, Kolejnosc, WartDom) VALUES (:katId, :parId, :kolejnosc, :wartDom)";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("katId", katId));
            params.add(TSqlDbNamedFactory.createParam("parId", paramId));
            params.add(TSqlDbNamedFactory.createParam("kolejnosc", kolejnosc));
            params.add(TSqlDbNamedFactory.createParam("wartDom", wartDom));
            TSqlDbNamedFactory.write(resource, sql, params, "", false);
        }finally{
            if (release)
                resource.release();
        }
    }
    
    /**
     * Removes the category's KatParam links first and then the Kategoria row itself, as two
     * separate writes on the same resource.
     */
    public static void kategoriaDelete(int katId, ISqlDbResource resource, boolean release) throws ESqlDbException{
        try {
            String sql = "DELETE FROM KatParam WHERE KatId=:katId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("katId", katId));           
            TSqlDbNamedFactory.write(resource, sql, params, "", false);
            
            sql = "DELETE FROM Kategoria WHERE KatId=:katId";
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("katId", katId));           
            TSqlDbNamedFactory.write(resource, sql, params, "", false);
        }finally{
            if (release)
                resource.release();
        }
    }
    
    /**
     * writeOrUpdateKategoria calls this to clear the links before it writes them again.
     */
    public static void katParamDeleteAllForKategoria(int katId, ISqlDbResource resource, boolean release) throws ESqlDbException{
        try {
            String sql = "DELETE FROM KatParam WHERE KatId=:katId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("katId", katId));           
            TSqlDbNamedFactory.write(resource, sql, params, "", false);
        }finally{
            if (release)
                resource.release();
        }
    }
    
    /**
     * A null row converter leaves each record with the raw KatId column as the factory delivers
     * it.
     */
    public static UdrClosableIterator kategoriaReadAllId(ISqlDbResource resource, boolean release) throws ESqlDbException{
        
        try {
            String sql = "SELECT KatId FROM Kategoria";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
        }finally{
            if(release)
                resource.release();
        }

    }
    
    public static void updateKategoria(int katId, String nazwa, ISqlDbResource resource, boolean release) throws ESqlDbException{
        try {
            String sql = "UPDATE Kategoria SET Nazwa=:nazwa WHERE KatId=:katId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("nazwa", nazwa));
            params.add(TSqlDbNamedFactory.createParam("katId", katId));
            TSqlDbNamedFactory.write(resource, sql, params, "", false);
        }finally{
            if(release)
                resource.release();
        }
    }
    
    /**
     * A record carrying KatId is updated and keeps that id; otherwise its Nazwa is inserted and
     * the id comes from writeKategoria. In both cases all KatParam rows for the id are deleted and
     * rebuilt from the Parametry table, so an absent or empty Parametry leaves the category with
     * no parameters.
     */
    public static int writeOrUpdateKategoria(UdrStruct kategoria, ISqlDbResource resource, String version, boolean release) throws UdrException, ESqlDbException{
        try{
            // -1 is only a starting value, since both branches below assign the id.
            int kategoriaId = -1;
            if(kategoria.hasField("KatId")){
                ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                String updateSql = "UPDATE Kategoria SET";
                
                if(kategoria.hasField("Nazwa")){
                    updateSql += " Nazwa = :nazwa,";
                    params.add(TSqlDbNamedFactory.createParam("nazwa", kategoria.getFieldStringValue("Nazwa")));
                }
                
                // Example: with Nazwa "Kolor" the text "UPDATE Kategoria SET Nazwa = :nazwa,"
                // loses its comma and becomes "UPDATE Kategoria SET Nazwa = :nazwa WHERE KatId =
                // :katId". Without Nazwa nothing ends in a comma, so no UPDATE runs and only the
                // parameter links are rewritten.
                if (updateSql.endsWith(",")) {
                    updateSql = updateSql.substring(0, updateSql.length()-1);
                    updateSql += " WHERE KatId = :katId";
                    params.add(TSqlDbNamedFactory.createParam("katId", kategoria.getFieldIntegerValue("KatId")));
                    TSqlDbNamedFactory.write(resource, updateSql, params, "", false);
                }
                kategoriaId = kategoria.getFieldIntegerValue("KatId");
            }else{
                kategoriaId = writeKategoria(kategoria.getFieldStringValue("Nazwa"), version, resource, false);
            }

            katParamDeleteAllForKategoria(kategoriaId, resource, false);
            if(kategoria.hasField("Parametry")){
                UdrTable params = kategoria.getFieldTableValue("Parametry");
                if(params != null && params.getCount() > 0){
                    // Each element is cast to UdrStruct and gives ParId, Kolejnosc and WartDom;
                    // the element's own Kolejnosc value is what gets stored, not its index i.
                    for(int i = 0; i < params.getCount(); i++){
                        UdrStruct param = (UdrStruct)params.getValue(i);
                        // the resource is released once, in finally below
                        katParamWrite(kategoriaId, param.getFieldIntegerValue("ParId"), param.getFieldIntegerValue("Kolejnosc"), param.getFieldIntegerValue("WartDom"), resource, false);
                    }
                }
            }
            
            return kategoriaId;
        } finally {
            if(release)
                resource.release();
        }
    }
    
    /**
     * Turns a run of joined rows sharing one PPARID into a single record made of CategoryId, Name
     * and a CategoryValues table of structs.
     */
    private static class TCategoryUdrVerticalConvert implements UdrVerticalConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
            UdrRowConverter.UdrColumnMap convertedColumnMap = UdrFactory.createColumnMap();
            convertedColumnMap.put("CategoryId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            convertedColumnMap.put("Name", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            convertedColumnMap.put("CategoryValues", new TUdrColumnMapItem(2, UdrStruct.FieldType.TABLE));
            return convertedColumnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> valueRows) throws UdrException {
            Object[] convertedRow = new Object[3];

            TBaseUdrTable valueList = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // The id and name come from the first row of the run, since every row in it carries
            // the same PARAMETR columns.
            convertedRow[0] = UdrFactory.getKeyIdAsInt(valueRows.get(0)[columnMap.get("PPARID").getColumnNumber()]);
            convertedRow[1] = valueRows.get(0)[columnMap.get("PNAZWA").getColumnNumber()];
            
            for(int i = 0; i < valueRows.size(); i++){
                Object wartosc = valueRows.get(i)[columnMap.get("WWARTOSC").getColumnNumber()];
                Object kolejnosc = valueRows.get(i)[columnMap.get("WKOLEJNOSCLISTY").getColumnNumber()];
                Object tekst = valueRows.get(i)[columnMap.get("WTEKST").getColumnNumber()];                
                    // A row becomes a value only when WARTOSC, KOLEJNOSCLISTY and TEKST are all
                    // non-null, so the LEFT JOIN row of a parameter without values leaves
                    // CategoryValues empty. Example: a parameter with the value rows (1, 'Red')
                    // and (2, 'Blue') gives two structs with CategoryValueId 1 and 2; kolejnosc is
                    // only checked, not stored.
                    if (wartosc != null && kolejnosc != null && tekst != null) {
                        TBasicUdrStruct singleValue = new TBasicUdrStruct();
                        singleValue.addIntegerValue("CategoryValueId", UdrFactory.getKeyIdAsInt(valueRows.get(i)[columnMap.get("WWARTOSC").getColumnNumber()]));
                        singleValue.addStringValue("Name", new String((String) valueRows.get(i)[columnMap.get("WTEKST").getColumnNumber()]));
                        valueList.addElement(singleValue);
                    }  
            }
            
            convertedRow[2] =  valueList;
            return convertedRow;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] row, Object[] newRow) {
            UdrRowConverter.UdrColumnMapItem paridMap= columnMap.get("PPARID");
            if (UdrFactory.getKeyIdAsInt(row[paridMap.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(newRow[paridMap.getColumnNumber()]))
                return true;
            return false;
        }  
    }
    
}
