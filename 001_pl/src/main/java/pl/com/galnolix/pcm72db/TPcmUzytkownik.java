/*
 * Reads and writes rows of the Uzytkownik table and their Uprawnienie permission rows through the
 * TSqlDbFactory and TSqlDbNamedFactory helpers. Reads return either an iterator or a single
 * UdrStruct. Row converters rename and default columns, and vertical converters fold the several
 * joined rows of one user into one output row that summarises that user's permission kinds. Writes
 * insert or update a Uzytkownik row and can then replace its whole set of Uprawnienie rows. Most
 * methods take an ISqlDbResource and an autoRlseDbres flag; nested calls pass false so that the
 * outer method alone decides whether the resource is released once its work ends.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Every member is static and holds no state between calls. The caller owns the ISqlDbResource and
 * uses autoRlseDbres to choose whether the called method releases it.
 */
public class TPcmUzytkownik {

    /**
     * The inner JOIN gives one row per user and permission pair, so a user with no Uprawnienie
     * rows does not appear. The converter merges each user's rows into one 17-field row with
     * English field names, and the returned iterator yields those merged rows.
     */
    public static UdrClosableIterator readUzytkownikAll(ISqlDbResource dbres, boolean autoRlseDbres) throws pl.com.galnolix.sqldb.ESqlDbException {
        return TSqlDbFactory.readIteratorWithVertConv(dbres,
                " SELECT uz.Uzid AS Uzid,"
                + "         uz.Identyfikator AS Identyfikator,"
                + "         uz.Haslo AS Haslo,"
                + "         uz.Nazwisko AS Nazwisko,"
                + "         uz.Aktywny AS Aktywny,"
                + "         uz.NrKasjera AS NrKasjera,"
                + "         uz.Rola AS Rola,"
                + "         uz.KodKasjera AS KodKasjera,"
                + "         uz.NrSzuflady AS NrSzuflady,"
                + "         up.Rodzaj AS Rodzaj"
                + "  FROM Uzytkownik uz"
                + " JOIN Uprawnienie up ON (uz.Uzid = up.UzId)",
                TSqlDbFactory.createEmptyParamList(),
                new TUzytkownikAllUdrVertConverter(),
                autoRlseDbres);
    }

    /**
     * Turns the Polish-named columns from readUzytkownikAll into a fixed 17-slot layout. Per-user
     * fields come from the first row of a group, and the Rodzaj values of all rows in the group go
     * into one nested table.
     */
    private static class TUzytkownikAllUdrVertConverter implements UdrVerticalConverter {

        /**
         * Created once per converter in the constructor and reused for every group to wrap the
         * integer Uzid as the OperatorId identifier.
         */
        private IUdrIdFactory locIdFactory = null;

        public TUzytkownikAllUdrVertConverter() {
            locIdFactory = TUdrIdFactory.createIdFactory();
        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap commonColumnMap) {
            // Each put takes the next index, so the order of these calls fixes every field's
            // position and must match the slots that convertRowList fills. For example,
            // RoleTypeTab is the seventeenth put, which gives it index 16, the slot set by
            // row[16].
            int columnIndex = 0;
            UdrRowConverter.UdrColumnMap newColumnMap = UdrFactory.createColumnMap();

            newColumnMap.put("OperatorId", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.IDENTIFIER));
            newColumnMap.put("Identifier", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("Name", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("FamilyName", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("Description", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("EncodedPassword", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("RoleKey", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("IsDeleted", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.BOOLEAN));
            newColumnMap.put("IsReadOnly", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.BOOLEAN));
            newColumnMap.put("CashierNumber", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("IdCardCode", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("IsOffline", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.BOOLEAN));
            newColumnMap.put("PosId", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.IDENTIFIER));
            newColumnMap.put("PrepaidUser", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("PrepaidPassword", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("RoleName", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("RoleTypeTab", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.TABLE));
            return newColumnMap;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap commonColumnMap, Object[] commonRowBuffer, Object[] currentRow) {
            // The lookup goes through the source column map because these rows still have the
            // query's layout, not the English layout built above.
            UdrRowConverter.UdrColumnMapItem identifierItem = commonColumnMap.get("Uzid");
            // Both sides go through getKeyIdAsInt so that the Uzid values are compared as ints. A
            // different value marks the start of the next user's group.
            if (UdrFactory.getKeyIdAsInt(commonRowBuffer[identifierItem.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(currentRow[identifierItem.getColumnNumber()])) {
                return true;
            }

            return false;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap commonColumnMap, ArrayList<Object[]> listRowDataBuffer) throws UdrException {
            // Set when any row of the group has the kind 60. It then drives the choice of RoleKey
            // and RoleName below.
            boolean hasOpetor = false;
            // All 17 slots are filled in the code below. Name and Description are empty strings.
            // IsDeleted is true only when Aktywny is exactly 0, so 1 or 2 both give false.
            // IsReadOnly and IsOffline are false, PosId is a null identifier, and both prepaid
            // fields are empty.
            Object[] row = new Object[17];

            // Also serves as the loop index. Identyfikator, Haslo, Nazwisko, Aktywny, NrKasjera
            // and KodKasjera repeat on every joined row of one user, which is why the first
            // buffered row alone supplies them.
            int uprawnienieRowsCount = 0;

            //OperatorId
            row[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(listRowDataBuffer.get(0)[commonColumnMap.get("Uzid").getColumnNumber()]));
            //Identifier
            row[1] = listRowDataBuffer.get(0)[commonColumnMap.get("Identyfikator").getColumnNumber()];
            //Name
            row[2] = new String(""); 
            //FamilyName
            row[3] = listRowDataBuffer.get(0)[commonColumnMap.get("Nazwisko").getColumnNumber()];
            //Description
            row[4] = new String("");

            //EncodedPassword
            row[5] = listRowDataBuffer.get(0)[commonColumnMap.get("Haslo").getColumnNumber()];
            

            //CashierNumber
            row[9] = (Integer)listRowDataBuffer.get(0)[commonColumnMap.get("NrKasjera").getColumnNumber()];
            //IsDeleted
            row[7] = (((Integer)listRowDataBuffer.get(0)[commonColumnMap.get("Aktywny").getColumnNumber()]).intValue() == 0 ? new Boolean(true) : new Boolean(false));
            //IsReadOnly
            row[8] = new Boolean(false);
            //RoleTypeTab
            TBaseUdrTable rodzajUprawnien = new TBaseUdrTable(UdrStruct.FieldType.INTEGER);
            // Every row of the group contributes its kind to RoleTypeTab in arrival order,
            // including a null kind. Example: rows with kinds 57 and 60 give the table [57, 60]
            // and set hasOpetor.
            for (uprawnienieRowsCount = 0; uprawnienieRowsCount < listRowDataBuffer.size(); uprawnienieRowsCount++) {
                // The null test runs first so that a missing kind skips the comparison with 60
                // instead of failing on intValue. The addElement call below still stores the null.
                if (listRowDataBuffer.get(uprawnienieRowsCount)[commonColumnMap.get("Rodzaj").getColumnNumber()]!=null && 
                    ((Integer)listRowDataBuffer.get(uprawnienieRowsCount)[commonColumnMap.get("Rodzaj").getColumnNumber()]).intValue() == 60)
                    hasOpetor = true;
                // UPRAWNIENIA
                rodzajUprawnien.addElement((Integer)listRowDataBuffer.get(uprawnienieRowsCount)[commonColumnMap.get("Rodzaj").getColumnNumber()]);
            }
            // RoleKey and its display name are chosen as a pair. Any kind 60 gives OPERATOR and
            // the first name; otherwise the result is NONE with the second name.
            if (hasOpetor)
            {
                //RoleKey
                row[6] = "OPERATOR";
                //RoleName
                row[15] = "Użytkownik";               
            } else
            {
                //RoleKey
                row[6] = "NONE";
                //RoleName
                row[15] = "Brak uprawnień";       
            }
            
            //IdCardCode
            Object jakiTyKodStyn = listRowDataBuffer.get(0)[commonColumnMap.get("KodKasjera").getColumnNumber()];
            // A null KodKasjera becomes an empty string, so IdCardCode holds either that empty
            // string or the stored code.
            if (jakiTyKodStyn==null)
                row[10] = new String("");
            else
                row[10] = (String)listRowDataBuffer.get(0)[commonColumnMap.get("KodKasjera").getColumnNumber()];
            
            //IsOffline
            row[11] = new Boolean(false);
            //PosId
            row[12] = UdrFactory.createNullIdentifier();
            //PrepaidUser
            row[13] = "";
            //PrepaidPassword
            row[14] = "";
            // The nested table of kinds takes the last slot, index 16, which matches the last
            // column map entry.
            row[16] = rodzajUprawnien;

            // The row is returned positionally. Its meaning comes only from the column map built
            // in convertColumnMap.
            return row;
        }
    }

    /**
     * Lists the nine Uzytkownik columns with their SQL parameter types. readSimpleUzytkownik
     * builds its row converter from this list, so each entry has to name a column that SELECT U.*
     * returns. A new list is built on every call, so a caller may change it.
     */
    public static List<DbFactory.IFieldDefinition> getUzytkownikFields() {
        List<DbFactory.IFieldDefinition> fields = new ArrayList<DbFactory.IFieldDefinition>();
        fields.add(DbFactory.getFieldDefinition("UzId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        fields.add(DbFactory.getFieldDefinition("Identyfikator", ISqlDbStatementBaseParam.ParamType.STRING));
        fields.add(DbFactory.getFieldDefinition("Haslo", ISqlDbStatementBaseParam.ParamType.STRING));
        fields.add(DbFactory.getFieldDefinition("Nazwisko", ISqlDbStatementBaseParam.ParamType.STRING));
        fields.add(DbFactory.getFieldDefinition("Aktywny", ISqlDbStatementBaseParam.ParamType.INTEGER));
        fields.add(DbFactory.getFieldDefinition("NrKasjera", ISqlDbStatementBaseParam.ParamType.INTEGER));
        fields.add(DbFactory.getFieldDefinition("Rola", ISqlDbStatementBaseParam.ParamType.INTEGER));
        fields.add(DbFactory.getFieldDefinition("KodKasjera", ISqlDbStatementBaseParam.ParamType.STRING));
        fields.add(DbFactory.getFieldDefinition("NrSzuflady", ISqlDbStatementBaseParam.ParamType.INTEGER));
        return fields;
    }

    /**
     * Yields one converted row per Uzytkownik row, with no permission data. The converter comes
     * from getUzytkownikFields, and the null second argument is passed through as it stands.
     */
    public static UdrClosableIterator readSimpleUzytkownik(ISqlDbResource dbres, boolean autoRlseDbres)
            throws ESqlDbException {
        return TSqlDbFactory.readIteratorWithRowConv(dbres,
                " SELECT U.*"
                + " FROM Uzytkownik U ",
                TSqlDbFactory.createEmptyParamList(),
                DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(getUzytkownikFields(), null),
                autoRlseDbres);
    }

    /**
     * Returns one merged row per user who has at least one Uprawnienie row of kind 57 to 59. The
     * WHERE condition on up.rodzaj drops every user without such a row, even though the join is
     * written as an outer join.
     */
    public static UdrClosableIterator readOperatorWithRights(ISqlDbResource dbres, int shopId, boolean autoRlseDbres)
            throws ESqlDbException {
        String sql = "";
        // A shopId of -1 means no shop filter, so users of every shop are read.
        if (shopId == -1) {
            sql = "SELECT uz.*,up.rodzaj "
                    + " FROM uzytkownik uz "
                    + " LEFT OUTER JOIN uprawnienie up ON (uz.uzid=up.uzid)"
                    + " WHERE up.rodzaj BETWEEN 57 AND 59";

        } else {
            // Restricts the result to users whose uzid appears as Id in a PowiazanieSklep row with
            // the given SklepId. The int shopId is written straight into the SQL text, not bound
            // as a parameter.
            sql = "SELECT uz.*,up.rodzaj "
                    + " FROM uzytkownik uz "
                    + " LEFT OUTER JOIN uprawnienie up ON (uz.uzid=up.uzid)"
                    + " WHERE up.rodzaj BETWEEN 57 AND 59 and uz.uzid in(select Id from PowiazanieSklep where SklepId=" + shopId + ")";
        }
        // Gives the converter the same dbres because convertRowList runs a further read per user
        // on it while the outer iterator is still open.
        return TSqlDbFactory.readIteratorWithVertConv(dbres,
                sql,
                TSqlDbFactory.createEmptyParamList(),
                new TUzytkownikUdrVerticalConverter(dbres),
                autoRlseDbres);
    }

    /**
     * Merges the kind 57 to 59 rows of one user into a single 12-slot row. The raw kinds become
     * one permission code, and a GUID read per user is added.
     */
    private static class TUzytkownikUdrVerticalConverter implements UdrVerticalConverter {

        /**
         * The resource that convertRowList uses for its GUID lookup. It is the same resource the
         * outer iterator reads from.
         */
        private ISqlDbResource dbRes = null;

        private TUzytkownikUdrVerticalConverter(ISqlDbResource dbres) {
            dbRes = dbres;
        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap commonColumnMap) {
            // Positions follow the put order from 0. convertRowList writes row[0] to row[11] in
            // the same order, with the computed permission code in the Rodzaj slot at 9 and the
            // GUID at 11.
            int columnIndex = 0;
            UdrRowConverter.UdrColumnMap newColumnMap = UdrFactory.createColumnMap();

            newColumnMap.put("Uzid", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("Identyfikator", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("Haslo", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("Nazwisko", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("Aktywny", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("NrKasjera", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("Rola", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("KodKasjera", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("NrSzuflady", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("Rodzaj", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("Haslo", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("GUID", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            return newColumnMap;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap commonColumnMap, Object[] commonRowBuffer, Object[] currentRow) {
            // Same boundary rule as the converter used by readUzytkownikAll: a change of Uzid,
            // compared as ints, starts a new user.
            UdrRowConverter.UdrColumnMapItem identifierItem = commonColumnMap.get("Uzid");
            if (UdrFactory.getKeyIdAsInt(commonRowBuffer[identifierItem.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(currentRow[identifierItem.getColumnNumber()])) {
                return true;
            }

            return false;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap commonColumnMap, ArrayList<Object[]> listRowDataBuffer) throws UdrException {
            // Twelve slots. Slots 0 to 8 copy the first row's Uzytkownik columns, slot 9 gets the
            // permission code, slot 10 repeats Haslo and slot 11 takes the GUID.
            Object[] row = new Object[12];
            // Declared outside the loop so that after the loop it equals the number of joined rows
            // in the group. The count checks after the loop rely on that value.
            int uprawnienieRowsCount = 0;
            // Read once from the first row. It fills slot 0 and is the key for the GUID lookup.
            int uzid = UdrFactory.getKeyIdAsInt(listRowDataBuffer.get(0)[commonColumnMap.get("Uzid").getColumnNumber()]);

            row[0] = uzid;
            row[1] = listRowDataBuffer.get(0)[commonColumnMap.get("Identyfikator").getColumnNumber()];
            row[2] = listRowDataBuffer.get(0)[commonColumnMap.get("Haslo").getColumnNumber()];
            row[3] = listRowDataBuffer.get(0)[commonColumnMap.get("Nazwisko").getColumnNumber()];
            row[4] = listRowDataBuffer.get(0)[commonColumnMap.get("Aktywny").getColumnNumber()];
            row[5] = listRowDataBuffer.get(0)[commonColumnMap.get("NrKasjera").getColumnNumber()];
            row[6] = listRowDataBuffer.get(0)[commonColumnMap.get("Rola").getColumnNumber()];
            row[7] = listRowDataBuffer.get(0)[commonColumnMap.get("KodKasjera").getColumnNumber()];
            row[8] = listRowDataBuffer.get(0)[commonColumnMap.get("NrSzuflady").getColumnNumber()];
            row[10] = listRowDataBuffer.get(0)[commonColumnMap.get("Haslo").getColumnNumber()];

            // UPRAWNIENIA
            for (uprawnienieRowsCount = 0; uprawnienieRowsCount < listRowDataBuffer.size(); uprawnienieRowsCount++) {
                // A 58 row sets 1 and any other kind sets 2 unless 1 is already set; the count
                // checks below then override it: one row gives 0, three rows give 3, so two rows
                // give 1 when either row is 58 and 2 otherwise.
                if (Integer.parseInt(listRowDataBuffer.get(uprawnienieRowsCount)[commonColumnMap.get("Rodzaj").getColumnNumber()].toString()) == 58) {
                    // The kind is read through toString and parseInt, so any numeric wrapper the
                    // driver returns works, as long as its text is a plain integer.
                    row[9] = 1;
                } else if (row[9] == null) {
                    row[9] = 2;
                }
            }
            // The count checks override the loop's result. For example, a lone 58 row first sets 1
            // and then becomes 0 here.
            if (uprawnienieRowsCount == 1) {
                row[9] = 0;
            }
            // With four or more rows neither check applies, so the 1 or 2 left by the loop stands.
            if (uprawnienieRowsCount == 3) {
                row[9] = 3;
            }
            // The GUID comes from TPcmZasob.readSciezka for this uzid with the key "GUID". Passing
            // false leaves the shared resource open for the outer iterator and for the next group.
            try {
                Object sciezka = TPcmZasob.readSciezka(1061, uzid, "GUID", dbRes, false);
                row[11] = sciezka;
            } catch (ESqlDbException ex) {
                new UdrException(ex.getMessage(), ex);
            }            
            return row;
        }
    }

    /**
     * Seventy-four constants with ordinals 0 to 73, where each name ends with its own ordinal. For
     * example, pcmuprKasjerNaKasach57 has ordinal 57 and pcmuprRolaUzytkownika173 has ordinal 73.
     * Inserting or reordering constants breaks this match for any code that uses ordinal().
     */
    public static enum TPCMUprawnienie {

        pcmuprAdministracja0,
        pcmuprKonfiguracja1,
        pcmuprDataOkresuZamknietego2,
        pcmuprNumeracjaDokumentow3,
        pcmuprSprzetIEDI4,
        pcmuprOperacjeSerwisowe5,
        pcmuprTransmisjaZKasamiIWagami6,
        pcmuprAsortymentyIKategorie7,
        pcmuprZarzadzanieWCentrali8,
        pcmuprRaportyWCentrali9,
        pcmuprRaportySklepowe10,
        pcmuprZmianyTowarow11,
        pcmuprDodawanieTowarow12,
        pcmuprCenyZakupu13,
        pcmuprZmianyKontrahentow14,
        pcmuprDodawanieKontrahentow15,
        pcmuprZmianyDokumentow16,
        pcmuprPoprawianieWOkresieOtwartym17,
        pcmuprKasjerDrukFisk18,
        pcmuprZamowienia19,
        pcmuprDokumentyZakupu20,
        pcmuprDokumentySprzedazy21,
        pcmuprDokumentyWewnetrzne22,
        pcmuprDokumentyZaplaty23,
        pcmuprWzorceReceptur24,
        pcmuprBrakBlokadPrzyPoprawie25,
        pcmuprStanyMagazynowe26,
        pcmuprPrzegladanieDrukFisk27,
        pcmuprPrzegladanieZamowien28,
        pcmuprPrzegladanieDokZakupu29,
        pcmuprPrzegladanieDokSprzedazy30,
        pcmuprPrzegladanieDokWewn31,
        pcmuprPrzegladanieDokZaplaty32,
        pcmuprPoprawianieDrukFisk33,
        pcmuprPoprawianieZamowien34,
        pcmuprPoprawianieDokZakupu35,
        pcmuprPoprawianieDokSprzedazy36,
        pcmuprPoprawianieDokWewn37,
        pcmuprPoprawianieDokZaplaty38,
        pcmuprEdycjaDokImportu39,
        pcmuprPrzegladanieDokImportu40,
        pcmuprKorzystanieZPcmSQL41,
        pcmuprKursyWalut42,
        pcmuprMarzownik43,
        pcmuprDoladowanieKarty44,
        pcmuprRozladowanieKarty45,
        pcmuprZmianaCenyNaDokSprzedazy46,
        pcmuprArchiwizacja47,
        pcmuprHarmonogramIOnline48,
        pcmuprPrzegladaniePrezentow49,
        pcmuprWystawianiePrezentow50,
        pcmuprPoprawianiePrezentow51,
        pcmuprNaliczaniePunktow52,
        pcmuprRegulySystLoj53,
        pcmuprPodgladStanuKas54,
        pcmuprPrzydzialAsortymentowDoUrzadzen55,
        pcmuprRaportySystemuLojalnosciowego56,
        pcmuprKasjerNaKasach57,
        pcmuprRolaKasjera058,
        pcmuprRolaKasjera159,
        pcmuprLogowanieWMarkecie60,
        pcmuprPrzegladanieRozliczenKasjerow61,
        pcmuprRozliczanieKasjerow62,
        pcmuprPoprawianieRozliczenKasjerow63,
        pcmuprRabatZRekiNaParagonie64,
        pcmuprHarmonogramZmianCen65,
        pcmuprHarmonogramRaportow66,
        pcmuprZmianaCenyZakupu67,
        pcmuprZmianaCenSprzedazy68,
        pcmuprPrzegladanieDokCentralnych69,
        pcmuprWystawianieDokCentralnych70,
        pcmuprPoprawianieDokCentralnych71,
        pcmuprRolaUzytkownika072,
        pcmuprRolaUzytkownika173
    }

    /**
     * Builds one three-field row of name, cashier number and role label from all joined rows of
     * one user, as read by readOperatorNameNumberRole.
     */
    private static class TUzytkownikUdrVerticalConverterForKasPar implements UdrVerticalConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap commonColumnMap) {
            int columnIndex = 0;
            UdrRowConverter.UdrColumnMap newColumnMap = UdrFactory.createColumnMap();

            // Three fields in order, matching the slots of the row built in convertRowList.
            newColumnMap.put("name", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            newColumnMap.put("number", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("role", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.STRING));
            return newColumnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap commonColumnMap, ArrayList<Object[]> listRowDataBuffer) throws UdrException {
            // Slot 0 takes Nazwisko, slot 1 takes the cashier number and slot 2 takes the role
            // label derived from the kinds.
            Object[] row = new Object[3];
            // Each flag records whether any row carried kind 57, 58 or 59 respectively.
            boolean kasjer = false;
            boolean nadzorca = false;
            boolean menadzer = false;

            // Name and number come from the first row. Both repeat on every joined row of the same
            // user.
            row[0] = listRowDataBuffer.get(0)[commonColumnMap.get("Nazwisko").getColumnNumber()];
            row[1] = listRowDataBuffer.get(0)[commonColumnMap.get("nrkasjera").getColumnNumber()];

            for (int i = 0; i < listRowDataBuffer.size(); i++) {
                // A non-numeric kind parses to 0 and falls through the switch; a null kind, as the
                // left outer join gives for a user without permissions, is read as non-numeric text.
                int rodzaj = TTools.parseInt(String.valueOf(listRowDataBuffer.get(i)[commonColumnMap.get("Rodzaj").getColumnNumber()]), 0);
                // Kinds other than 57, 58 and 59 change no flag, so they have no effect on the
                // label.
                switch (rodzaj) {
                    case 57:
                        kasjer = true;
                        break;
                    case 58:
                        nadzorca = true;
                        break;
                    case 59:
                        menadzer = true;
                        break;
                }
            }
            // The widest combination is checked first so that a user with all three kinds gets
            // SERWIS rather than a narrower label. Without kind 57 every combination falls to
            // INNY, for example 58 alone or 58 with 59.
            if (kasjer && nadzorca && menadzer) {
                row[2] = "SERWIS";
            } else if (kasjer && menadzer) {
                row[2] = "MENADŻER";
            } else if (kasjer && nadzorca) {
                row[2] = "NADZÓR";
            } else if (kasjer) {
                row[2] = "KASJER";
            } else {
                row[2] = "INNY";
            }

            return row;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap commonColumnMap, Object[] commonRowBuffer, Object[] currentRow) {
            // Returning false never starts a new group, so all rows the query returns reach
            // convertRowList as one user. The query selects a single uzid.
            return false;
        }
    }

    /**
     * Returns an iterator of single-field rows holding every UzId in Uzytkownik, with no filter on
     * Aktywny.
     */
    public static UdrClosableIterator readUzIdIterator(ISqlDbResource dbres, boolean autoRlseDbres)
            throws ESqlDbException {

        //zwraca iterator z id użytkowników
        String sql = "SELECT UzId From Uzytkownik";
        // A single INTEGER definition for UzId, which matches the one column the query selects.
        List<DbFactory.IFieldDefinition> fields = new ArrayList<DbFactory.IFieldDefinition>();
        fields.add(DbFactory.getFieldDefinition("UzId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        try {
            return TSqlDbFactory.readIteratorWithRowConv(
                    dbres,
                    sql,
                    TSqlDbFactory.createEmptyParamList(),
                    DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(fields, null),
                    autoRlseDbres);
        } catch (ESqlDbException ex) {
            // On a failure the resource is released here when the caller asked for it, and the
            // exception is then rethrown unchanged. On success autoRlseDbres is handed to the
            // factory call instead.
            if (autoRlseDbres) {
                dbres.release();
            }
            throw ex;
        }
    }

    /**
     * Reduces the permission code from readOperatorRights to a yes or no answer. Codes 0 and 1
     * count as yes.
     */
    public static boolean isCashierOrSupervisor(int uzid,
            ISqlDbResource dbres,
            boolean autoRlseDbRes) throws UdrException {
        boolean res = false;
        int rights = -1;

        try {
            // The caller's release flag is passed on, so readOperatorRights decides whether to
            // release the resource.
            rights = TPcmUzytkownik.readOperatorRights(uzid, dbres, autoRlseDbRes);
        } catch (ESqlDbException ex) {
            // A database error is only printed, which leaves rights at -1 and makes the answer
            // false. A UdrException is not caught here and reaches the caller.
            ex.printStackTrace();
        }

        // Example: kinds 57 and 58 give code 1, which means true. Kinds 57 and 59 give code 2,
        // which means false. Any single kind gives 0, which means true, and all three give 3,
        // which means false.
        switch (rights) {
            case 1:
                res = true;
                break;
            case 0:
                res = true;
                break;
            default:
                res = false;
        }
        return res;
    }

    /**
     * Reads the user's Uprawnienie rows of kind 57 to 59 and folds them into one int code with the
     * same rule as the readOperatorWithRights converter.
     */
    public static int readOperatorRights(int uzid,
            ISqlDbResource dbres,
            boolean autoRlseDbres)
            throws ESqlDbException, UdrException {
        int res = -1;
        // The ? placeholder is positional and is bound to uzid as parameter 1 below.
        String sql = "SELECT Rodzaj FROM uprawnienie WHERE rodzaj BETWEEN 57 AND 59 and uzid = ?";
        ArrayList<ISqlDbStatementBaseParam> sqlParamList = TSqlDbFactory.createEmptyParamList();
        // Defined inline because its only job is to turn the kinds into the single "typ" code for
        // this method.
        UdrVerticalConverter converter = new UdrVerticalConverter() {
            @Override
            public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap commonColumnMap) {
                int columnIndex = 0;
                UdrRowConverter.UdrColumnMap newColumnMap = UdrFactory.createColumnMap();

                // Exposes one INTEGER field named "typ", which the caller reads back after the
                // query.
                newColumnMap.put("typ", new TUdrColumnMapItem(columnIndex++, UdrStruct.FieldType.INTEGER));
                return newColumnMap;
            }

            @Override
            public boolean isNewRow(UdrRowConverter.UdrColumnMap commonColumnMap, Object[] commonRowBuffer, Object[] currentRow) {
                // Never starts a new group, so every returned kind row of this one user is folded
                // together.
                return false;
            }

            @Override
            public Object[] convertRowList(UdrRowConverter.UdrColumnMap commonColumnMap, ArrayList<Object[]> listRowDataBuffer) throws UdrException {
                // Declared outside the loop so that it holds the row count afterwards, which the
                // checks below compare against 1 and 3.
                int rowsCount = 0;
                Object[] row = new Object[1];

                for (rowsCount = 0; rowsCount < listRowDataBuffer.size(); rowsCount++) {
                    // Same rule as the vertical converter for readOperatorWithRights: a 58 row
                    // sets 1 and any other kind sets 2 unless 1 is already set, then one row
                    // becomes 0 and three rows become 3; for example rows 57 and 58 in either
                    // order give 1.
                    if (Integer.parseInt(listRowDataBuffer.get(rowsCount)[commonColumnMap.get("Rodzaj").getColumnNumber()].toString()) == 58) {
                        row[0] = 1;
                    } else if (row[0] == null) {
                        row[0] = 2;
                    }
                }
                // A single row of any kind becomes 0, replacing the 1 or 2 set in the loop.
                if (rowsCount == 1) {
                    row[0] = 0;
                }
                // Four or more rows match neither check, so the loop's 1 or 2 is kept.
                if (rowsCount == 3) {
                    row[0] = 3;
                }

                return row;
            }
        };

        // Binds uzid to position 1, which is the only placeholder in the query.
        sqlParamList.add(TSqlDbFactory.createParam(1, uzid));
        UdrStruct rowStruct = TSqlDbFactory.readStructWithVertConv(
                dbres,
                sql,
                sqlParamList,
                converter,
                "TPcmUzytkownik -readOperatorRights()",
                autoRlseDbres);

        // The "typ" value is unboxed into the int result.
        res = rowStruct.getFieldIntegerValue("typ");

        return res;
    }

    /**
     * Returns one struct with the name, cashier number and role label of a single user.
     */
    public static UdrStruct readOperatorNameNumberRole(
            int uzid,
            boolean includeInactive,
            ISqlDbResource dbres,
            boolean autoRlseDbres)
            throws ESqlDbException {
        // The LEFT OUTER JOIN keeps a user who has no Uprawnienie rows as one row with a null
        // kind, which the converter labels INNY. When includeInactive is false, only users with
        // aktywny=1 are read.
        String sql = "SELECT uz.*,up.rodzaj "
                + " FROM uzytkownik uz "
                + " LEFT OUTER JOIN uprawnienie up ON (uz.uzid=up.uzid)"
                + " WHERE uz.uzid=?"
                + (includeInactive ? "" : " AND uz.aktywny=1");

        ArrayList<ISqlDbStatementBaseParam> sqlParams = TSqlDbFactory.createEmptyParamList();
        // The uzid fills the single positional placeholder in the WHERE clause.
        sqlParams.add(TSqlDbFactory.createParam(1, uzid));

        return TSqlDbFactory.readStructWithVertConv(
                dbres,
                sql,
                sqlParams,
                new TUzytkownikUdrVerticalConverterForKasPar(),
                "TPcmUzytkownik.readOperatorNameAndNumber()",
                autoRlseDbres);
    }

    /**
     * Returns the smallest uzid among users whose aktywny is 1, and throws UdrException when there
     * is none.
     */
    public static int minUzid(ISqlDbResource dbres, boolean autoRlseDbres)
            throws ESqlDbException, UdrException {

        try {
            // Passing false to the inner read leaves the release to the finally block, so the
            // resource is released once even when an exception is thrown.
            UdrStruct struct = TSqlDbFactory.readStructOrNullWithRowConv(
                    dbres,
                    "select min(uzid) as uzid from uzytkownik where aktywny = 1",
                    TSqlDbFactory.createEmptyParamList(),
                    new UdrRowConverter() {

                        @Override
                        public UdrColumnMap convertColumnMap(UdrColumnMap commonColumnMap) {
                            UdrColumnMap columnMap = UdrFactory.createColumnMap();
                            // The output struct has one INTEGER field named "id" at position 0,
                            // which is read back below.
                            columnMap.put("id", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
                            return columnMap;
                        }

                        @Override
                        public Object[] convertRow(UdrColumnMap commonColumnMap, Object[] rowInput) throws UdrException {
                            Object[] output = new Object[1];
                            // The value is looked up under Uzid in the source column map and
                            // converted with getKeyIdAsInt before it is stored.
                            output[0] = UdrFactory.getKeyIdAsInt(rowInput[commonColumnMap.get("Uzid").getColumnNumber()]);
                            return output;
                        }

                    },
                    false
            );

            // A null struct means the query gave no usable row, so the method throws instead of
            // returning a number. The finally block still releases the resource when asked.
            if (struct == null) {
                throw new UdrException("TPcmUzytkownik.minUzid() -  Brak aktywnych u\u0139\u013dytkownik\u0102\u0142w w bazie");
            }

            return struct.getFieldIntegerValue("id");
        } finally {
            if (autoRlseDbres) {
                dbres.release();
            }
        }

    }

    /**
     * Reads one Uzytkownik row by uzid and returns the struct from readStructOrNullWithRowConv
     * unchanged, null included.
     */
    public static UdrStruct readOperator(int uzid,
            ISqlDbResource dbres,
            boolean autoRlseDbres) throws ESqlDbException {
        try {
            UdrStruct struct;
            String sql = "select * from uzytkownik where uzid = ?";
            ArrayList<ISqlDbStatementBaseParam> sqlParams = TSqlDbFactory.createEmptyParamList();

            sqlParams.add(TSqlDbFactory.createParam(1, uzid));
            // The inner read gets false, so the finally block is the only place this method
            // releases the resource.
            struct = TSqlDbFactory.readStructOrNullWithRowConv(
                    dbres,
                    sql,
                    sqlParams,
                    new TUzytkownikRowConverter(),
                    false);

            return struct;
        } finally {
            if (autoRlseDbres) {
                dbres.release();
            }
        }

    }

    /**
     * Maps the nine Uzytkownik columns to fixed positions 0 to 8 and puts defaults in place of
     * nulls in the optional columns.
     */
    private static class TUzytkownikRowConverter implements UdrRowConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap commonColumnMap) {
            UdrRowConverter.UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
            // Explicit indexes are used here instead of a counter. They must match the row slots
            // filled in convertRow.
            newColumnMap.put("Uzid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("Identyfikator", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            newColumnMap.put("Haslo", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
            newColumnMap.put("Nazwisko", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
            newColumnMap.put("Aktywny", new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("NrKasjera", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("Rola", new TUdrColumnMapItem(6, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("KodKasjera", new TUdrColumnMapItem(7, UdrStruct.FieldType.STRING));
            newColumnMap.put("NrSzuflady", new TUdrColumnMapItem(8, UdrStruct.FieldType.INTEGER));

            return newColumnMap;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap commonColumnMap, Object[] rowInput) throws UdrException {
            Object[] row = new Object[9];
            // Uzid is normalised to an int through getKeyIdAsInt. The other columns are copied as
            // they stand, except that three nullable ones get defaults below.
            row[0] = UdrFactory.getKeyIdAsInt(rowInput[commonColumnMap.get("Uzid").getColumnNumber()]);
            row[1] = rowInput[commonColumnMap.get("Identyfikator").getColumnNumber()];
            row[2] = rowInput[commonColumnMap.get("Haslo").getColumnNumber()];
            row[3] = rowInput[commonColumnMap.get("Nazwisko").getColumnNumber()];
            row[4] = rowInput[commonColumnMap.get("Aktywny").getColumnNumber()];
            row[5] = rowInput[commonColumnMap.get("NrKasjera").getColumnNumber()];
            // A null Rola becomes 0, a null KodKasjera becomes an empty string and a null
            // NrSzuflady becomes 0. Callers therefore never see nulls in these three slots.
            row[6] = (rowInput[commonColumnMap.get("Rola").getColumnNumber()] != null
                    ? rowInput[commonColumnMap.get("Rola").getColumnNumber()] : 0);
            row[7] = (rowInput[commonColumnMap.get("KodKasjera").getColumnNumber()] != null
                    ? rowInput[commonColumnMap.get("KodKasjera").getColumnNumber()] : "");
            row[8] = (rowInput[commonColumnMap.get("NrSzuflady").getColumnNumber()] != null
                    ? rowInput[commonColumnMap.get("NrSzuflady").getColumnNumber()] : 0);

            return row;
        }
    }

    /**
     * Returns the UPDATE text keyed on UzId when isUpdate is true, and otherwise an INSERT without
     * UzId. Both use the same named parameters, so one parameter list serves either statement; the
     * UPDATE also needs :UzId.
     */
    private static String saveUzytkownik(boolean isUpdate) {
        return isUpdate
                ? "UPDATE Uzytkownik"
                + " SET Identyfikator=:Identyfikator, Haslo=:Haslo, Nazwisko=:Nazwisko, Aktywny=:Aktywny,"
                + " NrKasjera=:NrKasjera, Rola=:Rola, KodKasjera=:KodKasjera, NrSzuflady=:NrSzuflady"
                + " WHERE UzId=:UzId"
                : "INSERT INTO Uzytkownik("
                + "Identyfikator,Haslo,Nazwisko,Aktywny,NrKasjera,Rola,KodKasjera,NrSzuflady"
                + ") VALUES("
                + ":Identyfikator,:Haslo,:Nazwisko,:Aktywny,:NrKasjera,:Rola,:KodKasjera,:NrSzuflady)";
    }

    /**
     * Saves one user. The presence of UzId selects an update of that row, and its absence selects
     * an insert of a new row. The returned id is either the given UzId or the value the insert
     * write returns.
     */
    public static int writeUzytkownik(
            UdrStruct uzytkownik,
            ISqlDbResource dbres,
            String logKluczZapisu,
            boolean autoRlseDbres)
            throws UdrException, ESqlDbException {

        boolean isUpdate = false;
        ArrayList<ISqlDbStatementBaseParam> sqlParamList = TSqlDbNamedFactory.createEmptyParamList();

        // Only whether the field exists is checked, not its value, so any UzId field present leads
        // to an update.
        if (uzytkownik.hasField("UzId")) {
            isUpdate = true;
            sqlParamList.add(TSqlDbNamedFactory.createParam("UzId", uzytkownik.getFieldIntegerValue("UzId")));
        }

        // These five fields are read without hasField checks. The struct is therefore expected to
        // carry Identyfikator, Haslo, Nazwisko, Aktywny and NrKasjera.
        sqlParamList.add(TSqlDbNamedFactory.createParam("Identyfikator", uzytkownik.getFieldStringValue("Identyfikator")));
        sqlParamList.add(TSqlDbNamedFactory.createParam("Haslo", uzytkownik.getFieldStringValue("Haslo")));
        sqlParamList.add(TSqlDbNamedFactory.createParam("Nazwisko", uzytkownik.getFieldStringValue("Nazwisko")));
        sqlParamList.add(TSqlDbNamedFactory.createParam("Aktywny", uzytkownik.getFieldIntegerValue("Aktywny")));
        sqlParamList.add(TSqlDbNamedFactory.createParam("NrKasjera", uzytkownik.getFieldIntegerValue("NrKasjera")));

        // Each optional column missing from the struct is bound as a typed NULL. The statement
        // still has a value for every named parameter, and an update overwrites the stored value
        // with NULL.
        if (uzytkownik.hasField("Rola")) {
            sqlParamList.add(TSqlDbNamedFactory.createParam("Rola", uzytkownik.getFieldIntegerValue("Rola")));
        } else {
            sqlParamList.add(TSqlDbNamedFactory.createNullParam("Rola", pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (uzytkownik.hasField("KodKasjera")) {
            sqlParamList.add(TSqlDbNamedFactory.createParam("KodKasjera", uzytkownik.getFieldStringValue("KodKasjera")));
        } else {
            sqlParamList.add(TSqlDbNamedFactory.createNullParam("KodKasjera", pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType.STRING));
        }
        if (uzytkownik.hasField("NrSzuflady")) {
            sqlParamList.add(TSqlDbNamedFactory.createParam("NrSzuflady", uzytkownik.getFieldIntegerValue("NrSzuflady")));
        } else {
            sqlParamList.add(TSqlDbNamedFactory.createNullParam("NrSzuflady", pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        // An update passes an empty log key and returns the UzId from the struct. An insert passes
        // logKluczZapisu and returns whatever the write call returns.
        if (isUpdate) {
            TSqlDbNamedFactory.write(dbres, saveUzytkownik(isUpdate), sqlParamList, "", autoRlseDbres);
            return uzytkownik.getFieldIntegerValue("UzId");

        } else {
            int uzID = TSqlDbNamedFactory.write(dbres, saveUzytkownik(isUpdate), sqlParamList, logKluczZapisu, autoRlseDbres);
            return uzID;
        }

    }


    /**
     * Replaces all Uprawnienie rows of uzid with one row per element of listaUprawnien. Each
     * element must be a UdrStruct with an integer Rodzaj field.
     */
    public static void writeUprawnienieForUzId(
            UdrTable listaUprawnien,
            int uzid,
            ISqlDbResource dbres,
            boolean autoRlseDbres)
            throws ESqlDbException, UdrException {
        int i;
        ArrayList<ISqlDbStatementBaseParam> sqlParamList = TSqlDbNamedFactory.createEmptyParamList();

        sqlParamList.add(TSqlDbNamedFactory.createParam("UzId", uzid));
        // The old rows are deleted before the inserts, so the result is exactly the given list. An
        // empty list leaves the user with no permission rows. The call passes false so the
        // resource stays open for the inserts.
        TSqlDbNamedFactory.write(dbres, TPcmUzytkownik.getDeleteAllUprawnienie(), sqlParamList, "", false);
        // Each inserted row gets the element's Rodzaj and a NULL in Jest. Duplicate kinds in the
        // list produce duplicate rows.
        for (i = 0; i < listaUprawnien.getCount(); i++) {
            UdrStruct struct = (UdrStruct) listaUprawnien.getValue(i);
            // A fresh parameter list for each insert, so no named parameter appears twice.
            sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
            sqlParamList.add(TSqlDbNamedFactory.createParam("UzId", uzid));
            sqlParamList.add(TSqlDbNamedFactory.createParam("Rodzaj", struct.getFieldIntegerValue("Rodzaj")));
            sqlParamList.add(TSqlDbNamedFactory.createNullParam("Jest", pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType.INTEGER));
            TSqlDbNamedFactory.write(dbres, getInsertUprawnienie(), sqlParamList, "", false);
        }

        // The release happens only after the delete and every insert have been written, and only
        // when the caller asked for it.
        if (autoRlseDbres) {
            dbres.release();
        }
    }

    private static String getInsertUprawnienie() {
        return "INSERT INTO Uprawnienie("
                + "UzId,Rodzaj,Jest"
                + ") Values("
                + ":UzId,:Rodzaj,:Jest)";
    }

    private static String getDeleteAllUprawnienie() {
        return "DELETE FROM Uprawnienie where UzId=:UzId";
    }

    /**
     * Returns the highest NrKasjera among users who have an Uprawnienie row of kind 57, or -1 when
     * no such value exists.
     */
    public static int getMaxNrKasjera(
            ISqlDbResource dbres,
            boolean autoRlseDbres)
            throws ESqlDbException, UdrException {
        // The read gets autoRlseDbres directly, so any release happens inside this call. The null
        // converter is passed through as it stands.
        UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                dbres,
                "SELECT MAX(uz.NrKasjera) AS MaxKasjerNr"
                + " FROM Uzytkownik uz"
                + " LEFT OUTER JOIN Uprawnienie up ON (uz.UzId = up.UzId)"
                + " WHERE up.Rodzaj = 57", // kasjer
                TSqlDbNamedFactory.createEmptyParamList(),
                null,
                autoRlseDbres);

        // Returns -1 when there is no struct, no field, or a null value. Example: if no user has
        // kind 57, MAX yields NULL and the result is -1.
        if (struct != null) {
            if (struct.hasField("MaxKasjerNr")) {
                Integer max = struct.getFieldIntegerValue("MaxKasjerNr");
                if (max != null) {
                    return max.intValue();
                }
            }
        }
        return -1;
    }

    /**
     * Answers whether uzid has at least one Uprawnienie row of the given kind, using a COUNT query
     * instead of reading the rows.
     */
    public static boolean czyPosiadaUprawnienie(
            int uzid,
            int uprawnienie,
            ISqlDbResource dbres,
            boolean autoRlseDbres)
            throws ESqlDbException, UdrException {
        try {
            ArrayList<ISqlDbStatementBaseParam> sqlParams = TSqlDbNamedFactory.createEmptyParamList();
            sqlParams.add(TSqlDbNamedFactory.createParam("uzId", uzid));
            sqlParams.add(TSqlDbNamedFactory.createParam("rodzaj", uprawnienie));

            // COUNT(*) without GROUP BY gives one row, with 0 when nothing matches.
            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    dbres,
                    "SELECT COUNT(*) AS Licznik"
                    + " FROM Uprawnienie"
                    + " WHERE UzId = :uzId"
                    + " AND Rodzaj = :rodzaj",
                    sqlParams,
                    null,
                    autoRlseDbres);

            // A missing struct, a missing field or a null count each fall back to false instead of
            // throwing.
            if (struct == null) {
                return false;
            }

            if (!struct.hasField("Licznik")) {
                return false;
            }

            if (struct.getFieldIntegerValue("Licznik") == null) {
                return false;
            }

            // Any positive count is true. Duplicate rows of the same kind count too, so a count of
            // 2 still returns true.
            return (struct.getFieldIntegerValue("Licznik").intValue() > 0);
        } finally {
            // The resource is released here when asked. The same flag is also passed to the read
            // above.
            if (autoRlseDbres) {
                dbres.release();
            }
        }
    }

    /**
     * Inserts or updates one user and, when listaUprawnien is not null, replaces that user's
     * permission rows. The id of the saved user is returned. The finally block does the single
     * optional release.
     */
    public static int writeOrUpdateUzytkownik(UdrStruct struct,
            List<Integer> listaUprawnien,
            ISqlDbResource dbres,
            String logKluczZapisu,
            boolean autoRlseDbres) throws UdrException, ESqlDbException {

        try {
            int uzidToReturn = -1;
            String sql = "";

            ArrayList<ISqlDbStatementBaseParam> sqlParamList = TSqlDbNamedFactory.createEmptyParamList();

            // The presence of UzId selects the update path. An update changes only the columns the
            // struct carries and leaves all the others unchanged.
            if (struct.hasField("UzId")) {
                // Update

                sql = "UPDATE Uzytkownik SET";

                // Each field that is present appends "Column = :param," together with its
                // parameter. Absent fields add nothing, so no column is set to NULL by omission.
                if (struct.hasField("Identyfikator")) {
                    sql += " Identyfikator = :identyfikator,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("identyfikator", struct.getFieldStringValue("Identyfikator")));
                }
                if (struct.hasField("Haslo")) {
                    sql += " Haslo = :haslo,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("haslo", struct.getFieldStringValue("Haslo")));
                }
                if (struct.hasField("Nazwisko")) {
                    sql += " Nazwisko = :nazwisko,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("nazwisko", struct.getFieldStringValue("Nazwisko")));
                }
                if (struct.hasField("Aktywny")) {
                    sql += " Aktywny = :aktywny,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("aktywny", struct.getFieldIntegerValue("Aktywny")));
                }
                if (struct.hasField("NrKasjera")) {
                    sql += " NrKasjera = :nrKasjera,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("nrKasjera", struct.getFieldIntegerValue("NrKasjera")));
                }
                if (struct.hasField("Rola")) {
                    sql += " Rola = :rola,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("rola", struct.getFieldIntegerValue("Rola")));
                }
                if (struct.hasField("KodKasjera")) {
                    sql += " KodKasjera = :kodKasjera,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("kodKasjera", struct.getFieldStringValue("KodKasjera")));
                }
                if (struct.hasField("NrSzuflady")) {
                    sql += " NrSzuflady = :nrSzuflady,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("nrSzuflady", struct.getFieldIntegerValue("NrSzuflady")));
                }

                // The trailing comma is removed before the WHERE clause is added. Example: a
                // struct with UzId 5 and Haslo gives "UPDATE Uzytkownik SET Haslo = :haslo WHERE
                // UzId = :uzId". If UzId is the only field, the text does not end with a comma and
                // no UPDATE is run.
                if (sql.endsWith(",")) {
                    sql = sql.substring(0, sql.length() - 1);
                    sql += " WHERE UzId = :uzId";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("uzId", struct.getFieldIntegerValue("UzId")));
                    TSqlDbNamedFactory.write(dbres, sql, sqlParamList, "", false);
                }
                // The UzId from the struct is returned even when no UPDATE ran, so the permission
                // step below still applies to that user.
                uzidToReturn = struct.getFieldIntegerValue("UzId");

            } else {
                // Insert
                sql = "INSERT INTO Uzytkownik(Identyfikator, Haslo, Nazwisko, Aktywny, NrKasjera, Rola, KodKasjera, NrSzuflady)"
                        + " VALUES (:identyfikator, :haslo, :nazwisko, :aktywny, :nrKasjera, :rola, :kodKasjera, :nrSzuflady)";

                // Identyfikator, Haslo and Nazwisko are read without hasField checks, so an insert
                // expects all three in the struct.
                sqlParamList.add(TSqlDbNamedFactory.createParam("identyfikator", struct.getFieldStringValue("Identyfikator")));
                sqlParamList.add(TSqlDbNamedFactory.createParam("haslo", struct.getFieldStringValue("Haslo")));
                sqlParamList.add(TSqlDbNamedFactory.createParam("nazwisko", struct.getFieldStringValue("Nazwisko")));
                // Insert defaults for missing fields: aktywny 1, nrKasjera 1 and kodKasjera empty,
                // while rola and nrSzuflady are NULL. Unlike writeUzytkownik, a missing KodKasjera
                // is stored as an empty string.
                if (struct.hasField("Aktywny")) {
                    sqlParamList.add(TSqlDbNamedFactory.createParam("aktywny", struct.getFieldIntegerValue("Aktywny")));
                } else {
                    sqlParamList.add(TSqlDbNamedFactory.createParam("aktywny", new Integer(1)));
                }

                if (struct.hasField("NrKasjera")) {
                    sqlParamList.add(TSqlDbNamedFactory.createParam("nrKasjera", struct.getFieldIntegerValue("NrKasjera")));
                } else {
                    sqlParamList.add(TSqlDbNamedFactory.createParam("nrKasjera", new Integer(1)));
                }
                if (struct.hasField("Rola")) {
                    sqlParamList.add(TSqlDbNamedFactory.createParam("rola", struct.getFieldIntegerValue("Rola")));
                } else {
                    sqlParamList.add(TSqlDbNamedFactory.createNullParam("rola", pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType.INTEGER));
                }
                if (struct.hasField("KodKasjera")) {
                    sqlParamList.add(TSqlDbNamedFactory.createParam("kodKasjera", struct.getFieldStringValue("KodKasjera")));
                } else {
                    sqlParamList.add(TSqlDbNamedFactory.createParam("kodKasjera", ""));
                }
                if (struct.hasField("NrSzuflady")) {
                    sqlParamList.add(TSqlDbNamedFactory.createParam("nrSzuflady", struct.getFieldIntegerValue("NrSzuflady")));
                } else {
                    sqlParamList.add(TSqlDbNamedFactory.createNullParam("nrSzuflady", pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                // The value returned by the write, which used logKluczZapisu, becomes the id used
                // for the permissions and the method's result.
                uzidToReturn = TSqlDbNamedFactory.write(dbres, sql, sqlParamList, logKluczZapisu, false);
            }

            // A null list leaves the stored permissions untouched. A non-null list, even an empty
            // one, replaces them completely.
            if (listaUprawnien != null) {
                // Insert uprawnien dla uzytkownika
                TBaseUdrTable listaUprawnienUdrTab = new pl.com.galnolix.udr.TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                // Each int kind is wrapped in a struct with a Rodzaj field, because
                // writeUprawnienieForUzId reads Rodzaj from UdrStruct elements.
                for (Integer uprawnienie : listaUprawnien) {
                    TBasicUdrStruct uprawnienieUdrStruct = new pl.com.galnolix.udr.TBasicUdrStruct();
                    uprawnienieUdrStruct.addIntegerValue("Rodzaj", uprawnienie);
                    listaUprawnienUdrTab.addElement(uprawnienieUdrStruct);
                }

                // Passing false keeps the resource open, so the finally block below does the
                // release.
                writeUprawnienieForUzId(listaUprawnienUdrTab, uzidToReturn, dbres, false);
            }
            return uzidToReturn;
        } finally {
            // The release runs on success and on failure, and only when the caller asked for it.
            if (autoRlseDbres) {
                dbres.release();
            }
        }
    }

    /**
     * Marks the user inactive by setting Aktywny to 0. The Uzytkownik row and its Uprawnienie rows
     * remain. minUzid, and readOperatorNameNumberRole called without includeInactive, then skip
     * this user.
     */
    public static void deleteUzytkownik(ISqlDbResource dbres, boolean autoRlseDbres, Integer uzId)
            throws ESqlDbException {

        try {
            String sql = "UPDATE Uzytkownik"
                    + " SET Aktywny = 0"
                    + " WHERE UzId=:uzId";

            ArrayList<ISqlDbStatementBaseParam> sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
            sqlParamList.add(TSqlDbNamedFactory.createParam("uzId", uzId));

            // The write gets false, so the finally block alone decides the release.
            TSqlDbNamedFactory.write(dbres, sql, sqlParamList, "", false);

        } finally {
            if (autoRlseDbres) {
                dbres.release();
            }
        }

    }

    /**
     * Returns the smallest UzId whose Identyfikator equals the given text, or -1 when none
     * matches.
     */
    public static int readOperaotrByIdentifier(String identifier, ISqlDbResource dbres, boolean autoRlseDbres) throws ESqlDbException {

        try {
            int uzId = -1;

            // MIN makes the result one id even when several users share an identifier. With no
            // match MIN yields NULL, which the loop turns into -1.
            String sql = "SELECT MIN(UzId) as uzid FROM Uzytkownik where Identyfikator = :id";

            ArrayList<ISqlDbStatementBaseParam> sqlParamList = TSqlDbNamedFactory.createOneStringParamList("id", identifier);

            UdrRowConverter vc = TSqlDbNamedFactory.createOneIntUdrRowConverter("uzid", "uzid");

            UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, sql, sqlParamList, vc, false);
            // The loop stops after the first non-null id. The aggregate query without GROUP BY
            // gives a single row in any case.
            while (it.next() && uzId == -1) {
                Integer value = it.getCurrentValue().getFieldIntegerValue("uzid");
                uzId = (value != null ? value.intValue() : -1);
            }

            it.close();

            return uzId;
        } catch (pl.com.galnolix.udr.UdrException ex) {
            throw new ESqlDbException("Odczyt id użytkownika na podstawie tekstowego identyfikatora", ex);
        } finally {
            // The release sits in finally, so it happens on success and on error when
            // autoRlseDbres is true.
            if (autoRlseDbres) {
                dbres.release();
            }
        }
    }

}
