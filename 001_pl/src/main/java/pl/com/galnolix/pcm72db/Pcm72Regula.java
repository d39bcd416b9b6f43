/*
 * Maps the Regula table to a field map and reads rule rows changed after a given time, each with
 * its RegulaTowar rows attached. The constructors build the typed field set through
 * updateStructure, and the getters and setters read and write those entries by key.
 * readRegulaByTime runs a named-parameter query and hands each row to RegulaConverter. Its
 * convertColumnMap fixes the column positions, and its convertRow turns raw values into typed ones
 * and runs a second query per rule through Pcm72RegulaTowar to fill a nested table. That nested
 * read needs the database resource given to the converter when it is built.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * The Pcm72Regula table implementation
 *
 */
public class Pcm72Regula extends SqlDbTable implements Cloneable {

    //Default constructor
    public Pcm72Regula() {
        super();
        // A fresh TBasicUdrStruct is passed here, while the other constructor lets the caller
        // supply the structure; the set of fields registered is the same either way.
        UdrStruct us = new TBasicUdrStruct();
        updateStructure(us);
    }

    public Pcm72Regula(UdrStruct us) {
        super();
        this.updateStructure(us);
    }

    //Setters/Getters
    public void setNazwa(java.lang.String value) {
        // Values live in the elements map under these names, so each key used by an accessor must
        // match a name registered in updateStructure.
        setString("Nazwa", value);
    }

    public java.lang.String getNazwa() {
        return getString("Nazwa");
    }

    public void setTyp(int value) {
        setInteger("Typ", value);
    }

    public int getTyp() {
        return getInteger("Typ");
    }

    public void setTypKarty(int value) {
        setInteger("TypKarty", value);
    }

    public int getTypKarty() {
        return getInteger("TypKarty");
    }

    public void setDataCzasOd(IDateTime value) {
        setDate("DataCzasOd", value);
    }

    public IDateTime getDataCzasOd() {
        return getDate("DataCzasOd");
    }

    public void setDataCzasDo(IDateTime value) {
        setDate("DataCzasDo", value);
    }

    public IDateTime getDataCzasDo() {
        return getDate("DataCzasDo");
    }

    public void setPriorytet(int value) {
        setInteger("Priorytet", value);
    }

    public int getPriorytet() {
        return getInteger("Priorytet");
    }

    public void setNumber1(INumber value) {
        setDecimal("Number1", value);
    }

    public INumber getNumber1() {
        return getDecimal("Number1");
    }

    public void setNumber2(INumber value) {
        setDecimal("Number2", value);
    }

    public INumber getNumber2() {
        return getDecimal("Number2");
    }

    public void setNumber3(INumber value) {
        setDecimal("Number3", value);
    }

    public INumber getNumber3() {
        return getDecimal("Number3");
    }

    public void setNumber4(INumber value) {
        setDecimal("Number4", value);
    }

    public INumber getNumber4() {
        return getDecimal("Number4");
    }

    public void setInt1(int value) {
        setInteger("Int1", value);
    }

    public int getInt1() {
        return getInteger("Int1");
    }

    public void setInt2(int value) {
        setInteger("Int2", value);
    }

    public int getInt2() {
        return getInteger("Int2");
    }

    public void setInt3(int value) {
        setInteger("Int3", value);
    }

    public int getInt3() {
        return getInteger("Int3");
    }

    public void setInt4(int value) {
        setInteger("Int4", value);
    }

    public int getInt4() {
        return getInteger("Int4");
    }

    public void setStr1(java.lang.String value) {
        setString("Str1", value);
    }

    public java.lang.String getStr1() {
        return getString("Str1");
    }

    public void setStr2(java.lang.String value) {
        setString("Str2", value);
    }

    public java.lang.String getStr2() {
        return getString("Str2");
    }

    public void setZmiana(IDateTime value) {
        setDate("Zmiana", value);
    }

    public IDateTime getZmiana() {
        return getDate("Zmiana");
    }

    public void setAktywny(int value) {
        setInteger("Aktywny", value);
    }

    public int getAktywny() {
        return getInteger("Aktywny");
    }

    private String idFlds[] = {"Nazwa", "Tzp", "TypKarty",
        "DataCzasOd", "DataCzasDo", "Priorytet",
        "Number1", "Number2", "Number3", "Number4",
        "Int1", "Int2", "Int3", "Int4",
        "Str1", "Str2",
        "Zmiana", "Aktywny"};

    // The table name
    private String tblName = "Regula";

    //Structure (fields) definition
    private void updateStructure(UdrStruct us) {
        // Replacing the map drops any earlier values, and each put call below then enters one of
        // the eighteen fields with its type.
        this.elements = new HashMap<>();
        putString("Nazwa", us);
        putInteger("Typ", us);
        putInteger("TypKarty", us);
        putDate("DataCzasOd", us);
        putDate("DataCzasDo", us);
        putInteger("Priorytet", us);
        putDecimal("Number1", us);
        putDecimal("Number2", us);
        putDecimal("Number3", us);
        putDecimal("Number4", us);
        putInteger("Int1", us);
        putInteger("Int2", us);
        putInteger("Int3", us);
        putInteger("Int4", us);
        putString("Str1", us);
        putString("Str2", us);
        putDate("Zmiana", us);
        putInteger("Aktywny", us);
        // The inherited change flag is set only once the whole field set has been entered.
        super.setChangeFlag();
    }

    /**
     * Returns an iterator over every Regula row whose Zmiana is strictly later than czas, so a row
     * changed exactly at czas is not returned. Passing the time of the previous read therefore
     * yields only later changes. The pool flag is passed through unchanged to the named-query
     * reader, and the caller should close the returned iterator.
     */
    public static UdrClosableIterator readRegulaByTime(ISqlDbResource dbResource, IDateTime czas, boolean pool) {
        String query = "";
        // The select order fixes the positions that RegulaConverter.convertColumnMap assumes:
        // RegulaId at index 0, then the eighteen fields in structure order up to Aktywny at index
        // 18. Adding or moving a column here needs the same change there.
        query += "select " +
                "Regula.RegulaId, " +
                "Regula.Nazwa, Regula.Typ, " +
                "Regula.TypKarty, " +
                "Regula.DataCzasOd, Regula.DataCzasDo, " +
                "Regula.Priorytet, " +
                "Regula.Number1, Regula.Number2, Regula.Number3, Regula.Number4, " +
                "Regula.Int1, Regula.Int2, Regula.Int3, Regula.Int4, " +
                "Regula.Str1, Regula.Str2, " +
                "Regula.Zmiana, Regula.Aktywny ";

        query += "from Regula ";
        query += "where Zmiana >:data";

        UdrClosableIterator udrIt;
        try {
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            // The parameter name must match the :data placeholder in the where clause.
            paramList.add(TSqlDbNamedFactory.createParam("data", czas));
            // Each row passes through a RegulaConverter built with the same resource, and the
            // nested goods queries reuse that resource.
            udrIt = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, query, paramList, new RegulaConverter(dbResource), pool);
        } catch (ESqlDbException ex) {
            // A database failure is rethrown unchecked, so callers get an IllegalStateException
            // carrying the cause instead of a checked ESqlDbException.
            throw new IllegalStateException("Regula read failed", ex);
        }
        return udrIt;

    }

    @Override
    public Object clone() {
        // The copy starts from the default structure and then receives this instance's element
        // values, which are copied into its map.
        Pcm72Regula pcm72Regula = new Pcm72Regula();
        super.copyTo(pcm72Regula.elements);
        return pcm72Regula;
    }

    /**
     * Converts each Regula result row into a 20-slot array and loads that rule's goods. It keeps
     * the database resource because every converted row issues its own nested query.
     */
    static class RegulaConverter implements UdrRowConverter {

        ISqlDbResource dbRes;
        IUdrIdFactory ud = TUdrIdFactory.createIdFactory();

        public RegulaConverter(ISqlDbResource dbRes) {
            this.dbRes = dbRes;
        }


        @Override
        /**
         * Uzupelnia tablice z mapowaniem kolumn
         */
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            // The incoming map is not consulted. Positions are fixed to match the select list in
            // readRegulaByTime, plus slot 19 for RegulaTowar, which has no SQL column and is
            // filled by convertRow with a nested table.
            UdrColumnMap returnMap = UdrFactory.createColumnMap();
            returnMap.put("RegulaId", 0, UdrStruct.FieldType.INTEGER);
            returnMap.put("Nazwa", 1, UdrStruct.FieldType.STRING);
            returnMap.put("Typ", 2, UdrStruct.FieldType.INTEGER);
            returnMap.put("TypKarty", 3, UdrStruct.FieldType.INTEGER);
            returnMap.put("DataCzasOd", 4, UdrStruct.FieldType.DATE);
            returnMap.put("DataCzasDo", 5, UdrStruct.FieldType.DATE);
            returnMap.put("Priorytet", 6, UdrStruct.FieldType.INTEGER);
            returnMap.put("Number1", 7, UdrStruct.FieldType.BIGDECIMAL);
            returnMap.put("Number2", 8, UdrStruct.FieldType.BIGDECIMAL);
            returnMap.put("Number3", 9, UdrStruct.FieldType.BIGDECIMAL);
            returnMap.put("Number4", 10, UdrStruct.FieldType.BIGDECIMAL);
            returnMap.put("Int1", 11, UdrStruct.FieldType.INTEGER);
            returnMap.put("Int2", 12, UdrStruct.FieldType.INTEGER);
            returnMap.put("Int3", 13, UdrStruct.FieldType.INTEGER);
            returnMap.put("Int4", 14, UdrStruct.FieldType.INTEGER);
            returnMap.put("Str1", 15, UdrStruct.FieldType.STRING);
            returnMap.put("Str2", 16, UdrStruct.FieldType.STRING);
            returnMap.put("Zmiana", 17, UdrStruct.FieldType.DATE);
            returnMap.put("Aktywny", 18, UdrStruct.FieldType.INTEGER);
            returnMap.put("RegulaTowar", 19, UdrStruct.FieldType.TABLE);
            return returnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            // Indices 0 to 18 follow the column map and index 19 holds the nested goods table. An
            // optional column that is unmapped or null stays null in its slot.
            Object[] ret = new Object[20];

            int regulaId = 0;

            // RegulaId is read without a null check, so every row must carry it, and its value
            // keys the nested RegulaTowar query below. Numbers go through their string form: a raw
            // value 7 becomes "7" and then int 7.
            regulaId = TNumbersFactory.createNumber(row[columnMap.get("RegulaId").getColumnNumber()].toString()).asInt();
            ret[0] = TNumbersFactory.createNumber(row[columnMap.get("RegulaId").getColumnNumber()].toString()).asInt(); //regulaId
            if ((columnMap.get("Nazwa") != null) && (row[columnMap.get("Nazwa").getColumnNumber()] != null))
                ret[1] = (java.lang.String) row[columnMap.get("Nazwa").getColumnNumber()]; //nazwa
            // Typ is converted to int, like the other integer columns.
            if ((columnMap.get("Typ") != null) && (row[columnMap.get("Typ").getColumnNumber()] != null))
                ret[2] = TNumbersFactory.createNumber(row[columnMap.get("Typ").getColumnNumber()].toString()).asInt(); //typ
            if ((columnMap.get("TypKarty") != null) && (row[columnMap.get("TypKarty").getColumnNumber()] != null))
                ret[3] = TNumbersFactory.createNumber(row[columnMap.get("TypKarty").getColumnNumber()].toString()).asInt(); //typkarty;
            // Date columns are cast directly, so the value must arrive as java.sql.Date; any other
            // type throws ClassCastException.
            if ((columnMap.get("DataCzasOd") != null) && (row[columnMap.get("DataCzasOd").getColumnNumber()] != null))
                ret[4] = (java.sql.Date) row[columnMap.get("DataCzasOd").getColumnNumber()]; //dataczasod;
            if ((columnMap.get("DataCzasDo") != null) && (row[columnMap.get("DataCzasDo").getColumnNumber()] != null))
                ret[5] = (java.sql.Date) row[columnMap.get("DataCzasDo").getColumnNumber()]; //dataczasdo;
            if ((columnMap.get("Priorytet") != null) && (row[columnMap.get("Priorytet").getColumnNumber()] != null))
                ret[6] = TNumbersFactory.createNumber(row[columnMap.get("Priorytet").getColumnNumber()].toString()).asInt(); //priorytet;
            // Decimal columns are parsed from their text into BigDecimal; a raw 12.50 is read as
            // "12.50" and converted from that.
            if ((columnMap.get("Number1") != null) && (row[columnMap.get("Number1").getColumnNumber()] != null))
                ret[7] = TNumbersFactory.createNumber(row[columnMap.get("Number1").getColumnNumber()].toString()).asBigDecimal(); //number1;
            if ((columnMap.get("Number2") != null) && (row[columnMap.get("Number2").getColumnNumber()] != null))
                ret[8] = TNumbersFactory.createNumber(row[columnMap.get("Number2").getColumnNumber()].toString()).asBigDecimal(); //number2;
            if ((columnMap.get("Number3") != null) && (row[columnMap.get("Number3").getColumnNumber()] != null))
                ret[9] = TNumbersFactory.createNumber(row[columnMap.get("Number3").getColumnNumber()].toString()).asBigDecimal(); //number3;
            if ((columnMap.get("Number4") != null) && (row[columnMap.get("Number4").getColumnNumber()] != null))
                ret[10] = TNumbersFactory.createNumber(row[columnMap.get("Number4").getColumnNumber()].toString()).asBigDecimal(); //number4;
            if ((columnMap.get("Int1") != null) && (row[columnMap.get("Int1").getColumnNumber()] != null))
                ret[11] = TNumbersFactory.createNumber(row[columnMap.get("Int1").getColumnNumber()].toString()).asInt(); //int1;
            if ((columnMap.get("Int2") != null) && (row[columnMap.get("Int2").getColumnNumber()] != null))
                ret[12] = TNumbersFactory.createNumber(row[columnMap.get("Int2").getColumnNumber()].toString()).asInt(); //int2;
            if ((columnMap.get("Int3") != null) && (row[columnMap.get("Int3").getColumnNumber()] != null))
                ret[13] = TNumbersFactory.createNumber(row[columnMap.get("Int3").getColumnNumber()].toString()).asInt(); //int3;
            if ((columnMap.get("Int4") != null) && (row[columnMap.get("Int4").getColumnNumber()] != null))
                ret[14] = TNumbersFactory.createNumber(row[columnMap.get("Int4").getColumnNumber()].toString()).asInt(); //int4;
            if ((columnMap.get("Str1") != null) && (row[columnMap.get("Str1").getColumnNumber()] != null))
                ret[15] = (java.lang.String) row[columnMap.get("Str1").getColumnNumber()]; //str1;
            if ((columnMap.get("Str2") != null) && (row[columnMap.get("Str2").getColumnNumber()] != null))
                ret[16] = (java.lang.String) row[columnMap.get("Str2").getColumnNumber()]; //str2;
            if ((columnMap.get("Zmiana") != null) && (row[columnMap.get("Zmiana").getColumnNumber()] != null))
                ret[17] = (java.sql.Date) row[columnMap.get("Zmiana").getColumnNumber()]; //zmiana;
            if ((columnMap.get("Aktywny") != null) && (row[columnMap.get("Aktywny").getColumnNumber()] != null))
                ret[18] = TNumbersFactory.createNumber(row[columnMap.get("Aktywny").getColumnNumber()].toString()).asInt(); //aktywny;

            // nested table with the rule's goods
            TBaseUdrTable regulaTowarTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // One extra query runs per rule, with pool false. Every goods row is copied into the
            // nested table before the iterator is closed.
            try {
                UdrClosableIterator regTowIt = Pcm72RegulaTowar.wczytajReguleTowar(dbRes, regulaId, false);
                while (regTowIt.next()){
                    regulaTowarTab.addElement(regTowIt.getCurrentValue());
                }
                regTowIt.close();
            } catch (ESqlDbException ex) {
                // A failure of the nested read surfaces as the UdrException that convertRow
                // declares, with the original cause kept.
                throw new UdrException("RegulaTowar read failed", ex);
            }

            // A rule with no goods still gets an empty nested table in slot 19, not null.
            ret[19] = regulaTowarTab;
            return ret;
        }
    }

}
