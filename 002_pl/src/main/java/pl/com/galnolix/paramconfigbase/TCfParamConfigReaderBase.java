/*
 * Reads cash-register configuration and image definitions from the database and returns them as
 * UDR iterators. Each parameter is stored as one or more rows of KasPar named P7/section/param/
 * followed by a four-digit hex ordinal and a last-part flag. Section and parameter names are
 * shortened through the shared TCfParamSLMap, which is loaded from Konfig group PcPos7ParamMap on
 * construction and again before each configuration read. readConfigParamsForPos parses each row
 * into a TCfShortParam and collects consecutive parts until one carries the last flag. It then
 * joins them into one TCfLongParam record and adds the register data. Names too long for their
 * limit are replaced by a hash, added to the map and written back to Konfig.
 */
package pl.com.galnolix.paramconfigbase;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Default implementation of a configuration reader
 */
public class TCfParamConfigReaderBase implements ICfParamConfigReader {

    /**
     * Upper bound for a whole stored row name; the formatting constructor of TCfShortParam rejects
     * longer names. With a 7-character section and a 40-character parameter, a name is at most 3 +
     * 7 + 1 + 40 + 1 + 5 = 57 characters.
     */
    protected final static int MAX_PARNAME_LEN = 60;
    /**
     * Limit for the value of one stored part only; longer values are held as several parts that
     * TCfLongParam joins back together.
     */
    protected final static int MAX_PARVALUE_LEN = 255;
    /**
     * Limit passed to getShortName for parameter names.
     */
    protected final static int MAX_PARNAMESHORT_LEN = 40;
    /**
     * Limit passed to getShortName for section names.
     */
    protected final static int MAX_SECTIONNAMESHORT_LEN = 7;
    
    /**
     * Text appended to the warning logged by getShortName and to the name-length exception
     * messages in TCfShortParam.
     */
    protected final static String SINSTR = "Zdaje się, że jakiś nieuważny "
                    + "programista zapomniał dodać konwersji swojej "
                    + "ogromniastej nazwy parametru albo sekcji do klasy"
                    + " TCfParamSLMap...";

    /**
     * Process-wide instance shared by all readers, so names loaded or hashed by one reader are
     * seen by every other reader.
     */
    protected final TCfParamSLMap nameConverter = TCfParamSLMap.getInstance();
    protected final ISqlDatabase db;
    protected IEventJournal log;

    /**
     * Constructor
     * @param db database resource
     * @param log {@code IEventJournal} reference
     * @throws ECfException  
     */
    public TCfParamConfigReaderBase(ISqlDatabase db, IEventJournal log) throws ECfException {
        this.db = db;
        this.log = log;
        // The name map is loaded eagerly, so a database failure here makes construction throw
        // ECfException.
        nameMapReadAll();
    }
    
    /**
     * Reads parameter name map from database table 'Konfig', group
     * 'PcPos7ParamMap'. The map is used to shorten names of sections
     * and parameters to 7 and 40 characters respectively. 
     * @throws ECfException on reading error
     */
    protected void nameMapReadAll() throws ECfException {        
        // Declared outside the try so that finally can close it even when reading fails partway.
        UdrClosableIterator  udrIt = null;
        
        try {
            udrIt = TSqlDbNamedFactory
                    .readIteratorWithRowConv(db.getSingleResource(),
                            "SELECT * FROM Konfig WHERE ParGrupa = 'PcPos7ParamMap'",
                            new ArrayList<>(),
                            null, true);
                    
            while (udrIt.next()) {
                UdrStruct udrRecord = udrIt.getCurrentValue();
                String paramName = udrRecord.getFieldStringValue("ParNazwa");
                String paramValue = udrRecord.getFieldStringValue("ParWartosc");
                // ParNazwa holds the short name and ParWartosc the long one, the same layout
                // nameMapWrite stores, so hashed names persisted earlier are restored into the
                // map.
                nameConverter.addParLS(paramValue, paramName);
            }
        }
        catch (Exception ex) {
            // Any failure, whether in the query or in a field read, reaches callers as a single
            // ECfException.
            throw new ECfException("Bład odczytu mapy nazwa parametrów"
                    + " z tabeli \"Konfig\"", ex);
        }
        finally {
            if (udrIt != null) {
                udrIt.close();
            }
        }
    }

    /**
     * Writes a new parameter name entry to the database table 'Konfig',
     * group 'PcPos7ParamMap'.
     * @param shortName shortened name
     * @param parameterName full name of the parameter
     * @throws ECfException 
     */
    protected void nameMapWrite(String shortName, String parameterName) throws ECfException {
        try {
            // The short name goes into ParNazwa and the full name into ParWartosc, which is the
            // layout nameMapReadAll reads back.
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("ParNazwa", shortName));
            params.add(TSqlDbNamedFactory.createParam("ParWartosc", parameterName));
            
            TSqlDbNamedFactory.write(db.getSingleResource(),
                    "INSERT INTO Konfig (ParGrupa, ParNazwa, ParWartosc) VALUES ('PcPos7ParamMap', :ParNazwa, :ParWartosc)",
                    params,
                    "",
                    true);        
        }
        catch (Exception ex) {
            throw new ECfException("Błąd podczas zapisu mapy nazwy parametru " + parameterName, ex);
        }
    }
    
    /**
     * Returns a shortened name of a parameter or section. If the mapped name
     * is longer than {@code maxLen}, a hash-based name of at most
     * {@code maxLen} characters is created, added to the map and written
     * to the database.
     * @param name full name of the parameter
     * @param maxLen max allowed length
     * @return short name
     */
    protected String getShortName(String name, int maxLen) {
        // The lookup falls back to the name itself when no mapping exists, so an unmapped name
        // such as "Foo" stays "Foo" and is then checked against maxLen.
        String result = nameConverter.getShortName(name);
        
        // Only names over the limit are replaced. For example, "Database" maps to "Db", and 2 ≤ 7
        // keeps it as it is.
        if (result.length() > maxLen) {
            log.logEvent(Level.WARNING, "Zbyt długa nazwa sekcji/parametru: "
                    + name + "\n" + SINSTR);
            result = TTools.strMaxHash(name, maxLen);      
            // Registered in the shared map at once, so later calls for the same name hit the map
            // and get the same short form without hashing again.
            nameConverter.addParLS(name, result);
            
            // Persisting is best effort. A write failure is logged as SEVERE and not thrown, and
            // the mapping then exists only in the in-memory map.
            try {
                nameMapWrite(result, name);
            }
            catch (ECfException ex) {
                log.logEvent(Level.SEVERE, "Błąd przy próbie zapisania mapy "
                        + "nazw parametrów", ex);
            }
        }
        return result;
    }

    /**
     * Reads current configuration parameters of one or all cash registers from
     * database. Parameters are filtered by date and time after which they were
     * updated.
     * @param lastUpdate reads only parameters updated after dateTime; if
     * {@code null} all configuration will be read
     * @param listener progress listner
     * @param kasaId Cash register id or -1 for all cash registers
     * @return Configuration in UDR format
     * @throws ECfException 
     */
    public UdrClosableIterator readConfigParamsForPos(IDateTime lastUpdate,
            ProgressListener listener, int kasaId) throws ECfException {
        // Refreshed before each read so that short names stored by other readers since
        // construction are translated back to long names.
        nameMapReadAll();
        int maxProgress = 0;
        // Appended only when lastUpdate is given. It keeps rows of registers whose
        // P7/Reload/ALL_PARAMS/ value compares greater than the :LastUpdate parameter, which is
        // bound as the toStringUnified string.
        final String postgress_lastUpdateSubSelect
                = "AND (SELECT ParWartosc FROM KasPar AS Kp2 "
                + "WHERE ParNazwa LIKE 'P7/Reload/ALL_PARAMS/%' AND Kp2.KasaId = KasPar.KasaId) > :LastUpdate ";
        
        ArrayList<UdrStruct> resultCollector = new ArrayList<>();
        String SQL;
        
        try {
            ArrayList params = new ArrayList<>();
            
            // With no lastUpdate, :LastUpdate is not bound and the filter clause is left out, so
            // all P7/ rows are read.
            if (lastUpdate != null) {
                params.add(TSqlDbNamedFactory.createParam("LastUpdate", lastUpdate.toStringUnified()));
            }
            
            // Any negative kasaId, not only -1, selects all registers.
            if (kasaId >= 0) {
                params.add(TSqlDbNamedFactory.createParam("KasaId", kasaId));
                // ORDER BY ParNazwa places the parts of one parameter next to each other in
                // ordinal order, because their suffix is a zero-padded four-digit hex number. The
                // grouping loop below relies on this adjacency.
                SQL = "SELECT KasPar.*, Kasa.Nazwa, Kasa.Numer, "
                + "(SELECT ParWartosc FROM KasPar AS Kp2 WHERE ParNazwa LIKE 'P7/Reload/ALL_PARAMS/%' AND Kp2.KasaId = KasPar.KasaId) AS LastUpdate "
                + "FROM KasPar, Kasa "
                + "WHERE KasPar.KasaId = :KasaId AND Kasa.KasaId = KasPar.KasaId AND ParNazwa LIKE 'P7/%' "
                + (lastUpdate == null ? "" : postgress_lastUpdateSubSelect) + "ORDER BY ParNazwa";            
            }
            else {
                // Ordering by KasaId first keeps each register's rows together, so parts of
                // equally named parameters from different registers stay apart.
                SQL = "SELECT KasPar.*, Kasa.Nazwa, Kasa.Numer, "
                + "(SELECT ParWartosc FROM KasPar AS Kp2 WHERE ParNazwa LIKE 'P7/Reload/ALL_PARAMS/%' AND Kp2.KasaId = KasPar.KasaId) AS LastUpdate "
                + "FROM KasPar, Kasa "
                + "WHERE Kasa.KasaId = KasPar.KasaId AND ParNazwa LIKE 'P7/%' "
                + (lastUpdate == null ? "" : postgress_lastUpdateSubSelect) + "ORDER BY KasaId, ParNazwa";
            }

            // Rows are consumed fully and copied into resultCollector, so this database iterator
            // can be closed before the result is returned.
            UdrClosableIterator udrIt = TSqlDbNamedFactory.readIteratorWithRowConv(
                    db.getSingleResource(), SQL, params, null, true);
            
            try {
                ArrayList<TCfShortParam> temp = new ArrayList<>();
                
                while (udrIt.next()) {
                    // Progress is reported as a running row count, because the total number of
                    // rows is not known in advance.
                    if (listener != null) {
                        listener.setOperationProgress(ProgressListener.ProgressValueType.COUNT, ++maxProgress);
                    }
                    UdrStruct udrRecord = udrIt.getCurrentValue();
                    String name = udrRecord.getFieldStringValue("ParNazwa");
                    String value = udrRecord.getFieldStringValue("ParWartosc");
                    
                    // Parses the stored name back into section, parameter, ordinal and last flag.
                    // A malformed name throws and aborts the whole read through the outer catch.
                    TCfShortParam shPar = new TCfShortParam(name, value);
                    temp.add(shPar);
                    
                    // A part flagged '1' closes the group. For example, rows P7/Db/Url/00000 =
                    // "jdbc:" and P7/Db/Url/00011 = "x" yield one record with Section "Database",
                    // Param "Url" and Value "jdbc:x". Parts still in temp when the rows end
                    // without such a part are not emitted.
                    if (shPar.isLastInOrder) {
                        TCfLongParam loParam = new TCfLongParam(temp);
                        TBasicUdrStruct newParam = loParam.toUdr();

                        // Register id, name and number are taken from the row that closed the
                        // group.
                        newParam.addIdentifierValue("KasaId", TUdrIdFactory.createIdFactory().createFromInt(udrRecord.getFieldIntegerValue("KasaId")));
                        newParam.addStringValue("PosName", udrRecord.getFieldStringValue("Nazwa"));
                        newParam.addIntegerValue("PosNo", udrRecord.getFieldIntegerValue("Numer"));
                        String lastUpdStr = udrRecord.getFieldStringValue("LastUpdate");
                        // Registers without a reload row get a fixed fallback timestamp string, so
                        // LastUpdate is always set on the record.
                        if (lastUpdStr == null) {
                            lastUpdStr = "20000101000000000";
                        }
                        newParam.addDateValue("LastUpdate", TDateTimeFactory.createDateTimeUnified(lastUpdStr).getTime());

                        resultCollector.add(newParam);
                        
                        // Cleared after each completed group so the next parameter starts from an
                        // empty part list.
                        temp.clear();
                    }
                }
            }
            finally {
                // Closed even when building a record throws, before the exception is wrapped
                // below.
                if (udrIt != null) udrIt.close();
            }
        }
        catch (Exception ex) {
            throw new ECfException("Błąd podczas odczytu parametrów konfiguracji", ex);
        }
        // The returned iterator wraps the in-memory list and holds no database resource.
        return UdrFactory.udrStructArrayList2ClosableIterator(resultCollector);
    }

    /**
     * Reads image definitions from database
     * @param time read only definitions updated after
     * @return UDR struct with image definitions
     * @throws ECfException on error
     */
    public UdrClosableIterator readImgDefinitionsByTime(IDateTime time) throws ECfException {
        // Declared outside the try so the catch can release it on failure.
        ISqlDbResource R = null;
        
        try {
            R = db.getSingleResource();
            // The change time of the image data is stored in Konfig group Img under ImgLastUpdate.
            String cmLastUpdateStr = Pcm72Konfig.wczytaj(R, "Img", "ImgLastUpdate", false).getParWartosc();
            IDateTime lastUpdate = null;
            
            // An unparsable stored value is ignored and leaves lastUpdate null, which skips the
            // early return below.
            try {
                lastUpdate = TDateTimeFactory.createDateTime("yyyyMMddHHmmssSSS", cmLastUpdateStr);
            }
            catch (Throwable th) {}
            
            // If the stored time is not after the caller's time, the data counts as unchanged; an
            // equal time also qualifies. The resource is released and an empty iterator is
            // returned.
            if (lastUpdate != null && lastUpdate.compareTo(time) <= 0) {
                R.release();
                return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[]{});
            }
            
            // Without a valid stored time, the current time is written into each row's Zmiana
            // column instead.
            if (lastUpdate == null) {
                lastUpdate = TDateTimeFactory.createDateTime(); // initialize with current date         
            }
            
            String SQL = "select * from Konfig where ParGrupa=:dParGrupa order by ParNazwa";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            
            params.add(TSqlDbNamedFactory.createParam("dParGrupa", "Img"));
            
            // On success R is passed to the iterator and not released here. Every row of group
            // Img, including ImgLastUpdate, goes through TImgUdrConverter.
            return TSqlDbNamedFactory.readIteratorWithRowConv(R, SQL, params, 
                    new TImgUdrConverter(lastUpdate), true);
        }
        catch (Throwable th) {
            if (R != null) {
                // Release failures are swallowed so that the original error is the one wrapped.
                try { R.release(); } catch (Throwable th2) {}
            }
            throw new ECfException("Błąd odczytu konfiguracji obrazków", th);
        }
    }
    
    /**
     * Reshapes Konfig rows of group Img into a fixed six-column layout: change time, group, name
     * without the order suffix, value, order number and last-part flag.
     */
    private class TImgUdrConverter implements UdrRowConverter {
        /**
         * The same value is written into column 0 of every converted row.
         */
        private IDateTime lastUpdate;
        /**
         * Constructor
         * @param lastUpdate 
         */
        public TImgUdrConverter(IDateTime lastUpdate) {
            this.lastUpdate = lastUpdate;
        }
        
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap inputMap) {
             // The column numbers declared here must match the positions that convertRow fills in
             // newRow.
             UdrColumnMap columnMap = UdrFactory.createColumnMap(); 
                
             columnMap.put("Zmiana", new TUdrColumnMapItem(0, UdrStruct.FieldType.DATE));
             columnMap.put("ParGrupa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
             columnMap.put("ParNazwa", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
             columnMap.put("ParWartosc", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
             columnMap.put("Kolejnosc", new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
             columnMap.put("Ostatni", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));

             return columnMap;
        }
        @Override
        public Object[] convertRow(UdrColumnMap map, Object[] inputRow) throws UdrException {
            Object[] newRow = new Object[6];
                
            try {
                // Input columns are located through the input map, so the column order of the
                // source table does not matter.
                String gruCol = (String)inputRow[map.get("ParGrupa").getColumnNumber()];
                String nazCol = (String)inputRow[map.get("ParNazwa").getColumnNumber()];
                String wrtCol = (String)inputRow[map.get("ParWartosc").getColumnNumber()];

                newRow[0] = lastUpdate.getTime();
                newRow[1] = gruCol;
                // The timestamp row has no order suffix, so it is given order 0 and flag 1, as a
                // single complete part.
                if (nazCol.equalsIgnoreCase("ImgLastUpdate")) {
                    newRow[2] = nazCol;
                    newRow[3] = wrtCol;
                    newRow[4] = new Integer(0);
                    newRow[5] = new Integer(1);
                }
                else {
                    // The name is split at the last slash, so earlier slashes stay in the name.
                    // For example, "Logo/00021" gives name "Logo", order 0x0002 = 2 and flag 1.
                    int i = nazCol.lastIndexOf("/");
                    if (i == -1) throw new UdrException("Błędny format nazwy parametru obrazka: " + nazCol);
                    newRow[2] = nazCol.substring(0, i);
                    newRow[3] = wrtCol;
    
                    String ordStr = nazCol.substring(i + 1);
                    try {
                        // The first four suffix characters are read as a hex order and the fifth
                        // as a decimal flag. A suffix shorter than five characters, or one with
                        // other characters, throws here.
                        newRow[4] = new Integer(Integer.parseInt(ordStr.substring(0, 4), 16));
                        newRow[5] = new Integer(Integer.parseInt(ordStr.substring(4, 5), 10));
                    }
                    catch (Throwable th) {
                        throw new UdrException("Błędny format informacji o kolejności parametru: " + ordStr);
                    }
                }
            }
            catch (Throwable th) {
                // Every failure, including a missing column or a non-string value, is wrapped once
                // more as UdrException.
                throw new UdrException("Błąd odczytu konfiguarcj obrazka", th);
            }
            
            return newRow;
        }
    }
    
    /**
     * Full parameter assembled from its stored parts
     */
    protected class TCfLongParam {

        private final String paramName;
        private final String sectionName;
        private final String paramValue;
        
        /**
         * Section and parameter names come from the first part only. Values are concatenated in
         * list order, which is the row order of the ordinals read. An empty list throws.
         */
        TCfLongParam(List<TCfShortParam> parts) throws ECfException {
            if (parts.size() == 0) {
                throw new ECfException("Nie można zbudować pustego parametru");
            }
            this.sectionName = parts.get(0).sectionName;
            this.paramName = parts.get(0).paramName;
            StringBuilder sb = new StringBuilder();
                        
            for (TCfShortParam shortParam : parts) {
                sb.append(shortParam.paramValue);
            }
            
            this.paramValue = sb.toString();
        }
        
        /**
         * Produces only the fields Param, Section and Value; readConfigParamsForPos adds the
         * register fields afterwards.
         */
        private TBasicUdrStruct toUdr() {
            TBasicUdrStruct udrStruct = new TBasicUdrStruct();            
            udrStruct.addStringValue("Param", paramName);
            udrStruct.addStringValue("Section", sectionName);
            udrStruct.addStringValue("Value", paramValue);   
            
            return udrStruct; 
        }
    }

    /**
     * Single stored part of a parameter
     */
    protected class TCfShortParam {

        private final String sectionName;
        private final String paramName;
        /**
         * The stored row name: built from shortened names in the formatting constructor, or kept
         * as read in the parsing constructor.
         */
        private final String paramFullName;
        private final String paramValue;
        /**
         * Position of this part within its parameter, stored as four hex digits in the name.
         */
        private final int oridinal;
        /**
         * True for the final part of a parameter, stored as the trailing '1' or '0' of the name.
         */
        private final boolean isLastInOrder;

        
        /**
         * Builds the stored row name from long names. Over-long names go through getShortName,
         * which may log a warning and write a new map entry to the database.
         */
        public TCfShortParam(String sectionName, String paramsName,
                String paramValue, int oridinal, boolean isLastInOrder) throws ECfException {
            this.sectionName = sectionName;
            this.paramName = paramsName;
            this.paramValue = paramValue;
            this.oridinal = oridinal;
            this.isLastInOrder = isLastInOrder;
            
            String sectionStr = getShortName(sectionName, MAX_SECTIONNAMESHORT_LEN);
            String paramStr = getShortName(paramsName, MAX_PARNAMESHORT_LEN);
            
            // For example, section "Database", parameter "Url", ordinal 10 and last part give
            // "P7/Db/Url/000A1". The ordinal must stay within 0..0xFFFF, because the parsing
            // constructor reads exactly four hex digits.
            this.paramFullName = String.format("P7/%s/%s/%04X%c", sectionStr, paramStr, oridinal, isLastInOrder ? '1' : '0');
            if (this.paramFullName.length() > MAX_PARNAME_LEN) {
                throw new ECfException("Zbyt długa nazwa parametru: "
                        + paramsName + "\n" + SINSTR);
            }
            
            // The limit applies to this part alone, not to the joined value.
            if (this.paramValue.length() > MAX_PARVALUE_LEN) {
                throw new ECfException("Zbyt długa wartość parametru o nazwie: " + paramsName
                 + " [" + this.paramValue.length() + " > " + MAX_PARVALUE_LEN + "]");
            }
        }

        /**
         * Parses a stored name back into long names through the shared map. Element 0 of the split
         * name is not checked.
         */
        public TCfShortParam(String parFullName, String paramVal) throws ECfException {
            try {
                String[] parFullNameParts = TTools.strSplit(parFullName, "/");
                // These empty-message exceptions only mark the failure; the catch below replaces
                // them with a message that names parFullName.
                if (parFullNameParts.length < 4) {
                    throw new ECfException("");
                }
                
                // Short names without a mapping are kept as they are, which mirrors the fallback
                // in getShortName.
                sectionName = nameConverter.getLongName(parFullNameParts[1]);
                paramName = nameConverter.getLongName(parFullNameParts[2]);
                paramValue = paramVal;
                // The suffix needs four hex digits plus the flag; any further characters are
                // accepted and ignored.
                if (parFullNameParts[3].length() < 5) {
                    throw new ECfException("");
                }
                
                // The whole suffix, flag included, is checked against TTools.HEXDIGITS. Only a
                // trailing '1' marks the last part; any other allowed character counts as not
                // last.
                if (TTools.containsAnyOtherChar(parFullNameParts[3], TTools.HEXDIGITS)) {
                    throw new ECfException("");
                }
                
                oridinal = Integer.valueOf(parFullNameParts[3].substring(0, 4), 16);
                isLastInOrder = parFullNameParts[3].charAt(4) == '1';
                paramFullName = parFullName;
            }
            catch (Throwable th) {
                throw new ECfException("Nieprawidłowa struktura nazwy parametru: "
                        + parFullName, th);
            }
        }

        @Override
        public String toString() {
            return paramFullName + " = " + paramValue;
        }

        public String getParamFullName() {
            return paramFullName;
        }

        public String getParamValue() {
            return paramValue;
        }
    }
}
