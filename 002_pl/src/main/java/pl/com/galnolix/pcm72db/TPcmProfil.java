/*
 * Reads and writes operator profiles kept in three tables: Profil, the terminal links in
 * ProfilKasa, and per-group settings in ProfilKonfig. readAllProfiles builds one of three queries
 * and passes its rows to one of two private converters. For each profile row, the converter runs a
 * second query through TPcmProfilKonfig.readProfilKonfig and attaches that profile's settings as a
 * nested table. writeOrUpdateProfile updates or inserts the Profil row, then deletes all of the
 * profile's ProfilKonfig rows and rewrites them from the authorities entries, which
 * writeProfilKonfig splits into 255-character pieces. Every helper works on the caller's
 * ISqlDbResource.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

public class TPcmProfil {

    /**
     * Binds the named parameters :type and :name; Aktywny is always 1 and both timestamps come
     * from the server's getdate().
     */
    private static String insertProfileQuery() {
        return "INSERT INTO Profil (Typ, Nazwa, Aktywny, Zmiana, Utworzony) VALUES (:type, :name, 1, getdate(), getdate())";
    }

    /**
     * Positional parameters, in order: ProfilId, ParGrupa, ParNazwa, Kolejny, Wartosc;
     * writeProfilKonfig binds them as indexes 1 to 5.
     */
    private static String insertNewParamQuery() {
        return "INSERT INTO ProfilKonfig(ProfilId, ParGrupa, ParNazwa, Kolejny, Wartosc, Zmiana, Utworzony) "
                + "VALUES(?, ?, ?, ?, ?, getDate(), getDate())";
    }

    /**
     * Deletes every setting row of the profile in all groups, not only the authorities group.
     */
    private static String deleteParamQuery() {
        return "DELETE FROM ProfilKonfig WHERE ProfilId = ?";
    }

    private static String updateOperatorProfileQuery() {
        return "UPDATE Profil SET Nazwa = :name, Typ = :type, Zmiana = getDate() WHERE ProfilId = :profilId";
    }

    private static String insertKasaProfilQuery() {
        return "insert into ProfilKasa (ProfilId, KasaId) values (:profilId, :kasaId)";
    }

    /**
     * Returns an open iterator for the caller to close. With singlePos true, rows go through
     * TProfilUdrVerticalConverter, which uses requestedTable as the settings group, and only
     * kasaId[0] is used. With singlePos false, every id in kasaId goes into an IN list and rows go
     * through TProfilUdrVerticalConverterPcPos, which also returns KasaId.
     */
    public static UdrClosableIterator readAllProfiles(ISqlDbResource dbRes, boolean singlePos, int[] kasaId, final String requestedTable, boolean inTransaction) throws ESqlDbException {
        String query;
        UdrClosableIterator dbIt;
        ArrayList params = TSqlDbFactory.createEmptyParamList();

        if (singlePos) {
            // For this table, profiles are picked by type instead of by terminal: one lookup for
            // each type 0 to 3, and kasaId is not used.
            if (requestedTable.equalsIgnoreCase("authorities_mPos")) {

                ArrayList<Integer> profilIds = new ArrayList<Integer>();
                String typeQuery = "SELECT ProfilId FROM Profil WHERE typ = :dTyp";
                List<Integer> profilTypes = Arrays.asList(new Integer[]{0, 1, 2, 3});
                for (Integer profilType : profilTypes) {
                    ArrayList typeParams = new ArrayList();
                    typeParams.add(TSqlDbNamedFactory.createParam("dTyp", profilType));
                    // At most one struct comes back per type, so at most four ids are collected; a
                    // null result means the type has no profile and is skipped.
                    UdrStruct typeStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, typeQuery, typeParams, null, false);
                    if (typeStruct != null) {
                        try {
                            profilIds.add(UdrFactory.getKeyIdAsInt(typeStruct.getFieldObjectValue("ProfilId")));
                        } catch (UdrException ex) {
                            throw new ESqlDbException("Błąd przy odczycie profili operatorów. ", ex);
                        }
                    }

                }

                // Joins the ids into a comma list; for example, ids 5 and 9 give "5,9".
                String whereCondition = new String("");
                Iterator<Integer> it = profilIds.iterator();
                while (it.hasNext()) {
                    whereCondition += it.next();
                    if (it.hasNext()) {
                        whereCondition += ",";
                    }
                }
                // With no ids the list would be empty and the IN clause would have nothing in it,
                // so a single 0 is used instead.
                if (whereCondition.length() == 0) {
                    whereCondition = "0";
                }

                query = "select"
                        + " p.ProfilId, p.Typ, p.Nazwa, p.Aktywny, p.Zmiana, p.Utworzony"
                        + " from Profil p "
                        + " WHERE p.ProfilId in (" + whereCondition + ")";
            } else {

                // The join starts from ProfilKasa, so a profile linked to terminal kasaId[0]
                // appears once per link; the single positional parameter binds that terminal id.
                query = "select"
                        + " p.ProfilId, p.Typ, p.Nazwa, p.Aktywny, p.Zmiana, p.Utworzony"
                        + " from Profil p right join ProfilKasa pk on pk.ProfilId = p.ProfilId"
                        + " WHERE pk.KasaId = ?";

                params.add(TSqlDbFactory.createParam(1, kasaId[0]));
            }
            dbIt = TSqlDbFactory.readIteratorWithRowConv(dbRes, query, params, new TProfilUdrVerticalConverter(dbRes, requestedTable), inTransaction);
        } else {
            // The terminal ids are written into the SQL text instead of being bound, so params
            // stays empty. Because the WHERE filters on KasaId, profiles without any terminal link
            // are dropped even though the join is a left join. For kasaId {3, 7} the clause ends
            // "IN (3, 7)".
            query = "select"
                    + " p.ProfilId, pk.KasaId, p.Typ, p.Nazwa, p.Aktywny, p.Zmiana, p.Utworzony"
                    + " from Profil p"
                    + " left join ProfilKasa pk on pk.ProfilId = p.ProfilId"
                    + " WHERE KasaId IN (";
            for (int index = 0; index < kasaId.length; index++) {
                query += kasaId[index];
                if (index < kasaId.length - 1) {
                    query += ", ";
                }
            }
            query += ")";
            dbIt = TSqlDbFactory.readIteratorWithRowConv(dbRes, query, params, new TProfilUdrVerticalConverterPcPos(dbRes), inTransaction);
        }
        return dbIt;
    }

    /**
     * Tests for a table by selecting from it: any ESqlDbException gives false and a successful
     * read gives true. The finally block closes the iterator on both paths.
     */
    public static boolean isTableExist(ISqlDbResource dbRes, String tableName, boolean inTransaction) {

        String query = "select 1 from " + tableName;
        UdrClosableIterator dbIt = null;

        try {
            dbIt = TSqlDbFactory.readIteratorWithRowConv(dbRes, query, TSqlDbFactory.createEmptyParamList(), null, inTransaction);
        } catch (ESqlDbException ex) {
            return false;
        } finally {
            if (dbIt != null) {
                dbIt.close();
            }
        }

        return true;
    }

    /**
     * Takes the update path when values has a ProfileId field; otherwise it inserts a profile and
     * links it to the terminal given in PosId. Afterwards, if an AUTHORITIES table is present,
     * each of its entries is stored from its Name and Type fields. Returns the id as an
     * identifier, or null while profilId is still -1. When closeOnRelease is true, dbRes is
     * released in finally, including after an exception.
     */
    public static UdrIdentifier writeOrUpdateProfile(ISqlDbResource dbRes, UdrStruct values, IUdrIdFactory idFactory, boolean closeOnRelease) throws ESqlDbException, UdrException, SqlDbNoneTransactionException {
        int profilId = -1;
        try {
            if (values.hasField("ProfileId")) { // Update
                profilId = idFactory.getIntFromId(values.getFieldIdentifierValue("ProfileId"));
                ArrayList params = new ArrayList();
                params.add(TSqlDbNamedFactory.createParam("ProfilId", profilId));
                params.add(TSqlDbNamedFactory.createParam("type", values.getFieldIntegerValue("Type")));
                params.add(TSqlDbNamedFactory.createParam("name", values.getFieldStringValue("Name")));
                TSqlDbNamedFactory.write(dbRes, updateOperatorProfileQuery(), params, "", false);
            } else { //Insert
                ArrayList params = new ArrayList();
                params.add(TSqlDbNamedFactory.createParam("type", values.getFieldIntegerValue("Type")));
                params.add(TSqlDbNamedFactory.createParam("name", values.getFieldStringValue("Name")));
                // The last argument is the SQL that fetches the newly generated key, so write
                // returns the new ProfilId used below.
                profilId = TSqlDbNamedFactory.write(dbRes, insertProfileQuery(), params, dbRes.getLastAddedIdSql(), false);
                writeProfilKasa(dbRes, profilId, values.getFieldIntegerValue("PosId"), false);
            }
            // Deletion happens before the rewrite, so a call without AUTHORITIES leaves the
            // profile with no settings at all.
            if (profilId > -1) {
                deleteProfilKonfig(dbRes, profilId, false);
                if (values.hasField("AUTHORITIES")) {
                    UdrTable authoritiesTable = values.getFieldTableValue("AUTHORITIES");
                    for (int i = 0; i < authoritiesTable.getCount(); i++) {
                        UdrStruct permission = (UdrStruct) authoritiesTable.getValue(i);
                        // The group "authorities" is the same group
                        // TProfilUdrVerticalConverterPcPos reads back.
                        writeProfilKonfig(dbRes, profilId, "authorities", permission.getFieldStringValue("Name"), permission.getFieldStringValue("Type"));
                    }
                }
                return idFactory.createFromInt(profilId);
            }
        } finally {
            if (closeOnRelease) {
                dbRes.release();
            }
        }
        return null;
    }

    /**
     * Stores one setting as consecutive rows of at most 255 characters each, numbered by Kolejny
     * from 0. For example, a 600-character value becomes pieces of 255, 255 and 90 with Kolejny 0,
     * 1 and 2. An empty value writes no row, and the group is stored in lower case.
     */
    private static void writeProfilKonfig(ISqlDbResource dbRes, int profilId, final String parGrupa, String parNazwa, String parValue) throws ESqlDbException {
        int kk = 0;
        while (parValue.length() > 0) {
            final String wartosc;
            if (parValue.length() > 255) {
                wartosc = parValue.substring(0, 255);
                parValue = parValue.substring(255);
            } else {
                wartosc = parValue.substring(0);
                parValue = "";
            }
            ArrayList params = new ArrayList();
            params.add(TSqlDbFactory.createParam(1, profilId));
            params.add(TSqlDbFactory.createParam(2, parGrupa.toLowerCase()));
            params.add(TSqlDbFactory.createParam(3, parNazwa));
            params.add(TSqlDbFactory.createParam(4, kk));
            params.add(TSqlDbFactory.createParam(5, wartosc));
            TSqlDbFactory.write(dbRes, insertNewParamQuery(), params, "", false);

            // For this setting only: after each piece is inserted, every ProfilKonfig row with
            // that name, in any profile, is set to that piece's value.
            if (parNazwa.equalsIgnoreCase("HideButtonsWithUnavailableAction")) {
                String updateQuery = "Update ProfilKonfig set Wartosc = :paramValue where ParNazwa = :paramName";
                ArrayList updateParams = new ArrayList();
                updateParams.add(TSqlDbNamedFactory.createParam("paramValue", wartosc));
                updateParams.add(TSqlDbNamedFactory.createParam("paramName", parNazwa));
                TSqlDbNamedFactory.write(dbRes, updateQuery, updateParams, "", false);
            }

            kk++;
        }
    }

    private static void deleteProfilKonfig(ISqlDbResource dbRes, int profilId, boolean inTransaction) throws ESqlDbException {
        ArrayList params = new ArrayList();
        params.add(TSqlDbFactory.createParam(1, profilId));
        TSqlDbFactory.write(dbRes, deleteParamQuery(), params, "", inTransaction);
    }

    private static void writeProfilKasa(ISqlDbResource dbRes, int profilId, int kasaId, boolean inTransaction) throws ESqlDbException {
        ArrayList params = new ArrayList();
        params.add(TSqlDbNamedFactory.createParam("profilId", profilId));
        params.add(TSqlDbNamedFactory.createParam("kasaId", kasaId));
        TSqlDbNamedFactory.write(dbRes, insertKasaProfilQuery(), params, "", inTransaction);
    }

    /**
     * Turns each row of the multi-terminal query into seven fields: ProfileId as an identifier,
     * Type, Name, Zmiana, Utworzony, the AUTHORITIES table and KasaId. The key order in
     * convertColumnMap has to match the array indexes that convertRow fills.
     */
    private static class TProfilUdrVerticalConverterPcPos implements UdrRowConverter {

        private ISqlDbResource dbRes = null;
        /**
         * Turns the int ProfilId into the identifier stored in field 0.
         */
        private IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

        private TProfilUdrVerticalConverterPcPos(ISqlDbResource dbRes) {
            this.dbRes = dbRes;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap dbItColumnMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            int column = 0;
            result.put("ProfileId", new TUdrColumnMapItem(column++, UdrStruct.FieldType.IDENTIFIER));
            result.put("Type", new TUdrColumnMapItem(column++, UdrStruct.FieldType.INTEGER));
            result.put("Name", new TUdrColumnMapItem(column++, UdrStruct.FieldType.STRING));
            result.put("Zmiana", new TUdrColumnMapItem(column++, UdrStruct.FieldType.DATE));
            result.put("Utworzony", new TUdrColumnMapItem(column++, UdrStruct.FieldType.DATE));
            result.put("AUTHORITIES", new TUdrColumnMapItem(column++, UdrStruct.FieldType.TABLE));
            result.put("KasaId", new TUdrColumnMapItem(column++, UdrStruct.FieldType.INTEGER));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap dbItColumnMap, Object[] row) throws UdrException {
            Object[] result = new Object[7];
            int profilId = UdrFactory.getKeyIdAsInt(row[dbItColumnMap.get("ProfilId").getColumnNumber()]);
            result[0] = idFactory.createFromInt(profilId);
            result[1] = row[dbItColumnMap.get("Typ").getColumnNumber()];
            result[2] = row[dbItColumnMap.get("Nazwa").getColumnNumber()];
            result[3] = row[dbItColumnMap.get("Zmiana").getColumnNumber()];
            result[4] = row[dbItColumnMap.get("Utworzony").getColumnNumber()];

            TBaseUdrTable authoritiesTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            UdrClosableIterator authorityIt = null;
            // A second query runs on the same dbRes for each profile row while the outer iterator
            // is still open. A read error is only printed, so the row still comes back, holding
            // whatever settings were read before the error.
            try {
                authorityIt = TPcmProfilKonfig.readProfilKonfig(this.dbRes, profilId, "authorities", false);
                while (authorityIt.next()) {
                    authoritiesTable.addElement(authorityIt.getCurrentValue());
                }
            } catch (ESqlDbException ex) {
                ex.printStackTrace();
            } finally {
                if (authorityIt != null) {
                    authorityIt.close();
                }
            }
            result[5] = authoritiesTable;
            result[6] = row[dbItColumnMap.get("KasaId").getColumnNumber()];
            return result;
        }

    }

    /**
     * Works like the PcPos converter, for the single-terminal reads: ProfilId stays a plain int,
     * there is no KasaId, and the nested Konfig table holds the settings of the group given as
     * paramGroup.
     */
    private static class TProfilUdrVerticalConverter implements UdrRowConverter {

        private ISqlDbResource dbRes = null;
        private final String paramGroup;

        private TProfilUdrVerticalConverter(ISqlDbResource dbRes, final String paramGroup) {
            this.dbRes = dbRes;
            this.paramGroup = paramGroup;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap dbItColumnMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            int column = 0;
            result.put("ProfilId", new TUdrColumnMapItem(column++, UdrStruct.FieldType.INTEGER));
            result.put("Typ", new TUdrColumnMapItem(column++, UdrStruct.FieldType.INTEGER));
            result.put("Nazwa", new TUdrColumnMapItem(column++, UdrStruct.FieldType.STRING));
            result.put("Zmiana", new TUdrColumnMapItem(column++, UdrStruct.FieldType.DATE));
            result.put("Utworzony", new TUdrColumnMapItem(column++, UdrStruct.FieldType.DATE));
            result.put("Konfig", new TUdrColumnMapItem(column++, UdrStruct.FieldType.TABLE));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap dbItColumnMap, Object[] row) throws UdrException {
            Object[] result = new Object[6];
            int profilId = UdrFactory.getKeyIdAsInt(row[dbItColumnMap.get("ProfilId").getColumnNumber()]);
            result[0] = profilId;
            result[1] = row[dbItColumnMap.get("Typ").getColumnNumber()];
            result[2] = row[dbItColumnMap.get("Nazwa").getColumnNumber()];
            result[3] = row[dbItColumnMap.get("Zmiana").getColumnNumber()];
            result[4] = row[dbItColumnMap.get("Utworzony").getColumnNumber()];

            TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            UdrClosableIterator konfigIt = null;
            try {
                konfigIt = TPcmProfilKonfig.readProfilKonfig(this.dbRes, profilId, this.paramGroup, false);
                while (konfigIt.next()) {
                    table.addElement(konfigIt.getCurrentValue());
                }
            } catch (ESqlDbException ex) {
                ex.printStackTrace();
            } finally {
                if (konfigIt != null) {
                    konfigIt.close();
                }
            }
            result[5] = table;
            return result;
        }

    }

}
