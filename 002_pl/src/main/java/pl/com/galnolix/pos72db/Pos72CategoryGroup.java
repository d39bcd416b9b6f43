package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Klasa reprezentująca rekord w tabeli CategoryGroup
 *
 */
public class Pos72CategoryGroup extends SqlDbTable implements Cloneable {
    /**
     * Pola daty i czasu.
     */
    private String[] getdateFlds = new String[]{"Creation", "LastUpdate"};
    private String[] getdateFldsUpdate = new String[]{"LastUpdate"};
    /**
     * Pole identyfikacyjne
     */
    private String[] idFlds = {"CatGroupId"};
    /**
     * Nazwa tabeli
     */
    private String tblName = "CategoryGroup";

    /**
     * Domyślny konstruktor.
     */
    public Pos72CategoryGroup() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Konstruktor inicjuje obiekt na podstawie struktury UDR.
     *
     * @param udrStruct
     */
    public Pos72CategoryGroup(UdrStruct udrStruct) {
        super();
        updateStructure(udrStruct);
    }

    /**
     * Ustawia pole "CatGroupId"
     *
     * @param value
     */
    public void setCatGroupId(Integer value) {
        setInteger("CatGroupId", value);
    }

    /**
     * Zwraca wartość pola "CatGroupId"
     *
     * @return
     */
    public Integer getCatGroupId() {
        return getInteger("CatGroupId");
    }

    /**
     * Ustawia pole "IsActive"
     *
     * @param value
     */
    public void setIsActive(int value) {
        setInteger("IsActive", value);
    }

    /**
     * Zwraca wartość pola "IsActive"
     *
     * @return
     */
    public int getIsActive() {
        return getInteger("IsActive");
    }

    /**
     * Ustawia pole "Name"
     *
     * @param value
     */
    public void setName(String value) {
        setString("Name", value);
    }

    /**
     * Zwraca wartość pola "Name"
     *
     * @return
     */
    public String getName() {
        return getString("Name");
    }

    /**
     * Zwraca wartość pola "ExternalId"
     *
     * @return
     */
    public String getExternalId() {
        return getString("ExternalId");
    }

    /**
     * Ustawia pole "ExternalId"
     *
     * @param value
     */
    public void setExternalId(String value) {
        setString("ExternalId", value);
    }

    /**
     * Zwraca wartość pola "Creation"
     *
     * @return
     */
    public IDateTime getCreation() {
        return getDateTime("Creation");
    }

    /**
     * Ustawia pole "Creation"
     *
     * @param value
     */
    public void setCreation(IDateTime value) {
        setDateTime("Creation", value);
    }

    /**
     * Zwraca wartość pola "LastUpdate"
     *
     * @return
     */
    public IDateTime getLastUpdate() {
        return getDateTime("LastUpdate");
    }

    /**
     * Ustawia pole "LastUpdate"
     *
     * @param value
     */
    public void setLastUpdate(IDateTime value) {
        setDateTime("LastUpdate", value);
    }

    /**
     *
     * @param udrStruct
     */
    private void updateStructure(UdrStruct udrStruct) {
        elements = new HashMap<>();
        putInteger("CatGroupId", udrStruct);
        putInteger("IsActive", udrStruct);
        putString("Name", udrStruct);
        putString("ExternalId", udrStruct, true);
        putDateTime("Creation", udrStruct);
        putDateTime("LastUpdate", udrStruct);

        super.setChangeFlag();
    }
    /**
     * Metoda statyczna wczytuje grupę kategorii na podstawie jej identyfikatora.
     *
     * @param sqlDbResource
     * @param catGroupId Identyfikator grupy kategorii, która ma zostać
     * wczytana z bazy danych
     * @param release zasób bazy danych zostanie zwolniony po wykonaniu
     * zapytania
     * @return obiekt grupy kategorii o podanym identyfikatorze, lub null jeśli
     * grupa kategorii o podanym identyfikatorze nie została znaleziona
     */
    public static Pos72CategoryGroup wczytajWgId(ISqlDbResource sqlDbResource, int catGroupId, boolean release) {
        ArrayList params;
        UdrStruct struct;
        Pos72CategoryGroup result = null;

        try {
            String sql = "select * from CategoryGroup where CatGroupId = :dCatGroupId";

            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dCatGroupId", catGroupId));

            struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbResource, sql, params, null, false);

            if (struct != null) {
                result = new Pos72CategoryGroup(struct);
            }

        } catch (ESqlDbException e) {
            // w przypadku błędu odczytu zwracany jest null
        } finally {
            // Release runs in finally, so the resource is freed on success, on miss and on error
            // alike when release is true.
            if (release) {
                sqlDbResource.release();
            }
        }
        return result;
    }

    /**
     * Metoda statyczna zwraca liczbę rekordów w tablicy CategoryGroup, które
     * zostały zaktualizowane od podanego czasu
     *
     * @param sqlDbResource zasób bazy danych
     * @param minLastUpdate minimalny czas od którego pobierana jest liczba
     * grup kategorii
     * @param release zasób bazy danych zostanie zwolniony po wykonaniu
     * zapytania
     * @return liczbę rekordów
     * @throws ESqlDbException
     */
    public static int countSinceLastUpdate(ISqlDbResource sqlDbResource, IDateTime minLastUpdate, boolean release) throws ESqlDbException {
        ArrayList params = null;
        // The description is read before the try so the error message can include it even when the
        // query fails.
        String ident = sqlDbResource.getDbControllerDescription();

        try {
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dLastUpdate", minLastUpdate));

            String sql = "select Count(*) as Ile from CategoryGroup where LastUpdate>=:dLastUpdate";

            UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbResource, sql, params, null, false);

            // A Count(*) query returns one row, so s is expected to be non-null; any failure here,
            // including a null row, is turned into ESqlDbException by the catch below.
            return s.getFieldIntegerValue("Ile");

        } catch (Throwable e) {
            /*
             Rzutuje wyjątek na bardziej ogólny
             */
            throw new ESqlDbException("[Pos72CategoryGroup.countSinceLastUpdate]" + ident + "Wystąpił błąd przy odczycie ilości grup kategorii z bazy");
        } finally {
            if (release) {
                sqlDbResource.release();
            }
        }
    }

    /**
     * Metoda statyczna wczytuje aktywną grupę kategorii na podstawie jego
     * externalId.
     *
     * @param sqlDbResource obiekt komunikacyjny bazy danych
     * @param externalId identyfikator identyfikator alternatywny grupy
     * kategorii, która ma zostać wczytana z bazy danych
     * @param release zasób bazy danych zostanie zwolniony po wykonaniu
     * zapytania
     * @return obiekt grupy kategorii o podanym identyfikatorze, lub null jeśli
     * grupa kategorii o podanym identyfikatorze nie została znaleziona
     */
    public static Pos72CategoryGroup wczytajWgExternalId(ISqlDbResource sqlDbResource, String externalId, boolean release) {
        // The three-argument form restricts the lookup to rows with IsActive = 1.
        return wczytajWgExternalId(sqlDbResource, externalId, true, release);
    }

    /**
     * Metoda statyczna wczytuje grupę kategorii na podstawie jego externalId.
     *
     * @param sqlDbResource obiekt komunikacyjny bazy danych
     * @param externalId identyfikator identyfikator alternatywny grupy
     * kategorii, która ma zostać wczytana z bazy danych
     * @param onlyActive
     * @param release zasób bazy danych zostanie zwolniony po wykonaniu
     * zapytania
     * @return obiekt grupy kategorii o podanym identyfikatorze, lub null jeśli
     * grupa kategorii o podanym identyfikatorze nie została znaleziona
     */
    public static Pos72CategoryGroup wczytajWgExternalId(ISqlDbResource sqlDbResource, String externalId, boolean onlyActive, boolean release) {
        ArrayList params;
        UdrStruct struct;
        Pos72CategoryGroup result = null;

        try {

            String sql = "select * from CategoryGroup where ExternalId = :dExternalId";
            
            // When onlyActive is false, an inactive group may be returned for the same ExternalId.
            if (onlyActive) {
                sql +=" and IsActive = 1";
            }
            
            // Assignment and concatenation in one: both sql and sqlOrd end up holding the ordered
            // query. With several rows sharing an ExternalId, the ordering makes the first row
            // read the one with the lowest CatGroupId.
            String sqlOrd = sql += " order by CatGroupId";
                        
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));

            struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbResource, sqlOrd, params, null, false);

            if (struct != null) {
                result = new Pos72CategoryGroup(struct);
            }

        } catch (ESqlDbException e) {
            // w przypadku błędu odczytu zwracany jest null
        } finally {
            if (release) {
                sqlDbResource.release();
            }
        }
        return result;
    }

    /**
     * Metoda służąca do pobrania listy grup kategorii
     *
     * @param sqlDbResource obiekt komunikacyjny bazy danych
     * @param onlyActive ograniczenie wyników do aktywnych grup kategorii
     * @param release zasób bazy danych zostanie zwolniony po wykonaniu
     * zapytania
     * @return
     */
    public static ArrayList<Pos72CategoryGroup> wczytajListe(ISqlDbResource sqlDbResource, boolean onlyActive, boolean release) throws Exception {
        ArrayList params;

        ArrayList<Pos72CategoryGroup> result = new ArrayList<>();

        try {

            String sql = "select * from CategoryGroup";

            if (onlyActive) {
                sql += " where IsActive = 1";
            }

            // Same combined assignment as in the ExternalId lookup: sql and sqlOrd both hold the
            // ordered text, giving a list sorted by CatGroupId.
            String sqlOrd = sql += " order by CatGroupId";

            params = TSqlDbNamedFactory.createEmptyParamList();

            UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource, sqlOrd, params, null, false);

            // The iterator is not closed here; only the release flag frees the database resource.
            while (it.next()) {
                result.add(new Pos72CategoryGroup(it.getCurrentValue()));
            }

        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        } finally {
            if (release) {
                sqlDbResource.release();
            }
        }

        return result;
    }

    /**
     * Usuwa grupę kategorii o podanym identyfikatorze
     *
     * @param sqlDbResource
     * @param catGroupId
     * @param release
     * @throws Exception
     */
    public static void usun(ISqlDbResource sqlDbResource, int catGroupId, boolean release) throws Exception {
        try {

            // Value rows are removed before the group is touched, and the group itself is only
            // deactivated (IsActive=0), not deleted. The id is an int, so concatenating it into
            // the SQL can only produce digits and an optional minus sign.
            String sqlGrValue = "delete from CategoryGroupValue where CatGroupId = " + Integer.toString(catGroupId);
            String sqlGr = "update CategoryGroup set IsActive=0 where CatGroupId = " + Integer.toString(catGroupId);

            // The two statements run as separate writes; if the second fails, the value rows are
            // already gone while the group stays active.
            TSqlDbNamedFactory.writeStatic(sqlDbResource, sqlGrValue, "", false);
            TSqlDbNamedFactory.writeStatic(sqlDbResource, sqlGr, "", false);

        } catch (Throwable th) {
            throw new Exception("[Pos72CategoryGroup.usun] " + th.getMessage(), th);
        } finally {
            if (release) {
                sqlDbResource.release();
            }
        }
    }
    /**
     * Tworzy w bazie danych rekord na podstawie zawartości obiektu.
     *
     * @param checkExisting jeśli true to najpierw sprawdzana jest istnienie rekordu o podanym id
     * @param sqlDbResource zasób bazy danych
     * @param release zasób bazy danych zostanie zwolniony po wykonaniu zapytania
     * @throws ESqlDbException
     */
    public void store(boolean checkExisting, ISqlDbResource sqlDbResource, boolean release) throws ESqlDbException {
        try {
            if (checkExisting) {
                ArrayList params;

                // czy jest przekazywane Id
                UdrStruct struct = null;
                params = prepareParams(true);
                boolean exist = false;

                String sqlCheckExist = "select CatGroupId from " + this.tblName + " where CatGroupId = :dCatGroupId";

                // With a null id the existence check is skipped and the path falls through to an
                // insert.
                if (getCatGroupId() != null) {
                    struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbResource, sqlCheckExist, params, null, false);
                    if (struct != null) {
                        exist = true;
                    }
                }

                if (exist) {
                    // aktualizuje rekord
                    this.clearChangeFlag("Creation");
                    TSqlDbNamedFactory.write(sqlDbResource, prepareUpdateSql(true, this.tblName, idFlds, getdateFldsUpdate), params, "", false);
                } else {

                    // dodaje nowy rekord
                    // jeśli nie istnieje rekord o kluczu w warunku
                    String identityInsert = "";
                    // On SQL Server an identity-insert prefix is prepended so an explicit
                    // CatGroupId can be written into the identity column.
                    if (sqlDbResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                        identityInsert = this.prepareIdentityInsert(this.tblName, idFlds, true);
                    }
                    // When the id is generated by the database, the engine's last-id query is
                    // passed so the new key is returned in recId.
                    boolean toRead = super.isIdentityToRead(tblName, idFlds);
                    int recId = TSqlDbNamedFactory.write(sqlDbResource,
                            identityInsert + this.prepareInsertSqlSkipIdentityFields(this.tblName, getdateFlds, idFlds),
                            prepareParams(false),
                            toRead ? sqlDbResource.getLastAddedIdSql() : "",
                            false
                    );
                    // -1 means no id was returned, and the object keeps whatever CatGroupId it
                    // had.
                    if (recId != -1) {
                        setCatGroupId(recId);
                    }
                }
            } else {
                // dodaje nowy rekord
                String identityInsert = "";
                if (sqlDbResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                    identityInsert = this.prepareIdentityInsert(this.tblName, idFlds, true);
                }
                boolean toRead = super.isIdentityToRead(tblName, idFlds);
                int recId = TSqlDbNamedFactory.write(sqlDbResource,
                        identityInsert + this.prepareInsertSqlSkipIdentityFields(this.tblName, getdateFlds, idFlds),
                        prepareParams(false),
                        toRead ? sqlDbResource.getLastAddedIdSql() : "",
                        false
                );
                if (recId != -1) {
                    setCatGroupId(recId);
                }
            }
            
            // Change flags are cleared only after a successful write; on exception they stay set,
            // so a retry writes the same fields again.
            this.clearChangeFlag();
            
        } finally {
            if (release) {
                sqlDbResource.release();
            }
        }

    }

    @Override
    public Object clone() {
        Pos72CategoryGroup clon = new Pos72CategoryGroup();
        // The clone starts from a fresh empty structure and then receives a copy of this object's
        // elements map.
        super.copyTo(clon.elements);
        return clon;
    }

    /**
     * Konwerter przekształcający listę wszystkich wierszy do postaci tabelarycznej
     */
    public static class TCategoryGroupVerticalConverter implements UdrVerticalConverter {

        IUdrIdFactory udrIdFactory;
        public TCategoryGroupVerticalConverter(IUdrIdFactory udrIdFactory) {
            this.udrIdFactory = udrIdFactory;
        }
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columns) {
            UdrRowConverter.UdrColumnMap columnMap = UdrFactory.createColumnMap();
            // Column indexes 0-8 must match the positions in the array built by convertRowList.
            columnMap.put("CatGroupIdExt", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            columnMap.put("CatGroupId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            columnMap.put("IsActive", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            columnMap.put("Name", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
            columnMap.put("ExternalId", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.STRING));
            columnMap.put("Creation", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));
            columnMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
            columnMap.put("CategoryGroupValues", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.TABLE));
            columnMap.put("IsDeleted", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.BOOLEAN));

            return columnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap columns, ArrayList<Object[]> inputList) throws UdrException {
            Object[] result = new Object[9];
            // Group-level fields come from the first row; all rows of a group are expected to
            // share them.
            result[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(inputList.get(0)[columns.get("CatGroupId").getColumnNumber()]));
            result[1] = UdrFactory.getKeyIdAsInt(inputList.get(0)[columns.get("CatGroupId").getColumnNumber()]);
            result[2] = inputList.get(0)[columns.get("IsActive").getColumnNumber()];
            result[3] = (String) inputList.get(0)[columns.get("Name").getColumnNumber()];
            result[4] = (String) inputList.get(0)[columns.get("ExternalId").getColumnNumber()];
            result[5] = (Date) inputList.get(0)[columns.get("Creation").getColumnNumber()];
            result[6] = (Date) inputList.get(0)[columns.get("LastUpdate").getColumnNumber()];

            TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            TBasicUdrStruct udrStruct;
            for (int i = 0; i < inputList.size(); i++) {
                udrStruct = new TBasicUdrStruct();
                // A null CategoryId marks a group with no values, for example from an outer join;
                // such a row adds nothing to the table. For a group with three values, the table
                // gets three entries.
                if (inputList.get(i)[columns.get("CategoryId").getColumnNumber()] != null) {
                    udrStruct.addIntegerValue("CategoryId", UdrFactory.getKeyIdAsInt(inputList.get(i)[columns.get("CategoryId").getColumnNumber()]));
                    // Ordinal and DefaultValue are cast straight to Integer, so they must come
                    // back from the database as Integer.
                    udrStruct.addIntegerValue("Ordinal", (Integer) inputList.get(i)[columns.get("Ordinal").getColumnNumber()]);
                    udrStruct.addIntegerValue("DefaultValue", (Integer) inputList.get(i)[columns.get("DefaultValue").getColumnNumber()]);
                    table.addElement(udrStruct);
                }
            }
            
            result[7] = table;

            result[8] = Boolean.FALSE;
            // IsDeleted is derived from IsActive: 0 gives TRUE and any other value gives FALSE. A
            // null IsActive throws a NullPointerException during unboxing.
            if ((Integer) inputList.get(0)[columns.get("IsActive").getColumnNumber()] == 0) {
                result[8] = Boolean.TRUE;
            }

            return result;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap columns, Object[] oldRow, Object[] newRow) {
            UdrRowConverter.UdrColumnMapItem columnMapItem = columns.get("CatGroupId");
            // A new output record starts whenever CatGroupId changes between adjacent rows, so the
            // input must be sorted by CatGroupId.
            if (UdrFactory.getKeyIdAsInt(oldRow[columnMapItem.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(newRow[columnMapItem.getColumnNumber()])) {
                return true;
            }
            return false;
        }
    }
}
