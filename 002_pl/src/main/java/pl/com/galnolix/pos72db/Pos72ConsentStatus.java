/*
 * Maps one row of the ConsentStatus table, keyed by customer and consent, holding a status code,
 * an operation date string, a version, LastUpdate and an ExternalId. Rows load through
 * TSqlDbNamedFactory either as objects (by customer or by ExternalId) or, in
 * readByCustomerIdWithConsent, as an eleven-column UdrTable. In that table the private
 * TUdrRowConverter renames the columns and issues two extra lookups per row: the consent text from
 * Pos72ConsentText, and the consent forms from Pos72ConsentForm, which decide whether the consent
 * is required for that customer. Static helpers also build the ExternalId and OperationDateStr
 * values, and insert and update clear the change flag after a successful write.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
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
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pos72ConsentStatus extends SqlDbTable implements Cloneable {

    /**
     * Public status codes -1, 0 and 1; they are static but not final, so any code can reassign
     * them.
     */
    public static int sgStatusNieByło = -1;
    public static int sgStatusOdmowa = 0;
    public static int sgStatusAktywny = 1;
    
    // Tablica pól kluczy
    private static String[] idFlds = new String[] {
        "CustomerId",
        "ConsentId"
    };

    /**
     * Passed with the table name and keys to prepareInsertSqlSkipIdentityFields by insert.
     */
    private static String[] getdatetab = new String[] {
        "LastUpdate"
    };

    // Nazwa tabeli
    private static String tblName = "ConsentStatus";

    /**
     * Equal when both CustomerId and ConsentId match; other fields are ignored.
     */
    public static boolean equalsPrimaryKey(Pos72ConsentStatus o1, Pos72ConsentStatus o2) {
        if (o1.getCustomerId() != o2.getCustomerId())
            return false;
        if (o1.getConsentId() != o2.getConsentId())
            return false;
        return true;
    }

    /**
     * Status is compared by value, OperationDateStr ignoring case, and LastUpdate by compareTo.
     */
    public static boolean equalsOtherField(Pos72ConsentStatus o1, Pos72ConsentStatus o2) {
        if (o1.getStatus().intValue() != o2.getStatus().intValue())
            return false;
        if (!o1.getOperationDateStr().equalsIgnoreCase(o2.getOperationDateStr()))
            return false;
        if (o1.getLastUpdate().compareTo(o2.getLastUpdate()) != 0)
            return false;
        // Version and ExternalId count as equal when both are null, or both are non-null and equal
        // ignoring case; a null on only one side makes them differ.
        if ((o1.getVersion() == null) && (o2.getVersion() != null))
            return false;
        if ((o1.getVersion() != null) && (o2.getVersion() == null))
            return false;
        if ((o1.getVersion() != null)
                && (o2.getVersion() != null))
            if (!o1.getVersion().equalsIgnoreCase(o2.getVersion()))
                return false;
        if ((o1.getExternalId() == null) && (o2.getExternalId() != null))
            return false;
        if ((o1.getExternalId() != null) && (o2.getExternalId() == null))
            return false;
        if ((o1.getExternalId() != null) && (o2.getExternalId() != null))
            if (!o1.getExternalId().equalsIgnoreCase(o2.getExternalId()))
                return false;
        return true;
    }
    
    /**
     * Tworzy pusta zmienna typu <a>Pos72ConsentStatus</a><br>
     */
    public Pos72ConsentStatus() {
        super();
        UdrStruct udrStruct = new TBasicUdrStruct();
        this.updateStructure(udrStruct);
    }

    /**
     * Tworzy zmienna <a>Pos72ConsentStatus</a>
     * na podstawie wskazanej struktury
     * @param udrStruct
     */
    public Pos72ConsentStatus(UdrStruct udrStruct) {
        super();
        this.updateStructure(udrStruct);
    }

    public void setCustomerId(Integer value) {
        setInteger("CustomerId", value);
    }
    public int getCustomerId() {
        return getInteger("CustomerId");
    }

    public void setConsentId(Integer value) {
        setInteger("ConsentId", value);
    }
    public int getConsentId() {
        return getInteger("ConsentId");
    }

    public void setStatus(Integer value) {
        setInteger("Status", value);
    }
    public Integer getStatus() {
        return getInteger("Status");
    }

    public void setOperationDateStr(String value) {
        setString("OperationDateStr",value);
    }
    public String getOperationDateStr() {
        return getString("OperationDateStr");
    }

    public void setVersion(String value) {
        setString("version", value);
    }
    public String getVersion() {
        return getString("version");
    }

    public IDateTime getLastUpdate() {
        return getDateTime("LastUpdate");
    }
    public void setLastUpdate(IDateTime value) {
        setDateTime("LastUpdate", value );
    }

    public void setExternalId(String value) {
        setString("ExternalId", value );
    }
    public String getExternalId() {
        return getString("ExternalId");
    }

    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();

        super.putInteger("CustomerId", struct, false);
        super.putInteger("ConsentId", struct, false);
        super.putInteger("Status", struct,false);
        super.putString("OperationDateStr", struct, false);
        super.putString("version", struct, true);
        super.putDateTime("LastUpdate", struct, false);
        super.putString("ExternalId", struct, true);

        super.setChangeFlag();
    }

    /**
     * Zwraca obiekt w formacie Udr.
     */
    public UdrStruct asUdr() {
        return super.toUdr(false);
    }

    /**
     * Odczytuje listę statusów zgód wraz z ich parametrami dla wskazanego klienta
     * @param sr obiekt zapewniający połączenia z baza danych
     * @param CustomerId identyfikator klienta
     * @return zwraca tabelę UdrTable z kolumnami: ConsentId, Status, Version, Time, IsActive,
     * ConsentText, ConsentName, ConsentStatusLastUpdate, ConsentExternalId,
     * ConsentStatusExternalId, ConsentRequired.
     * @throws UdrException
     */
    public static UdrTable readByCustomerIdWithConsent(ISqlDbResource sr,int CustomerId) throws UdrException {
        // Each element is a struct whose columns come from TUdrRowConverter, not from the SQL
        // column names.
        TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        UdrClosableIterator iter = null;
        try {
            String sql =
                "SELECT ConsentStatus.ConsentId, ConsentStatus.Version, ConsentStatus.Status, ConsentStatus.OperationDateStr,  "+ 
                "Consent.IsActive, Consent.Name, ConsentStatus.LastUpdate as ConsentStatusLastUpdate, Consent.ExternalId As ConsentExternalId, "+
                "ConsentStatus.ExternalId As ConsentStatusExternalId "+
                " FROM ConsentStatus "+
                " JOIN Consent ON ConsentStatus.ConsentId = Consent.ConsentId "+
                " WHERE CustomerId = :dCustomerId ";
            ArrayList<Object> pList =  TSqlDbNamedFactory.createEmptyParamList();
            pList.add(TSqlDbNamedFactory.createParam("dCustomerId",CustomerId));
            // The converter needs the resource and the customer id because it runs its own queries
            // for each row it converts.
            iter = TSqlDbNamedFactory.readIteratorWithRowConv(sr, sql, pList, new TUdrRowConverter(sr,CustomerId), false);
            while (iter.next()) {
                result.addElement(iter.getCurrentValue());
            }
            iter.close();
        }
        catch (ESqlDbException e) {
            // Only the message is kept when the database exception becomes a UdrException.
            throw new UdrException(e.getMessage());
        }
        finally {
            // Closes the iterator on every path, including when reading or conversion throws.
            if (iter!=null) iter.close();
        }
        return result;
    }
    
    
    /**
     * Odczytuje listę statusów 
     * @param sr obiekt zapewniający połączenia z baza danych
     * @param CustomerId identyfikator klienta
     * @return Lista obiektów Pos72ConsentStatus
     * @throws UdrException
     */
    public static ArrayList<Pos72ConsentStatus> readByCustomerId(ISqlDbResource sr,int CustomerId) throws UdrException {
        // Every row of the customer becomes one object; an unknown customer gives an empty list.
        ArrayList<Pos72ConsentStatus> result = new ArrayList<Pos72ConsentStatus>();
        UdrClosableIterator iter = null;
        try {
            String sql = "SELECT * FROM ConsentStatus WHERE CustomerId = :dCustomerId ";
            ArrayList<Object> pList =  TSqlDbNamedFactory.createEmptyParamList();
            pList.add(TSqlDbNamedFactory.createParam("dCustomerId",CustomerId));
            iter = TSqlDbNamedFactory.readIteratorWithRowConv(sr, sql, pList, null, false);
            while (iter.next()) {
                UdrStruct udr = iter.getCurrentValue();
                result.add(new Pos72ConsentStatus(udr));
            }
            iter.close();
        }
        catch (ESqlDbException e) {
            throw new UdrException(e.getMessage());
        }
        finally {
            if (iter!=null) iter.close();
        }
        return result;
    }
    
    /**
     * Odczytuje informację o statusie 
     * @param sr obiekt zapewniający połączenia z baza danych
     * @param externalId ExternalId
     * @param exceptionIfNoData zgłaszać wyjątek, jeśli nie ma takiego rekordu?
     * @return Obiekt Pos72ConsentStatus lub null - jeśli nie ma takiego
     * @throws ESqlDbException
     */
    public static Pos72ConsentStatus readByExternalId(ISqlDbResource sr,String externalId, boolean exceptionIfNoData) throws ESqlDbException {
        Pos72ConsentStatus result = null;
        ArrayList<Object> pList =  TSqlDbNamedFactory.createEmptyParamList();
        String sql = "SELECT * FROM "+ tblName +" WHERE ExternalId=:dExternalId ";
        pList.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));
        // With exceptionIfNoData false, a missing row comes back as null and the method returns
        // null.
        UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sr, sql,
                pList, null, exceptionIfNoData);
        if (udr!=null) result = new Pos72ConsentStatus(udr);
        return result;
    }
    
    /**
     * Odczytuje informację o statusach dla wskazanych identyfikatorów ExternalId
     * @param sr obiekt zapewniający połączenia z baza danych
     * @param externalIds listaExternalId
     * @param exceptionIfNoData zgłaszać wyjątek, jeśli nie ma takiego rekordu?
     * @return mapa obiektów Pos72ConsentStatus według ExternalId
     * @throws ESqlDbException
     */
    public static HashMap<String,Pos72ConsentStatus> readByExternalId(ISqlDbResource sr,ArrayList<String> externalIds, boolean exceptionIfNoData) throws ESqlDbException {
        // Loads the rows whose ExternalId is in the list and returns them in a map keyed by
        // ExternalId.
        String warunki = "";
        // An empty list adds no WHERE clause, so every row of the table is read.
        if (externalIds.size()>0) {
            warunki = " WHERE ExternalId IN (";
            for (String externalId : externalIds) {
                // apostrofy podwajane, aby wartość nie zmieniała treści zapytania
                warunki = warunki + "'"+String.valueOf(externalId).replace("'", "''")+"',";
            }
            // For ["12;3", "O'K"] the clause becomes " WHERE ExternalId IN ('12;3','O''K' ) "; the
            // substring removes the last comma. A null entry becomes the text 'null' through
            // String.valueOf.
            warunki = warunki.substring(0,warunki.length()-1)+" ) ";
        }
        ArrayList<Object> pList =  TSqlDbNamedFactory.createEmptyParamList();
        String sql = "SELECT * FROM "+ tblName +warunki;
        HashMap<String,Pos72ConsentStatus> result = new HashMap<String,Pos72ConsentStatus>();
        UdrClosableIterator iter = null;
        try {
            iter = TSqlDbNamedFactory.readIteratorWithRowConv(sr, sql,
                pList, null, exceptionIfNoData);
            while (iter.next()) {
                Pos72ConsentStatus ps = new Pos72ConsentStatus(iter.getCurrentValue());
                // If two rows share an ExternalId, the later row replaces the earlier one in the
                // map.
                result.put(ps.getExternalId(),ps);
            }
        }
        catch (UdrException e) {
            // UdrException from iteration is rethrown as ESqlDbException with only its message, so
            // callers handle one exception type.
            throw new ESqlDbException(e.getMessage());
        }
        finally {
            if (iter != null) iter.close();
        }
        return result;
    }
    
    /**
     * Writes a new row from the current elements and clears the change flag only after the write
     * succeeds.
     */
    public void insert(ISqlDbResource sr) throws ESqlDbException {
        String sql = this.prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
        ArrayList<Object> par = this.prepareParams(false);
        TSqlDbNamedFactory.write(sr, sql, par, "",false);
        clearChangeFlag();
    }

    /**
     * Writes an UPDATE keyed on CustomerId and ConsentId and then clears the change flag; a
     * failing write leaves the flag set.
     */
    public void update(ISqlDbResource sr) throws ESqlDbException {
        ArrayList<Object> par = this.prepareParams(true);
        String sql = this.prepareUpdateSql(true, tblName, idFlds, new String[0]);
        TSqlDbNamedFactory.write(sr, sql, par, "",false);
        clearChangeFlag();
    }
    
    /**
     * Changes only the ExternalId column of one row, selected by both key values; no loaded object
     * or change flag is touched.
     */
    public static void updateExternalId(ISqlDbResource sr,int CustomerId, int ConsentId, String externalId) throws ESqlDbException {
        String sql = " update ConsentStatus set ExternalId=:dExternalId where CustomerId =:dCustomerId AND ConsentId=:dConsentId ";
        ArrayList<Object> pList =  TSqlDbNamedFactory.createEmptyParamList();
        pList.add(TSqlDbNamedFactory.createParam("dCustomerId",CustomerId));
        pList.add(TSqlDbNamedFactory.createParam("dConsentId",ConsentId));
        pList.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));
        TSqlDbNamedFactory.write(sr, sql, pList, "",false);
    }
    
    /**
     * Tworzy wartość externalId zgodnie z algorytmem w którym jest to 
     * wynik złączenia wartości customerId i consentId
     * @param customerId ustawione ID klienta
     * @param consentId identyfikator zgody
     */
    public static String createExternalId(Integer customerId, Integer consentId) {
        // Joins the two ids with a semicolon, so customer 12 and consent 3 give "12;3"; a null id
        // is written as "null" by string concatenation.
        return customerId+";"+consentId;
    }

    /**
 * Tworzy wartość pola OperationDateStr
 * @param currentDateTime bieżący czas
 * @param newStatus nowy status
 * @param counter aktualny numer odmowy
 */
public static String createOperationDateStr(IDateTime currentDateTime,  int newStatus, int counter) {
    // A 14-character timestamp starts the value, followed by the status padded with '0' to 2
    // characters and the counter padded to 4, both through TTools.strPadRight.
    String result = currentDateTime.toStringFormatted("yyyyMMddHHmmss");
    result = result + TTools.strPadRight(String.valueOf(newStatus),2,'0');
    result = result + TTools.strPadRight(String.valueOf(counter),4,'0');
    return result;
}

    public Object clone() {
        Pos72ConsentStatus cloned = new Pos72ConsentStatus();
        super.copyTo(cloned.elements);
        return cloned;
    }

    /**
     * Turns each joined ConsentStatus and Consent row into the eleven values declared in
     * convertColumnMap, adding text and requirement data from further queries.
     */
    private static class TUdrRowConverter implements UdrRowConverter {

        private ISqlDbResource dbRes;
        private int customerId;
        
        public TUdrRowConverter(ISqlDbResource dbRes,int CustomerId) {
            this.dbRes = dbRes;
            this.customerId = CustomerId;
        }
        
        /**
         * The positions 0 to 10 set here must match the indexes convertRow fills in its result
         * array.
         */
        public UdrColumnMap convertColumnMap(UdrColumnMap column_map) {
            // Konwersja nagłówków kolumn
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("ConsentId", 
                    TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            result.put("Status", 
                    TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            result.put("Version", 
                    TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.STRING));
            result.put("Time", 
                    TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
            result.put("IsActive", 
                    TSqlDbNamedFactory.createColumnMapItem(4, UdrStruct.FieldType.BOOLEAN));
            result.put("ConsentText",
                    TSqlDbNamedFactory.createColumnMapItem(5, UdrStruct.FieldType.STRING));
            result.put("ConsentName", 
                    TSqlDbNamedFactory.createColumnMapItem(6, UdrStruct.FieldType.STRING));
            result.put("ConsentStatusLastUpdate", 
                    TSqlDbNamedFactory.createColumnMapItem(7, UdrStruct.FieldType.DATE));
            result.put("ConsentExternalId", 
                    TSqlDbNamedFactory.createColumnMapItem(8, UdrStruct.FieldType.STRING));
            result.put("ConsentStatusExternalId", 
                    TSqlDbNamedFactory.createColumnMapItem(9, UdrStruct.FieldType.STRING));
            result.put("ConsentRequired", 
                    TSqlDbNamedFactory.createColumnMapItem(10, UdrStruct.FieldType.BOOLEAN));
            return result;
        }

        /**
         * Reads source values through the incoming column map by the names in the SQL select list,
         * then fills the output array in the order of convertColumnMap.
         */
        public Object[] convertRow(UdrColumnMap ucm, Object[] line_values) throws UdrException {
            //Konwersja wierszy
            int ConsentId = UdrFactory.getKeyIdAsInt(line_values[ucm.get("ConsentId").getColumnNumber()]);
            // Version may be null in the row and then stays null.
            String Version = line_values[ucm.get("version").getColumnNumber()] != null
                    ? line_values[ucm.get("version").getColumnNumber()].toString() : null;
            // OperationDateStr is passed through unchanged as the Time column.
            String time = line_values[ucm.get("OperationDateStr").getColumnNumber()].toString();
            // One text query per row, for the consent id and the row's version, which may be null.
            String text = Pos72ConsentText.readTextZgody(dbRes, ConsentId, Version);    
            Object[] result = new Object[11];
            
            // The consent id is turned back into a key identifier, which matches the IDENTIFIER
            // type of column 0.
            result[0] = TUdrIdFactory.createIdFactory().createFromInt(ConsentId);
            // Status is parsed from its string form through TNumbersFactory into an int.
            result[1] = TNumbersFactory.createNumber(line_values[ucm.get("Status").getColumnNumber()].toString()).asInt();            
            result[2] = Version;
            result[3] = time;
            result[4] = Integer.valueOf(line_values[ucm.get("Status").getColumnNumber()].toString()) == 1;
            result[5] = text;
            result[6] = line_values[ucm.get("Name").getColumnNumber()].toString();
            // LastUpdate is passed through as read, with no conversion.
            result[7] = line_values[ucm.get("ConsentStatusLastUpdate").getColumnNumber()];
            result[8] = line_values[ucm.get("ConsentExternalId").getColumnNumber()].toString();
            // ConsentStatusExternalId stays null when the row has none, so toString is never
            // called on null.
            result[9] = null;
            if (line_values[ucm.get("ConsentStatusExternalId").getColumnNumber()]!=null)
                result[9] = line_values[ucm.get("ConsentStatusExternalId").getColumnNumber()].toString();
            boolean consentRequired = false;
            
            //Sprawdzenie czy dla aktualnego klienta odczytywana zgoda jest wymagana czy nie.
            try {
                // Loads the forms of this consent for every person type of the customer, one more
                // query per row.
                ArrayList<Pos72ConsentForm> forms = Pos72ConsentForm.wczytaj(dbRes, customerId, ConsentId);
                int ilu = 0;
                for (Pos72ConsentForm form : forms) {
                    if (form.getRequired()==1)
                        ilu++;
                }
                // The consent counts as required only if at least one form exists and all of them
                // have Required equal to 1; for example 3 forms with 2 required gives false, and
                // no forms gives false.
                if ((ilu>0) && (ilu==forms.size()))
                    consentRequired = true;
            } catch (ESqlDbException ex) {
                // A failed form lookup is only printed, and the consent is then reported as not
                // required.
                ex.printStackTrace();
            }
            result[10] = consentRequired;
            return result;
        }
    }
}
