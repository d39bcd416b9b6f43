/*
 * Maps the RegulaTowar table, which holds the goods rows belonging to a rule, and reads all rows
 * for one RegulaId. The constructors set up six typed fields through updateStructure, and the
 * accessors read and write them by name. wczytajReguleTowar runs a named-parameter query and
 * converts each row with RegulaTowarConverter, whose fixed column positions follow its select
 * list. Pcm72Regula's converter calls it once per rule to build that rule's nested table.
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
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72RegulaTowar extends SqlDbTable implements Cloneable {
    
    //Default constructor
    public Pcm72RegulaTowar() {
        super();
        // A fresh TBasicUdrStruct is used here, while the other constructor takes the caller's
        // structure; the six fields registered are the same.
        UdrStruct us = new TBasicUdrStruct();
        updateStructure(us);
    }
    
    public Pcm72RegulaTowar(UdrStruct us) {
        super();
        this.updateStructure(us);
    }
    
    //Setters/Getters
    public void setRegulaId(int value) {
        // Each accessor key must match a name registered in updateStructure, because the values
        // are stored in the elements map under that name.
        setInteger("RegulaId", value);
    }
    
    public int getRegulaId() {
        return getInteger("RegulaId");
    }
    
    public void setTowId(int value) {
        setInteger("TowId", value);
    }
    
    public int getTowId() {
        return getInteger("TowId");
    }
    
    public void setIlosc(INumber value) {
        setDecimal("Ilosc", value);
    }
    
    public INumber getIlosc() {
        return getDecimal("Ilosc");
    }
    
    public void setCena(INumber value) {
        setDecimal("Cena", value);
    }
    
    public INumber getCena() {
        return getDecimal("Cena");
    }
    
    public void setParametr(int value) {
        setInteger("Parametr", value);
    }
    
    public int getParametr() {
        return getInteger("Parametr");
    }
    
    public void setZnaczenie(int value) {
        setInteger("Znaczenie", value);
    }
    
    public int getZnaczenie() {
        return getInteger("Znaczenie");
    }
    
    
    private String idFlds[] = {"RegulaId", "TowId", "Ilosc", "Cena", "Parametr", "Znaczenie"};
    
    // The table name
    private String tblName = "RegulaTowar";
    
    //Structure (fields) definition
    private void updateStructure(UdrStruct us) {
        // The structure holds RegulaId, TowId, Ilosc, Cena, Parametr and Znaczenie.
        this.elements = new HashMap<>();
        putInteger("RegulaId", us);
        putInteger("TowId", us);
        putDecimal("Ilosc", us);
        putDecimal("Cena", us);
        putInteger("Parametr", us);
        putInteger("Znaczenie", us);
        // The change flag is set only after all six fields have been entered.
        super.setChangeFlag();
    }

    /**
     * Returns an iterator over the rows whose RegulaId equals regulaId, and the caller should
     * close it. Unlike readRegulaByTime, a database failure reaches the caller as a checked
     * ESqlDbException.
     */
    public static UdrClosableIterator wczytajReguleTowar(ISqlDbResource dbResource, int regulaId, boolean pool) throws ESqlDbException {
        String query = "";
        query += "select " +
                "RegulaTowar.RegulaId, " +
                "RegulaTowar.TowId, " +
                "RegulaTowar.Ilosc, RegulaTowar.Cena, " +
                "RegulaTowar.Parametr, " +
                "RegulaTowar.Znaczenie ";

        query += "from RegulaTowar ";
        query += "where RegulaTowar.regulaId= :regulaId";

        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
        // The name matches the :regulaId placeholder, so the int is bound as a parameter instead
        // of being written into the SQL text.
        paramList.add(TSqlDbNamedFactory.createParam("regulaId", regulaId));

        return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, query, paramList, new RegulaTowarConverter(), pool);
    }

    @Override
    public Object clone() {
        // The copy starts from the default structure and then receives this instance's element
        // values in its own map.
        Pcm72RegulaTowar pcm72RegulaTowar = new Pcm72RegulaTowar();
        super.copyTo(pcm72RegulaTowar.elements);
        return pcm72RegulaTowar;
    }

    private static class RegulaTowarConverter implements UdrRowConverter {

        @Override
        /**
         * Uzupelnia tablice z mapowaniem kolumn
         */
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            // The incoming map is ignored, and positions follow the select order in
            // wczytajReguleTowar, from RegulaId at 0 to Znaczenie at 5.
            UdrColumnMap returnMap = UdrFactory.createColumnMap();
            returnMap.put("RegulaId", 0, UdrStruct.FieldType.INTEGER);
            returnMap.put("TowId", 1, UdrStruct.FieldType.INTEGER);
            returnMap.put("Ilosc", 2, UdrStruct.FieldType.BIGDECIMAL);
            returnMap.put("Cena", 3, UdrStruct.FieldType.BIGDECIMAL);
            returnMap.put("Parametr", 4, UdrStruct.FieldType.INTEGER);
            returnMap.put("Znaczenie", 5, UdrStruct.FieldType.INTEGER);
            return returnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {


            Object[] ret = new Object[6];
            // RegulaId and TowId are read without a null check, so both must be mapped and
            // non-null; the other four stay null when missing. Each value is parsed from its
            // string form, so a TowId of 42 becomes "42" and then int 42.
            ret[0] = TNumbersFactory.createNumber(row[columnMap.get("RegulaId").getColumnNumber()].toString()).asInt(); //regulaId
            ret[1] = TNumbersFactory.createNumber(row[columnMap.get("TowId").getColumnNumber()].toString()).asInt(); //tow_id
            if ((columnMap.get("Ilosc") != null) && (row[columnMap.get("Ilosc").getColumnNumber()] != null))
                ret[2] = TNumbersFactory.createNumber(row[columnMap.get("Ilosc").getColumnNumber()].toString()).asBigDecimal(); //ilosc;
            if ((columnMap.get("Cena") != null) && (row[columnMap.get("Cena").getColumnNumber()] != null))
                ret[3] = TNumbersFactory.createNumber(row[columnMap.get("Cena").getColumnNumber()].toString()).asBigDecimal(); //cena;
            if ((columnMap.get("Parametr") != null) && (row[columnMap.get("Parametr").getColumnNumber()] != null))
                ret[4] = TNumbersFactory.createNumber(row[columnMap.get("Parametr").getColumnNumber()].toString()).asInt(); //parametr;
            if ((columnMap.get("Znaczenie") != null) && (row[columnMap.get("Znaczenie").getColumnNumber()] != null))
                ret[5] = TNumbersFactory.createNumber(row[columnMap.get("Znaczenie").getColumnNumber()].toString()).asInt(); //znaczenie;

            return ret;
        }
    }
}
