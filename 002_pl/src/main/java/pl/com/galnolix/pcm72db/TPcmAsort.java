/*
 * Reads and writes rows of the Asort table and its links in the Przydzial and Zasob tables. It
 * uses positional parameters through TSqlDbFactory or named parameters through TSqlDbNamedFactory.
 * Every query that returns Asort rows hands them to the nested row converter, which turns each row
 * into a fixed ten-slot record. The record's flags come from markers inside the name and,
 * optionally, from a per-row check of whether the item is assigned to one till. The write methods
 * choose INSERT or UPDATE by whether the input struct carries an id field, and writeOrUpdateAsort
 * also rewrites the parent-child links stored in Zasob. Each public method takes a close flag:
 * inner calls pass false, and dbRes is either released once in a finally block or the flag is
 * forwarded to the single factory call that builds the result.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Holds only static methods and no state, so all database context arrives through the
 * ISqlDbResource argument of each call.
 */
public class TPcmAsort {

    /**
     * No row converter is passed and the close argument is fixed to false, so dbRes stays open for
     * the caller; the result struct carries the single column maxid.
     */
    public static UdrStruct readMaxAsortId(ISqlDbResource dbRes)
            throws UdrException, ESqlDbException {
        String insert = " SELECT MAX(asid) maxid FROM Asort ";
        return TSqlDbFactory.readStructOrNullWithRowConv(dbRes, insert, 
                TSqlDbFactory.createEmptyParamList(), null, false);
    }
    
    public static int countAsort(ISqlDbResource dbRes, boolean cloeseDbRes)
            throws UdrException, ESqlDbException {
        // The count is read back through the ile alias. The returned struct is dereferenced at
        // once, so this relies on the aggregate query yielding a row.
        String insert = " SELECT COUNT(asid) ile FROM Asort ";
        return TSqlDbFactory.readStructOrNullWithRowConv(dbRes, insert,
                TSqlDbFactory.createEmptyParamList(), null, 
                cloeseDbRes).getFieldIntegerValue("ile");
    }
    
    public static UdrStruct readAsortById(
            final Integer asId,
            final ISqlDbResource dbRes,
            final boolean cloeseDbRes) throws ESqlDbException {
        String select = "SELECT asid,nazwa FROM Asort WHERE asid=?";
        ArrayList selectParam = TSqlDbFactory
                .createEmptyParamList();
        // Positional binding: parameter index 1 fills the single ? placeholder of the query above.
        selectParam.add(TSqlDbFactory.createParam(1, asId));
        // The converter is built without a till id, so the CzyPrzydzial slot of the row is always
        // true.
        return TSqlDbFactory.readStructOrNullWithRowConv(dbRes, select,
                selectParam, new TAsortUdrRowConverter(), cloeseDbRes);
    }

    public static UdrClosableIterator readAsortByName(
            final String nazwa,
            final ISqlDbResource dbRes,
            final boolean cloeseDbRes) throws ESqlDbException {
        // Matches the name by exact equality, so several rows may come back; that is why an
        // iterator is returned rather than a struct.
        String select = "SELECT asid,nazwa FROM Asort WHERE nazwa=:nazwa";
        ArrayList selectParam = TSqlDbNamedFactory
                .createEmptyParamList();
        selectParam.add(TSqlDbNamedFactory.createParam("nazwa", nazwa));
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, select,
                selectParam, new TAsortUdrRowConverter(), cloeseDbRes);
    }

    public static UdrClosableIterator readAsortAll(
            final ISqlDbResource dbRes,
            final boolean cloeseDbRes) throws ESqlDbException {
        // For each Asort row, the correlated subquery picks the Sciezka of the Zasob link whose Id
        // is that AsId and exposes it as RodzicAsId. The Tabela and Typ values bound below are the
        // same ones that deleteAsort and writeOrUpdateAsort use when they remove or write these
        // links.
        String select = "select A.*, (select Sciezka from Zasob where Tabela = :dTabela and Typ = :dTyp and Id = A.AsId) as RodzicAsId from Asort A order by AsId";
        ArrayList selectParam = TSqlDbNamedFactory
                .createEmptyParamList();
        selectParam.add(TSqlDbNamedFactory.createParam("dTabela", 1052));
        selectParam.add(TSqlDbNamedFactory.createParam("dTyp", "TREE_PARENT"));
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, select,
                selectParam, new TAsortUdrRowConverter(), cloeseDbRes);
    }

    /**
     * Returns null in two cases: when the change log yields no ids, and when building the
     * reference date throws. Callers must check for null before iterating.
     */
    public static UdrClosableIterator readChangedAsortByZmianaTable(
            final IDateTime dateTime,
            final ISqlDbResource dbRes,
            final boolean cloeseDbRes) throws ESqlDbException {

        // Jeżeli dysponujemy odpowiednio nową datą aktualizacji
        // tabel monitoringu, to na podstawie zawartosci w tabeli monitoringu
        // otrzymamy jedynie te rekordy Asort, które zostały dodane lub
        // zmodyfikowane. Jeżeli data podana do filtrowania nie jest właściwa,
        // zostaną zwrócone wszystkie rekordy z tej tabeli.
        boolean oddanoIterator = false;
        // oddanoIterator is set just before each factory call that receives cloeseDbRes. The
        // finally block therefore releases dbRes only on paths where no such call was reached,
        // such as the null returns and an exception from the change-log loop.
        try {
            // compareTo must be strictly positive, so a date equal to the 2000-01-01 reference
            // takes the else branch and reads the whole table.
            if (dateTime.compareTo(
                    TDateTimeFactory.createDateTime(2000, 1, 1)) > 0) {
                // Dysponujemy odpowiednio nową datą. Będzie więc efektywniej
                // odczytać zmienione indeksy z monitoringu niż czytać całą
                // tabelę Asort. Odczytuję najpierw indeksy asortymentów w tym zakresie dat
                // z tabeli Monitoringu zmian dla Asort tabela id =7
                UdrClosableIterator changedIterator = TPcmZmiana.odczytZmiana(
                        new Integer(7), dateTime, dbRes, false);

                // The list is kept sorted after every insertion, which is what allows binarySearch
                // below to serve as the duplicate test.
                List<Integer> asid = new ArrayList<Integer>();
                // Z tak otrzymanego iteratora wybieram kolejno wszystkie indeksy
                // rekordów ze zmodyfikowanymi rekordami i buduję listę
                // zawierającą bez powtórzeń ich id (TabId).
                try {
                    // changedIterator was opened with close false, so reading it here does not
                    // release dbRes before the final Asort query runs on it.
                    while (changedIterator.next()) {
                        Integer tabId = changedIterator.getCurrentValue().
                                getFieldIntegerValue("TabId");

                        // Example: TabId values 5, 3, 5 give [5], then [3, 5]; the second 5 is
                        // found at index 1 and skipped. Each new id re-sorts the whole list.
                        if (Collections.binarySearch(asid, tabId) < 0) {
                            asid.add(tabId);
                            Collections.sort(asid);
                        }
                    }
                } catch (UdrException ex) {
                    // The trace is printed and the failure is rethrown wrapped, so change-log read
                    // errors reach the caller as ESqlDbException. The finally block still releases
                    // dbRes when the close flag is set.
                    ex.printStackTrace();
                    throw new ESqlDbException(
                            "Błąd przy odczycie danych o zmienionych "
                            + "asortymentach z tabeli monitoringu", ex);
                }

                // The ids are concatenated as literals rather than bound as parameters; the list
                // [3, 5] produces "... IN (3,5," before the trailing character is trimmed.
                String select = "SELECT asid,nazwa "
                        + "FROM Asort WHERE AsId IN (";
                for (int i = 0; i < asid.size(); i++) {
                    select += asid.get(i) + ",";
                }
                // Musimy na koniec usunąć z tego łańcucha ostatni znak,
                // czyli zbędny przecinek.
                select = select.substring(0, select.length() - 1);
                // After trimming and closing, [3, 5] yields "SELECT asid,nazwa FROM Asort WHERE
                // AsId IN (3,5) ORDER BY asid".
                select += ")";
                select += " ORDER BY asid";

                // The built string is run only when at least one id was collected; otherwise null
                // is returned and the finally block handles dbRes.
                if (asid.size() > 0) {
                    oddanoIterator = true;
                    // An empty parameter list is enough here because every id is already inline in
                    // the SQL text.
                    return TSqlDbFactory.readIteratorWithRowConv(dbRes,
                            select, TSqlDbFactory.createEmptyParamList(),
                            new TAsortUdrRowConverter(), cloeseDbRes);
                } else {
                    return null;
                }
            } else {
                // Z jakichś powodów dysponujemy jedynie przeterminowaną datą
                // aktualizacji tabel monitoringu zmian, to muszę
                // czytać wszystkie asortymenty ignorując datę aktualizacji.
                String select = "SELECT asid,nazwa FROM Asort ORDER BY asid";
                oddanoIterator = true;
                return TSqlDbFactory.readIteratorWithRowConv(dbRes,
                        select, TSqlDbFactory.createEmptyParamList(),
                        new TAsortUdrRowConverter(), cloeseDbRes);
            }
        } catch (EInvalidDateTimeException ex) {
            // An EInvalidDateTimeException from building the reference date is printed and
            // swallowed, which turns into a null return rather than a thrown error.
            ex.printStackTrace();
            return null;
        } finally {
            if(cloeseDbRes && !oddanoIterator)
                dbRes.release();
        }
    }

    /**
     * Zwraca listę wszystkich rekordów asortymentów wraz z informacją o przydziale do kasy
     * @param kasaId Id kasy, dla której sprawdzany jest przydział
     * @param dbRes Połączenie z bazą danych w ramach ktorego wykonywane jest zapytanie
     * @param cloeseDbRes czy zamknąć połączenie z bazą sql po skontaktowaniu się z serwerem
     * @return Lista rekordów asortymentów
     * @throws ESqlDbException 
     */
    public static UdrClosableIterator readAsortAllForPrinter(
        int kasaId,
        final ISqlDbResource dbRes,
        final boolean cloeseDbRes) throws ESqlDbException {
         // Same query and parameters as readAsortAll; only the row converter differs.
         String select = "select A.*, (select Sciezka from Zasob where Tabela = :dTabela and Typ = :dTyp and Id = A.AsId) as RodzicAsId from Asort A order by AsId";
        ArrayList selectParam = TSqlDbNamedFactory
                .createEmptyParamList();
        selectParam.add(TSqlDbNamedFactory.createParam("dTabela", 1052));
        selectParam.add(TSqlDbNamedFactory.createParam("dTyp", "TREE_PARENT"));
        // Because the converter receives kasaId and dbRes, it calls sprawdzPrzydzial on this same
        // resource for every row. N rows therefore cost N extra queries, and CzyPrzydzial reflects
        // the real assignment to this till.
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, select,
                selectParam, new TAsortUdrRowConverter(kasaId, dbRes), cloeseDbRes);
    }
    
    /**
     * Zwraca listę asortymentów przypisanych do konkretnej kasy
     * @param kasaId Id kasy dla której wybrać przypisane asortymenty
     * @param dbRes Połączenie z bazą danych w ramach ktorego wykonywane jest zapytanie
     * @param cloeseDbRes Czy zamknąć połączenie z bazą sql po skontaktowaniu się z serwerem
     * @return Lista rekordów asortymentów przypisanych do kasy
     * @throws ESqlDbException 
     */
    public static UdrClosableIterator readAsortForPrinter(
            int kasaId,
            final ISqlDbResource dbRes,
            final boolean cloeseDbRes) throws ESqlDbException {
        // The subquery limits the result to ids listed in przydzial for the till. The converter
        // has no till id, so CzyPrzydzial stays true, which matches the filter.
        String select = "Select asid,nazwa "
                + "From Asort where asid in (Select asid from przydzial where kasaid = ?)";
        
        ArrayList selectParam = TSqlDbFactory.createEmptyParamList();
        // kasaId is bound to the only ? placeholder, which sits inside the subquery.
        selectParam.add(TSqlDbFactory.createParam(1, kasaId));
        
        return TSqlDbFactory.readIteratorWithRowConv(dbRes, select,
                selectParam, new TAsortUdrRowConverter(), cloeseDbRes);
    }
    
    /**
     * Sprawdza czy asortyment jest przypisany do kasy
     * @param asId Id sprawdzanego asortymentu
     * @param kasaId  Id kasy dla ktorej elementu szukamy
     * @param dbRes połączenie z bazą sql w ramach którego wykonywane jest zadanie
     * @param closeDbRes czy zamknąć połączenie po użyciu
     * @return zwraca informację czy asortyment jest przypisany do podanej kasy
     * @throws ESqlDbException 
     */
    public static boolean sprawdzPrzydzial(int asId, int kasaId, final ISqlDbResource dbRes, final boolean closeDbRes) throws ESqlDbException {
        // Any matching row counts as an assignment. The row contents are ignored, and only whether
        // the read result is non-null is tested.
        String select = "SELECT * FROM Przydzial WHERE Kasaid = ? AND asid = ?";
        
        ArrayList selectParam = TSqlDbFactory.createEmptyParamList();
        selectParam.add(TSqlDbFactory.createParam(1, kasaId));
        selectParam.add(TSqlDbFactory.createParam(2, asId));
        
        try {
            // close is passed as false so that the read itself never releases dbRes. The finally
            // block releases it once when closeDbRes is set, whether the answer is true, false or
            // an exception. The row converter relies on this by passing false.
            return TSqlDbFactory.readStructOrNullWithRowConv(dbRes, select, 
                selectParam, null, false) != null;
        }
        finally {
            if (closeDbRes)
                dbRes.release();
        }
    }
    
    /**
     * The placeholder order matches writeAsort: Nazwa is always parameter 1, and for UPDATE, Asid
     * is parameter 2. A null id gives the one-parameter INSERT; an id of 7 gives an UPDATE bound
     * as (nazwa, 7).
     */
    private static String saveOrUpdateAsort(Integer iAsid) {
        String insert;
        if (iAsid == null) {
            insert = "\nInsert Into Asort(Nazwa) Values(?) \n";
        } else {
            insert = "Update Asort set Nazwa=? Where Asid=?";
        }
        
        return insert;
    }

    static int writeAsort(
            UdrStruct TPcmAsort,
            String tableName,
            IUdrIdFactory cache,
            ISqlDbResource dbRes,
            String opis,
            boolean dbResClose) throws UdrException, ESqlDbException {
        // The field names looked up here are Asid and Nazwa. A struct without Nazwa writes an
        // empty-string name, and one without Asid is inserted.
        Integer asid = null;
        if (TPcmAsort.hasField("Asid")) {
            asid = TPcmAsort.getFieldIntegerValue("Asid");
        }
        
        String nazwa = "";
        if (TPcmAsort.hasField("Nazwa")) {
           nazwa = TPcmAsort.getFieldStringValue("Nazwa");
        }
        
        // The pre-increment numbers the parameters 1 and then 2, so the list order follows the
        // placeholders chosen by saveOrUpdateAsort.
        int lastParamNumber = 0;
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(++lastParamNumber, nazwa));
        if (asid != null) {
            params.add(TSqlDbFactory.createParam(++lastParamNumber, asid));
        }
            
        // The int returned by write is passed straight back to the caller; writeOrUpdateAsort
        // treats the same return value as the new AsId after an insert.
        return TSqlDbFactory.write(dbRes, saveOrUpdateAsort(asid),
                params, opis, dbResClose);
    }
    
    
    /**
     * Both variants use the same named placeholders, so writeAsortyment can build one parameter
     * list for either; in INSERT mode the AsId parameter is simply never added.
     */
    private static String saveAsortyment(boolean doAktualizacji) {
        String ret;
        if (doAktualizacji) {
            ret = "UPDATE Asort " +
                    "SET Nazwa=:Nazwa, Marza=:Marza, OpcjaMarzy=:OpcjaMarzy, HurtRabat=:HurtRabat, OpcjaRabatu=:OpcjaRabatu, NocNarzut=:NocNarzut, OpcjaNarzutu=:OpcjaNarzutu " +
                    "WHERE AsId=:AsId";
        } else {
            ret = "INSERT INTO Asort(Nazwa,Marza,OpcjaMarzy,HurtRabat,OpcjaRabatu,NocNarzut,OpcjaNarzutu) " +
                    "VALUES(:Nazwa,:Marza,:OpcjaMarzy,:HurtRabat,:OpcjaRabatu,:NocNarzut,:OpcjaNarzutu)";
        }
        
        return ret;
    }

    public static int writeAsortyment(
            UdrStruct TPcmAsort,
            ISqlDbResource dbRes,
            String opis,
            boolean dbResClose) throws UdrException, ESqlDbException {
        
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        boolean vUpdateMode = false;
        // The presence of AsId alone selects update mode; its value is bound as the WHERE key.
        if(TPcmAsort.hasField("AsId")){
            params.add(TSqlDbNamedFactory.createParam("AsId", TPcmAsort.getFieldIntegerValue("AsId")));
            vUpdateMode = true;
        }
        
        // The seven value fields are read unconditionally here, unlike writeOrUpdateAsort, which
        // binds only the fields present in the struct.
        params.add(TSqlDbNamedFactory.createParam("Nazwa", TPcmAsort.getFieldStringValue("Nazwa")));
        params.add(TSqlDbNamedFactory.createParam("Marza", TPcmAsort.getFieldBigDecimalValue("Marza")));
        params.add(TSqlDbNamedFactory.createParam("OpcjaMarzy", TPcmAsort.getFieldIntegerValue("OpcjaMarzy")));
        params.add(TSqlDbNamedFactory.createParam("HurtRabat", TPcmAsort.getFieldBigDecimalValue("HurtRabat")));
        params.add(TSqlDbNamedFactory.createParam("OpcjaRabatu", TPcmAsort.getFieldIntegerValue("OpcjaRabatu")));
        params.add(TSqlDbNamedFactory.createParam("NocNarzut", TPcmAsort.getFieldBigDecimalValue("NocNarzut")));
        params.add(TSqlDbNamedFactory.createParam("OpcjaNarzutu", TPcmAsort.getFieldIntegerValue("OpcjaNarzutu")));
        
        int ret;
        // An update passes an empty description and returns the AsId taken from the struct. An
        // insert passes opis and returns whatever write returns.
        if (vUpdateMode) {
            TSqlDbNamedFactory.write(dbRes, saveAsortyment(vUpdateMode), params, "", dbResClose);
            ret = TPcmAsort.getFieldIntegerValue("AsId");
        } else {
            ret = TSqlDbNamedFactory.write(dbRes, saveAsortyment(vUpdateMode), params, opis, dbResClose);
        }
        
        return ret;
        
    }

    /**
     * Maps each Asort result row to the ten-slot layout shared by every query in this class. The
     * two-argument form also looks up the till assignment for each row.
     */
    private static class TAsortUdrRowConverter implements UdrRowConverter {

        /**
         * Used only when readPrzydzial is true; it is the till passed to sprawdzPrzydzial.
         */
        private Integer kasaid = null;
        /**
         * Set to true only by the two-argument constructor; it switches on the per-row assignment
         * lookup.
         */
        private boolean readPrzydzial = false;
        /**
         * The resource used for the per-row lookup. It is kept open by passing false to
         * sprawdzPrzydzial.
         */
        private ISqlDbResource dbRes = null;
        
        /**
         * Leaves readPrzydzial false, so convertRow reports every row as assigned.
         */
        TAsortUdrRowConverter() {            
        }
        
        /**
         * Konstruktor dla asortymenetów - czyta także czy są przydzielone do kasy o podanym id. 
         * @param kasaid kasa dla której szukamy przydziału
         * @param dbRes połączenie z bazą SQL w ramach którego wykonywane jest zadanie
         */
        TAsortUdrRowConverter(Integer kasaid, ISqlDbResource dbRes) {
            // kasaid is unboxed when it is passed to sprawdzPrzydzial, so this constructor expects
            // a non-null till id.
            this.kasaid = kasaid;
            this.dbRes = dbRes;
            readPrzydzial = true;
       }
       

        /**
         * Builds the output layout without using the incoming map: ten columns at fixed positions
         * 0 to 9, which convertRow fills in the same order. Adding a column means changing both
         * methods and the array size.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();

            //Przekształcenie mapy nazw i typów pól
            result.put("Asid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            result.put("Nazwa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            result.put("WagaWym", new TUdrColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
            result.put("IloscWym", new TUdrColumnMapItem(3, UdrStruct.FieldType.BOOLEAN));
            result.put("Wiek", new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
            result.put("CzyPrzydzial", new TUdrColumnMapItem(5, UdrStruct.FieldType.BOOLEAN));
            result.put("SerialNumberRequired", new TUdrColumnMapItem(6, UdrStruct.FieldType.BOOLEAN));
            //wiersz 7 - sciezka
            result.put("RodzicAsId", new TUdrColumnMapItem(7, UdrStruct.FieldType.STRING));
            //wiersz 8 - Informacja czy element ma być ukryty na ekranie PLU/PLUdowolny
            result.put("UkrytyNaPanelach", new TUdrColumnMapItem(8, UdrStruct.FieldType.INTEGER));
            result.put("UkrytyNaBonowniku", new TUdrColumnMapItem(9, UdrStruct.FieldType.INTEGER));

            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row)
                throws UdrException {
            // The size must equal the number of entries in the layout built by convertColumnMap.
            Object[] result = new Object[10];

            //Przekształcenie wartości pól
            int asId = UdrFactory.getKeyIdAsInt(row[columnMap.get("Asid").getColumnNumber()]);
            // Input positions are taken from the incoming columnMap, so the source query's column
            // order does not matter.
            String nazwa = (String) row[columnMap.get("Nazwa").getColumnNumber()];
            boolean wagaReq = false;
            boolean qReq = false;
            int ageRequired = 0;
            boolean serialNumberRequired = false;
            
            // A null or empty name leaves every flag false and the age at 0. The name itself is
            // stored below unchanged, markers included.
            if (nazwa != null && nazwa.length() > 0) {
                wagaReq = nazwa.contains("@WR");
                qReq = nazwa.contains("@QR");
                
                if (nazwa.contains("@AR")) {
                    // Example: "Piwo @AR18" splits into ["Piwo ", "18"] and gives 18. "X@AR5"
                    // leaves a one-character tail and keeps 0. "X@ARab" fails to parse and falls
                    // back to 0. A name ending in "@AR" yields a one-element array because split
                    // drops trailing empty strings.
                    String[] nArr = nazwa.split("@AR");
                    if (nArr != null && nArr.length > 1 && nArr[1].length() >= 2) {
                        String s_age = nArr[1].substring(0, 2);
                        
                        try {
                            ageRequired = Integer.parseInt(s_age);
                        } catch (NumberFormatException ex) {
                            ageRequired = 0;
                        }
                    }
                }
                
                // Each marker is tested independently, so a single name can set several flags at
                // once.
                serialNumberRequired = nazwa.contains("@SNR");
            }
            
            // Defaults to true so that converters without a till report every row as assigned.
            boolean czyPrzydzial = true;
            if (readPrzydzial) {
                try {
                    // false keeps dbRes open for the next rows. The checked ESqlDbException is
                    // rewrapped because convertRow may only throw UdrException.
                    czyPrzydzial = TPcmAsort.sprawdzPrzydzial(asId, kasaid, dbRes, false);
                }
                catch (ESqlDbException ex) {
                    throw new UdrException(ex.getMessage(), ex);
                }
            }

            // The slot indexes here must match the positions declared in convertColumnMap.
            result[0] = asId;
            result[1] = nazwa;
            result[2] = wagaReq;
            result[3] = qReq;
            result[4] = ageRequired;
            result[5] = czyPrzydzial;
            result[6] = new Boolean(serialNumberRequired);
            //wiersz 7 - sciezka
            result[7] = "";
            // Slot 7 stays an empty string, not null, when the query supplies no RodzicAsId column
            // or the subquery found no link.
            if (columnMap.containsKey("RodzicAsId") && row[columnMap.get("RodzicAsId").getColumnNumber()] != null) {
                result[7] = (String) row[columnMap.get("RodzicAsId").getColumnNumber()];
            }
            //wiersz 8 - Informacja czy element ma być ukryty na ekranie PLU/PLUdowolny
            result[8] = null;
            // Slots 8 and 9 stay null when the column is absent from the query or its value is
            // null; queries that select only asid and nazwa never supply them.
            if (columnMap.containsKey("UkrytyNaPanelach") && row[columnMap.get("UkrytyNaPanelach").getColumnNumber()] != null) {
                result[8] = (Integer) row[columnMap.get("UkrytyNaPanelach").getColumnNumber()];
            }
            //wiersz 9 -  Informacja czy element ma być ukryty na ekranie PLU/PLUdowolny na panelu BONOWNIK
            result[9] = null;
            if (columnMap.containsKey("UkrytyNaBonowniku") && row[columnMap.get("UkrytyNaBonowniku").getColumnNumber()] != null) {
                result[9] = (Integer) row[columnMap.get("UkrytyNaBonowniku").getColumnNumber()];
            }
            return result;
        }
    }

    /**
     * Deletes in dependency order: first the till assignments, then the Asort row, then the Zasob
     * links. Every write passes false, so dbRes is released only once, in the finally block.
     */
    public static void deleteAsort(final Integer asId, final ISqlDbResource dbRes, final boolean cloeseDbRes) 
    throws ESqlDbException {
        try {
            String delasort;
            //Usuwanie przydziałów asortymentów
            delasort = "DELETE FROM Przydzial WHERE AsId=:AsId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("AsId", asId));
            TSqlDbNamedFactory.write(dbRes, delasort, params, "", false);
            
            delasort = "DELETE FROM Asort WHERE AsId=:AsId";
            //Usuwanie asortymentów
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("AsId", asId));
            TSqlDbNamedFactory.write(dbRes, delasort, params, "", false);

            // Removes the item's links in both directions: the row where it is the child (Id) and
            // every row where it is the parent (Sciezka).
            delasort = "DELETE FROM Zasob WHERE Tabela = :tabela AND Typ = :typ AND (Id = :idDziecka OR Sciezka = :sciezka)";
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("tabela", 1052));
            params.add(TSqlDbNamedFactory.createParam("typ", "TREE_PARENT"));
            params.add(TSqlDbNamedFactory.createParam("idDziecka", asId.intValue()));
            // The parent side is stored as text and the child side as an integer. That matches
            // writeOrUpdateAsort, which writes Sciezka as "" + asid.
            params.add(TSqlDbNamedFactory.createParam("sciezka", asId.toString()));
            TSqlDbNamedFactory.write(dbRes, delasort, params, "", false);
        }
        finally {
            if (cloeseDbRes)
                dbRes.release();
        }
    }

    /**
     * Updates only the fields present in the struct, or inserts a new row with every field. It
     * optionally replaces the children linked under this item. It returns the AsId, and dbRes is
     * released once at the end when cloeseResource is set.
     */
    public static int writeOrUpdateAsort(UdrStruct struktu, ISqlDbResource dbRes, String opisAkcji, boolean cloeseResource)
    throws UdrException, ESqlDbException {
        try {
            int asid = -1;
            String sql = "";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            if (struktu.hasField("AsId")) {
                //Aktualizacja asortymentu
                sql = "UPDATE Asort SET";
                if (struktu.hasField("Nazwa")) {
                    sql += " Nazwa = :nazwa,";
                    params.add(TSqlDbNamedFactory.createParam("nazwa", struktu.getFieldStringValue("Nazwa")));
                }
                if(struktu.hasField("Marza")){
                    sql+=" Marza = :marza,";
                    params.add(TSqlDbNamedFactory.createParam("marza", struktu.getFieldBigDecimalValue("Marza")));
                }
                if (struktu.hasField("OpcjaMarzy")) {
                    sql+=" OpcjaMarzy = :opcjaMarzy,";
                    params.add(TSqlDbNamedFactory.createParam("opcjaMarzy", struktu.getFieldIntegerValue("OpcjaMarzy")));
                }
                if (struktu.hasField("HurtRabat")){
                    sql+=" HurtRabat = :hurtRabat,";
                    params.add(TSqlDbNamedFactory.createParam("hurtRabat", struktu.getFieldBigDecimalValue("HurtRabat")));
                }
                if (struktu.hasField("OpcjaRabatu")) {
                    sql+=" OpcjaRabatu = :opcjaRabatu,";
                    params.add(TSqlDbNamedFactory.createParam("opcjaRabatu", struktu.getFieldIntegerValue("OpcjaRabatu")));
                }
                if (struktu.hasField("NocNarzut")) {
                    sql+=" NocNarzut = :nocNarzut,";
                    params.add(TSqlDbNamedFactory.createParam("nocNarzut", struktu.getFieldBigDecimalValue("NocNarzut")));
                }
                if (struktu.hasField("OpcjaNarzutu")) {
                    sql+=" OpcjaNarzutu = :opcjaNarzutu,";
                    params.add(TSqlDbNamedFactory.createParam("opcjaNarzutu", struktu.getFieldIntegerValue("OpcjaNarzutu")));
                }

                // Example: AsId 12 with Nazwa and Marza gives "UPDATE Asort SET Nazwa = :nazwa,
                // Marza = :marza WHERE AsId = :asId". With no value fields the text has no
                // trailing comma and no UPDATE is run.
                if (sql.endsWith(",")) {
                    sql = sql.substring(0, sql.length() - 1);
                    sql += " WHERE AsId = :asId";
                    params.add(TSqlDbNamedFactory.createParam("asId", struktu.getFieldIntegerValue("AsId")));
                    TSqlDbNamedFactory.write(dbRes, sql, params, "", false);
                }
                // The id comes from the struct, so it is returned even when the UPDATE above was
                // skipped.
                asid = struktu.getFieldIntegerValue("AsId");

            } else {
                //Dodanie nowego asortymentu
                sql = "INSERT INTO Asort(Nazwa, Marza, OpcjaMarzy, HurtRabat, OpcjaRabatu, NocNarzut, OpcjaNarzutu)" +
                      " VALUES (:nazwa, :marza, :opcjaMarzy, :hurtRabat, :opcjaRabatu, :nocNarzut, :opcjaNarzutu)";
                // Every insert field is read unconditionally, so the struct must carry all seven
                // value fields.
                params.add(TSqlDbNamedFactory.createParam("nazwa", struktu.getFieldStringValue("Nazwa")));
                params.add(TSqlDbNamedFactory.createParam("marza", struktu.getFieldBigDecimalValue("Marza")));
                params.add(TSqlDbNamedFactory.createParam("opcjaMarzy", struktu.getFieldIntegerValue("OpcjaMarzy")));
                params.add(TSqlDbNamedFactory.createParam("hurtRabat", struktu.getFieldBigDecimalValue("HurtRabat")));
                params.add(TSqlDbNamedFactory.createParam("opcjaRabatu", struktu.getFieldIntegerValue("OpcjaRabatu")));
                params.add(TSqlDbNamedFactory.createParam("nocNarzut", struktu.getFieldBigDecimalValue("NocNarzut")));
                params.add(TSqlDbNamedFactory.createParam("opcjaNarzutu", struktu.getFieldIntegerValue("OpcjaNarzutu")));
                // Only the insert passes opisAkcji; the value returned by write is taken as the
                // new id and used for the links below.
                asid = TSqlDbNamedFactory.write(dbRes, sql, params, opisAkcji, false);
            }

            //Jeśli struktura zawiera tabelę podasortymentów, to usuwam z bazy dotychczasowe powiązania z tym asortymentem i zapisuję powiązania z tabeli
            if (struktu.hasField("Podasortymenty")) {
                // Clears every link whose parent is this asid before the listed children are
                // re-added, so children missing from the Podasortymenty table lose this parent.
                sql = "DELETE FROM Zasob WHERE Tabela = :tabela AND Typ = :typ AND Sciezka = :sciezka";
                params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("tabela", 1052));
                params.add(TSqlDbNamedFactory.createParam("typ", "TREE_PARENT"));
                params.add(TSqlDbNamedFactory.createParam("sciezka", "" + asid));
                //Najpierw usuwam powiązania wszystkich asortymentów, które posiadają za rodzica ten asid
                TSqlDbNamedFactory.write(dbRes, sql, params, "", false);

                // Before a child is linked, its existing link to any parent is deleted, so this
                // path leaves each listed child with exactly one parent.
                sql = "DELETE FROM Zasob WHERE Tabela = :tabela AND Id = :idDziecka AND Typ = :typ";
                String sqlIns = "INSERT INTO Zasob(Tabela, Id, Typ, Sciezka) VALUES(:tabela, :idDziecka, :typ, :idRodzica)";

                UdrTable zaTabela = struktu.getFieldTableValue("Podasortymenty");
                for (int n = 0; n < zaTabela.getCount(); n++) {
                    UdrStruct struk = (UdrStruct) zaTabela.getValue(n);

                    // Rows without an AsId, or with a null one, are skipped and get no link.
                    if (struk.hasField("AsId") && struk.getFieldIntegerValue("AsId") != null) {
                        //usuwaj stare
                        params = TSqlDbNamedFactory.createEmptyParamList();
                        params.add(TSqlDbNamedFactory.createParam("tabela", 1052));
                        params.add(TSqlDbNamedFactory.createParam("idDziecka", struk.getFieldIntegerValue("AsId")));
                        params.add(TSqlDbNamedFactory.createParam("typ", "TREE_PARENT"));
                        TSqlDbNamedFactory.write(dbRes, sql, params, "", false);

                        //dodaj nowe
                        params = TSqlDbNamedFactory.createEmptyParamList();
                        params.add(TSqlDbNamedFactory.createParam("tabela", 1052));
                        params.add(TSqlDbNamedFactory.createParam("idDziecka", struk.getFieldIntegerValue("AsId")));
                        params.add(TSqlDbNamedFactory.createParam("typ", "TREE_PARENT"));
                        params.add(TSqlDbNamedFactory.createParam("idRodzica", "" + asid));

                        TSqlDbNamedFactory.write(dbRes, sqlIns, params, "", false);
                    }
                }
            }

            return asid;
        }
        finally {
            // Every inner write passes false, so this is the only place dbRes is released,
            // including when an exception is thrown.
            if (cloeseResource)
                dbRes.release();
        }
    }
}
