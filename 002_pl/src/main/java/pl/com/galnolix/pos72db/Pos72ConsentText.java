package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * One row of the ConsentText table; a consent text is stored as several rows sharing ConsentId and
 * Version, ordered by Ordinal.
 */
public class Pos72ConsentText extends SqlDbTable implements Cloneable {
    
    /**
     * The primary key is the triple ConsentId, Version, Ordinal, so every chunk of one text needs
     * a distinct Ordinal.
     */
    private static String[] idFlds = {"ConsentId","Version","Ordinal"}; // nazwy pól, które oznaczają klucz podstawowy
    /**
     * Fields listed here are left out of the generated INSERT so the database trigger fills them
     * in.
     */
    private static String[] dateTab = {"LastUpdate"};   // oznaczenie, że pola obsługiwane przez trigger na after insert/after update bazy danych
    private static String tblName = "ConsentText";  // nazwa tabeli w bazie
    
    /**
     * konstruktor pustego obiektu
     */
    public Pos72ConsentText() {
        // An empty struct still goes through updateStructure, so all six fields exist in elements,
        // each holding no value.
        UdrStruct struct = new TBasicUdrStruct();
        updateStructure(struct);
    }
    
    /**
     * konstruktor pobierający strukturę
     * @param struct - prosta struktura
     */
    public Pos72ConsentText(UdrStruct struct) {
        updateStructure(struct);
    }
    

    // accessory do wszystkich pół tabeli
    public void setConsentId(Integer value) {
        setInteger("ConsentId",value);
    }

    public Integer getConsentId() {
        return getInteger("ConsentId");
    }


    public void setVersion(String value) {
        setString("Version",value);
    }

    public String getVersion() {
        return getString("Version");
    }
    

    public void setOrdinal(Integer value) {
        setInteger("Ordinal",value);
    }

    public Integer getOrdinal() {
        return getInteger("Ordinal");
    }


    public void setText(String value) {
        setString("Text",value);
    }

    public String getText() {
        return getString("Text");
    }


    public IDateTime getLastUpdate() {
        return getDateTime("LastUpdate");
    }

    public void setLastUpdate(IDateTime value) {
        setDateTime("LastUpdate",value);
    }


    public void setExternalId(String value) {
        setString("ExternalId",value);
    }

    public String getExternalId() {
        return getString("ExternalId");
    }


    /**
     * utworzenie struktury opartej na pobranym UdrStruct
     * @param struct - obiekt na którym bazuje struktura
     */
    private void updateStructure(UdrStruct struct) {
        // Replaces the field map entirely; the put order here has no link to the column positions
        // used by TConsentTextReadConverter.
        elements = new HashMap();
        putInteger("ConsentId",struct,false);
        putString("Version",struct,false);
        putInteger("Ordinal",struct,false);
        putString("Text",struct,false);
        putDateTime("LastUpdate",struct,false);
        // ExternalId is the only field registered with the flag set to true, unlike the five
        // fields above it.
        putString("ExternalId",struct,true);
        // A freshly built object counts as changed until store clears the flag.
        super.setChangeFlag();
    }
    
    // zwrócenie obiektu jako struktury UDR
    public UdrStruct asUdr() {
        return super.toUdr(false);
    }
    /**
     * wczytanie i zwrócenie tekstu zgody
     * @param w - kontroler bazy danych, z którego wczytujemy
     * @param consentId - id klauzury zgody
     * @param version - id wersji zgody
     * @return - tekst zgody
     * @throws UdrException - w przypadku błędu bazy danych
     */
    public static String readTextZgody(ISqlDbResource w,int consentId,String version) throws UdrException {
        // Returns an empty string when no row matches the given ConsentId and Version.
        StringBuilder tekst = new StringBuilder();
        UdrClosableIterator iter = null;
        try {
            // ORDER BY Ordinal makes the appended chunks come back in their stored sequence, e.g.
            // Ordinal 1 "Zgoda " then Ordinal 2 "na..." gives "Zgoda na...".
            String sql = "SELECT * FROM " + tblName+" WHERE ConsentId = :dConsentId AND Version =:dVersion ORDER BY Ordinal";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dConsentId",consentId));
            params.add(TSqlDbNamedFactory.createParam("dVersion",version));
            // The last argument is false, so the resource w is never released here and the caller
            // keeps ownership of it.
            iter = TSqlDbNamedFactory.readIteratorWithRowConv(w, sql,params,null,false);
            while(iter.next()){
                tekst.append(iter.getCurrentValue().getFieldStringValue("Text"));
            }
            iter.close();
        } catch (ESqlDbException e) {
            // Database errors are rethrown as UdrException carrying only the message, so the
            // original stack trace is lost.
            throw new UdrException(e.getMessage());
        } finally {
            if (iter != null)
                iter.close();
        }
        return tekst.toString();
    }   
    
    /**
     * wczytanie klasy opisującej zgodę o zadanym Id
     * @param w - kontroler bazy danych, z którego wczytujemy
     * @param externalId - Id zgody
     * @param doZamkniecia - czy po zakończeniu odczytu ma zamknąć kontroler bazy danych?
     * @return - struktura opisująca zgodę o zadanym Id
     * @throws ESqlDbException - w przypadku błędu bazy danych
     */
    public static Pos72ConsentText readByExternalId(ISqlDbResource w,String externalId,boolean doZamkniecia) throws ESqlDbException {
        Pos72ConsentText obj = null;
        String sql = "SELECT * FROM " + tblName + " WHERE ExternalId = :dExternalId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dExternalId",externalId));
        // Returns null when no row has this ExternalId; doZamkniecia is passed straight through to
        // the read call.
        UdrStruct wynik = TSqlDbNamedFactory.readStructOrNullWithRowConv(w, sql,params,null,doZamkniecia);
        if (wynik != null)
            obj = new Pos72ConsentText(wynik);
        return obj;
    }

    /**
     * When sprawdzCzyIstnieje is true, looks up the full composite key and updates on a hit or
     * inserts on a miss; otherwise it always inserts.
     */
    public void store(boolean sprawdzCzyIstnieje, ISqlDbResource w, boolean doZamkniecia) throws ESqlDbException {
        try {
            if (sprawdzCzyIstnieje) {
                // Key parameters are built first because both the existence check and the UPDATE
                // use them.
                ArrayList params = prepareParams(true);
                String sql = "select ConsentId from " + tblName + " where ConsentId = :dConsentId and Version=:dVersion and Ordinal=:dOrdinal";
                boolean znaleziony = (TSqlDbNamedFactory.readStructOrNullWithRowConv(w, sql,params,null,false) != null);
                if (znaleziony) {
                    // The empty array means no trigger-maintained field is excluded from the
                    // UPDATE.
                    sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
                    TSqlDbNamedFactory.write(w, sql,params,"",false);
                } else {
                    // A new parameter list covering all fields is needed, since the key-only list
                    // cannot supply the INSERT.
                    params = prepareParams(false);
                    sql = prepareInsertSqlSkipIdentityFields(tblName, dateTab,idFlds);
                    TSqlDbNamedFactory.write(w, sql,params,"",false);
                }
            } else {
                boolean needsIdentity = super.isIdentityToRead(tblName, idFlds);
                ArrayList params = prepareParams(false);
                String sql = prepareInsertSqlSkipIdentityFields(tblName, dateTab,idFlds);
                // Only when the key includes an identity column is the SQL to read the generated
                // id passed along; the returned id is ignored here.
                String sqlId = needsIdentity ? w.getLastAddedIdSql() : "";
                TSqlDbNamedFactory.write(w, sql,params,sqlId,false);
            }
            // The change flag is cleared only after a successful write, because an exception skips
            // this line.
            clearChangeFlag();
        } finally {
            // Releasing in finally frees the resource even when the write fails.
            if (doZamkniecia) {
                w.release();
            }
        }
    }

    public void insert(ISqlDbResource w) throws ESqlDbException {
        // Unlike store, this builds the INSERT with prepareInsertSql, which does not skip the key
        // fields, and it never releases w.
        String sql = prepareInsertSql(tblName, dateTab);
        ArrayList params = prepareParams(false);
        TSqlDbNamedFactory.write(w, sql,params,"",false);
    }

    public void update(ISqlDbResource w) throws ESqlDbException {
        ArrayList params = prepareParams(true);
        String sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
        TSqlDbNamedFactory.write(w, sql,params,"",false);
    }

    /**
     * zwraca liczbę tekstów zgód zmienionych od wskazanej daty lastUpdate
     * @param w - obiekt umożliwiający dostęp do bazy danych
     * @param lastUpdate - data, od której uwzględniamy zmiany
     * @return - liczba tekstów zgód zmienionych od wskazanej daty lastUpdate
     * @throws ESqlDbException - w przypadku błędu bazy danych
     */
    public static int consentCountSinceLastUpdate(ISqlDbResource w, IDateTime lastUpdate) throws  ESqlDbException {
        try {
            // The converter exposes the Ile column under the field name Count, which is the name
            // read on the next line.
            UdrStruct wynik = TSqlDbFactory.readStructWithRowConv(w,
                    "Select Count(*) as Ile From ConsentText Where LastUpdate >= ?",
                    TSqlDbFactory.createOneDateTimeParamList(lastUpdate),
                    TSqlDbFactory.createOneIntUdrRowConverter("Count","Ile"),
                    "",false
            );
            return wynik.getFieldIntegerValue("Count");
        } catch (UdrException ex) {
            // Both failure paths return the same message and drop the original cause.
            throw new ESqlDbException("[consentCountSinceLastUpdate]" + w.getDbControllerDescription() +
                    "Wystąpił błąd przy odczycie ilości tekstów zgód w bazie");
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("[consentCountSinceLastUpdate]" + w.getDbControllerDescription() +
                    "Wystąpił błąd przy odczycie ilości tekstów zgód w bazie");
        }
    }

    /**
     * zwraca iterator po wierszach tekstów zgód zmienionych od wskazanej daty (LastUpdate)
     * @param w - obiekt umożliwiający dostęp do bazy danych
     * @param lastUpdate - data, od której uwzględniamy zmiany
     * @return - iterator po wierszach tekstów zgód zmienionych od wskazanej daty (LastUpdate)
     * @throws ESqlDbException - w przypadku błędu bazy danych
     */
    public static UdrClosableIterator consentReadListSinceLastUpdate(ISqlDbResource w, IDateTime lastUpdate) throws ESqlDbException {
        // Uses >=, so rows whose LastUpdate equals the given date are included in the result.
        String sql = "select * from " + tblName + " where LastUpdate"
                + " >= :dLastUpdate";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dLastUpdate",lastUpdate));
        // The caller must close the returned iterator; w is not released here.
        UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(
                w,sql,params,new TConsentTextReadConverter(),false);
        return iter;
    }

    /**
     * klasa obsługująca konwersję wiersza zwróconego z zapytania SQL
     */
    private static class TConsentTextReadConverter implements UdrRowConverter {
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap rv = UdrFactory.createColumnMap();
            rv.put("ConsentId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            rv.put("Version", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));
            rv.put("Ordinal", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            rv.put("Text", TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
            rv.put("LastUpdate", TSqlDbNamedFactory.createColumnMapItem(4, UdrStruct.FieldType.DATE));
            rv.put("ExternalId", TSqlDbNamedFactory.createColumnMapItem(5, UdrStruct.FieldType.STRING));
            return rv;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            Integer consentId = UdrFactory.getKeyIdAsInt(row[columnMap.get("ConsentId").getColumnNumber()]);
            String version = row[columnMap.get("version").getColumnNumber()].toString();
            Integer ordinal = Integer.valueOf(row[columnMap.get("Ordinal").getColumnNumber()].toString());
            return new Object[] {consentId,version,ordinal,
                row[columnMap.get("Text").getColumnNumber()].toString(),
                row[columnMap.get("LastUpdate").getColumnNumber()],
                row[columnMap.get("ExternalId").getColumnNumber()] !=null ? row[columnMap.get("ExternalId").getColumnNumber()].toString() : null,
            };
        }
    }
    
   // generowanie skróconego opisu identyfikacji zgody
    public static String createExternalId(Integer consentId,String version,Integer ordinal) {
        return consentId.toString()+";"+version+";"+ordinal.toString();
    }
    
    //obsługa metody clone()
    @Override
    public Object clone() {
        // The copy starts from an empty object and then receives the source field values through
        // copyTo.
        Pos72ConsentText nowy = new Pos72ConsentText();
        super.copyTo(nowy.elements);
        
        return nowy;
    }
}
