/*
 * Reads, writes and deletes rows of the JM table of units, each with an id JMid, a name Nazwa and
 * a precision Precyzja. Reads go through TJMUdrRowConverter, which puts the three columns at
 * positions 0 to 2. Of the two writers, writeJM always sends both values, filling in defaults, and
 * takes its SQL from saveOrUpdateJM by whether an id is present. writeOrUpdateJM instead builds an
 * UPDATE from only the fields the struct has, and releases the resource itself in a finally block.
 */
package pl.com.galnolix.pcm72db;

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

/**
 * Tabela definicji jednostek miary
 *
 */
public class TPcmJM {
    public static String selectByJMid() {
        return " SELECT Nazwa,Precyzja,JMid FROM JM WHERE JMid=:JMId";
    }

    public static UdrStruct readJMbyId(Integer aJMid, ISqlDbResource dbres, boolean arelease) throws ESqlDbException {

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("JMId", aJMid));
        return TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, selectByJMid(), params, new TJMUdrRowConverter(), arelease);
    }

    /**
     * Returns an iterator, so every row with that exact name is reached; the caller must close it.
     */
    public static UdrClosableIterator readJMByName(String nazwa, ISqlDbResource dbres, boolean release) throws ESqlDbException {

        String Query = "SELECT JMid,Nazwa,Precyzja FROM JM WHERE Nazwa=:nazwa";
        ArrayList Param = TSqlDbNamedFactory.createEmptyParamList();
        Param.add(TSqlDbNamedFactory.createParam("nazwa", nazwa));
        
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbres, Query, Param, new TJMUdrRowConverter(), release);
    }

    public static String selectAllJM() {
        return "SELECT JMid,Nazwa,Precyzja FROM JM";
    }

    public static UdrClosableIterator readAllJM(ISqlDbResource aDb, boolean arelease) throws ESqlDbException {

        ArrayList params = TSqlDbFactory.createEmptyParamList();
        return TSqlDbFactory.readIteratorWithRowConv(aDb, selectAllJM(), params, new TJMUdrRowConverter(), arelease);
    }

    /**
     * A null id selects the INSERT, which leaves JMid out of the column list; any other id selects
     * the UPDATE.
     */
    private static String saveOrUpdateJM(Integer JMid) {

        if (JMid == null) {

            return "INSERT INTO JM(Nazwa,Precyzja) Values(:Nazwa,:Precyzja)";
        }
        return "UPDATE JM SET Nazwa=:Nazwa,Precyzja=:Precyzja WHERE JMid=:JMid";
    }

    /*edycja  jednostki miary*/
    public static int writeJM(UdrStruct anodeJM, ISqlDbResource aDb, String aErrMsg, boolean arelease)
            throws UdrException, ESqlDbException {
        
        // Defaults when fields are absent: no id (so an insert), an empty name and precision 1.
        Integer jmid = null;
        if (anodeJM.hasField("JMid")) {
            
            jmid = anodeJM.getFieldIntegerValue("JMid");
        }
        
        String jmnazwa = "";
        if (anodeJM.hasField("Nazwa")) {
            
            jmnazwa = anodeJM.getFieldStringValue("Nazwa");
        }
        
        Integer jmprecyzja = 1;
        if (anodeJM.hasField("Precyzja")) {
            
            jmprecyzja = anodeJM.getFieldIntegerValue("Precyzja");
        }
        
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("Nazwa", jmnazwa));
        params.add(TSqlDbNamedFactory.createParam("Precyzja", jmprecyzja));
        // The insert returns the factory's write result and passes aErrMsg; the update ignores the
        // write result and returns the given id instead, unboxed to int.
        if (jmid == null) {

            return TSqlDbNamedFactory.write(aDb, saveOrUpdateJM(jmid), params, aErrMsg, arelease);
        } else {

            params.add(TSqlDbNamedFactory.createParam("JMid", jmid));
            TSqlDbNamedFactory.write(aDb, saveOrUpdateJM(jmid), params, "", arelease);
        }

        return jmid;
    }

    /**
     * Dodaje lub aktualizuje definicję jednostki miary
     *
     * @param anode - UDR zawierający definicję jednostki miary
     * @param aDb - aktualne połączenie do bazy SqlDb
     * @param aErrMsg - komunikat przekazywany przy wstawianiu nowej jednostki
     * @param arelease - zwalnianie połączenia
     * @return id wstawionego lub zmienionego wiersza
     * @throws UdrException błąd struktury UDR
     * @throws ESqlDbException błąd bazy danych
     */
    public static int writeOrUpdateJM(UdrStruct anode, ISqlDbResource aDb, String aErrMsg, boolean arelease)
            throws UdrException, ESqlDbException {

        try {
            String query = "";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            // Chooses UPDATE when the struct has a field named JMId, INSERT otherwise.
            if (anode.hasField("JMId")) {
                query = "UPDATE JM SET";

                if (anode.hasField("Nazwa")) {

                    query = query + " Nazwa = :nazwa,";
                    params.add(TSqlDbNamedFactory.createParam("nazwa", anode.getFieldStringValue("Nazwa")));
                }

                if (anode.hasField("Precyzja")) {

                    query = query + " Precyzja = :precyzja,";
                    params.add(TSqlDbNamedFactory.createParam("precyzja", anode.getFieldIntegerValue("Precyzja")));
                }
                // A trailing comma means at least one column was added, and it is cut off before
                // the WHERE clause. Example: with only Nazwa present the text becomes UPDATE JM
                // SET Nazwa = :nazwa WHERE JMId = :jmId. With no column present, the id is
                // returned without touching the database.
                if (query.endsWith(",")) {
                    query = query.substring(0, query.length() - 1);
                } else {
                    // nothing to update
                    return anode.getFieldIntegerValue("JMId");
                }

                query = query + " WHERE JMId = :jmId";
                params.add(TSqlDbNamedFactory.createParam("jmId", anode.getFieldIntegerValue("JMId")));
                // Writes pass false so the finally block is the single place the resource is
                // released, also when a write throws.
                TSqlDbNamedFactory.write(aDb, query, params, "", false);
                return anode.getFieldIntegerValue("JMId");

            } else {

                // Unlike writeJM, no defaults are applied here; both values are read straight from
                // the struct.
                query = "INSERT INTO JM(Nazwa, Precyzja) VALUES (:nazwa, :precyzja)";
                params.add(TSqlDbNamedFactory.createParam("nazwa", anode.getFieldStringValue("Nazwa")));
                params.add(TSqlDbNamedFactory.createParam("precyzja", anode.getFieldIntegerValue("Precyzja")));
                return TSqlDbNamedFactory.write(aDb, query, params, aErrMsg, false);
            }
        } finally {

            if (arelease) {
                aDb.release();
            }
        }
    }

    /*usuniecie jednostki miary*/
    public static void deleteJM(Integer ajmid, ISqlDbResource arDb, boolean arelease)
            throws ESqlDbException {
        String jmid = "DELETE FROM JM WHERE JMId=:JMId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("JMId", ajmid));
        TSqlDbNamedFactory.write(arDb, jmid, params, "", arelease);
    }

    private static class TJMUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap aColMap) {

            UdrRowConverter.UdrColumnMap aNewColMap = UdrFactory.createColumnMap();
            // Fixed positions 0 to 2; convertRow fills the same slots.
            aNewColMap.put("JMid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            aNewColMap.put("Nazwa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            aNewColMap.put("Precyzja", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            return aNewColMap;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap aColMap, Object[] aRecord) throws UdrException {
            Object[] aNewRecord = new Object[3];
            aNewRecord[0] = UdrFactory.getKeyIdAsInt(aRecord[aColMap.get("JMid").getColumnNumber()]);
            // Nazwa and Precyzja are copied as the driver returned them, without conversion; only
            // the id goes through getKeyIdAsInt.
            aNewRecord[1] = aRecord[aColMap.get("Nazwa").getColumnNumber()];
            aNewRecord[2] = aRecord[aColMap.get("Precyzja").getColumnNumber()];
            return aNewRecord;
        }
    }
}
