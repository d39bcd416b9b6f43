/*
 * Stores and reads loyalty data in a point-of-sale database: discount rules, message codes,
 * key/value parameters, customer card records and per-document point balances. It also runs the
 * query that turns one sales document into the structure sent to a loyalty server. Each public
 * operation takes a pooled resource from getResource, which refuses work until connectDb has set
 * locConnectionOK. Every write method wraps its statements in locStartTransaction and
 * locCommitTransaction and rolls back on failure. Rules, messages and parameters each keep a Date,
 * ErrorCode and ErrorDesc header in their own configuration group. The constructor connects and
 * then starts a background thread built from TCLPSRunReConnect, which close stops before it closes
 * the database.
 */
package pl.com.galnolix.clps.db;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.clps.data.IDaneRegulClm;
import pl.com.galnolix.clps.data.IRegulaClm;
import pl.com.galnolix.clps.data.TCLPSDataFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.PCM72Wersja;
import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.Pcm72RegulaParam;
import pl.com.galnolix.pcm72db.Pcm72RegulaProg;
import pl.com.galnolix.pcm72db.Pcm72RegulaTowar;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TCLPSDbController implements ICLPSDbController{
    
    /**
     * Folds the several SQL rows of one sales document into a single eight-column row; each
     * position has its own row and the header columns repeat on every one of them. isNewRow tells
     * the reader where one document ends, convertColumnMap names the output columns and
     * convertRowList fills them.
     */
    private class TDocumentUdrVerticalConvert implements UdrVerticalConverter{

        /**
         * Group code put on every coupon entry added to Products, while ordinary product entries
         * get an empty group code; the constructor sets it once.
         */
        String locGroupCode = "";

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap iaColumnMap){
            
            // The incoming map is ignored because the output layout is fixed. The indexes here
            // must match the positions convertRowList writes into oaRow, so moving a column means
            // changing both places.
            UdrRowConverter.UdrColumnMap oaColumnMap = UdrFactory.createColumnMap();
            
            oaColumnMap.put("DocId", new TUdrColumnMapItem(0,UdrStruct.FieldType.IDENTIFIER));
            oaColumnMap.put("OperatorId", new TUdrColumnMapItem(1,UdrStruct.FieldType.IDENTIFIER));
            oaColumnMap.put("KasaId", new TUdrColumnMapItem(2,UdrStruct.FieldType.IDENTIFIER));
            oaColumnMap.put("Amount", new TUdrColumnMapItem(3,UdrStruct.FieldType.BIGDECIMAL));
            oaColumnMap.put("OrginalAmount", new TUdrColumnMapItem(4,UdrStruct.FieldType.BIGDECIMAL));
            oaColumnMap.put("Products", new TUdrColumnMapItem(5,UdrStruct.FieldType.TABLE));
            oaColumnMap.put("CardNumber", new TUdrColumnMapItem(6,UdrStruct.FieldType.STRING));
            oaColumnMap.put("Time", new TUdrColumnMapItem(7,UdrStruct.FieldType.DATE));
            
            return oaColumnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap iaColumnMap, ArrayList<Object[]> iantRowList) throws UdrException{

            Object[] oaRow = new Object[8];//DocId, OperatorId, KasaId, Amount, OrginalAmount, Products(Barcode, Quantity, Amount, OrginalAmount, GroupCode), CardNumber, Time
            // Header values are read from the first row only, since the query repeats them on
            // every position row of the same document.
            oaRow[0] = new BigDecimal(UdrFactory.getKeyIdAsInt(iantRowList.get(0)[iaColumnMap.get("DDOKID").getColumnNumber()]));
            oaRow[1] = new BigDecimal(UdrFactory.getKeyIdAsInt(iantRowList.get(0)[iaColumnMap.get("DUZID").getColumnNumber()]));
            oaRow[2] = new BigDecimal(UdrFactory.getKeyIdAsInt(iantRowList.get(0)[iaColumnMap.get("KKASAID").getColumnNumber()]));
            oaRow[3] = (BigDecimal)(iantRowList.get(0)[iaColumnMap.get("DRAZEM").getColumnNumber()]);
            // OrginalAmount is DRAZEM plus DKWOTA3; for example 90.00 and 10.00 give 100.00, while
            // Amount keeps DRAZEM alone.
            oaRow[4] = ((BigDecimal)(iantRowList.get(0)[iaColumnMap.get("DRAZEM").getColumnNumber()])).add(
                    (BigDecimal)(iantRowList.get(0)[iaColumnMap.get("DKWOTA3").getColumnNumber()]));
            
            
            // Holds one struct per product position and one per coupon barcode, all with the same
            // five fields: Barcode, Quantity, Amount, OrginalAmount and GroupCode.
            TBaseUdrTable obTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            
            for (int i=0;i<iantRowList.size();i++){

                // A null PSTAWKA marks a row with no position. PozDok is left-joined, so a
                // document without positions still yields one row, and this check leaves Products
                // free of product entries for it.
                if (iantRowList.get(i)[iaColumnMap.get("PSTAWKA").getColumnNumber()] != null){
                    
                    // wstawiam produkty do rozszerzenia
                    TBasicUdrStruct obTemp = new TBasicUdrStruct();
                    // The VAT rate id is rebuilt through the id factory and its integer value
                    // becomes the rate by moving the decimal point two places left, so 23 becomes
                    // 0.23. The third argument is true only when that integer is -1.
                    UdrIdentifier vatID = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(iantRowList.get(i)[iaColumnMap.get("PSTAWKA").getColumnNumber()]));
                    Integer ikStawka = locIdFactory.getIntFromId(vatID);
                    IVatRate stawkaVat =  TRetailVatRateFactory.createVatRate(vatID,
                            TNumbersFactory.createNumber(ikStawka.intValue()).moveDecimalPoint(-2),
                            ikStawka.compareTo(-1)==0);

                    BigDecimal cenaNettoPrzedRabatem = (BigDecimal)(iantRowList.get(i)[iaColumnMap.get("PCENAPRZEDRAB").getColumnNumber()]);
                    BigDecimal cenaNettoPoRabacie = (BigDecimal)(iantRowList.get(i)[iaColumnMap.get("PCENAPORAB").getColumnNumber()]);
                    // Both gross unit prices are rounded to two decimals before they are
                    // multiplied by the quantity, and the products are rounded again, so line
                    // totals are built from rounded unit prices.
                    BigDecimal cenaBruttoPrzedRabatem = stawkaVat.computeBruttoFrom(TNumbersFactory
                            .createNumber(cenaNettoPrzedRabatem)).round(2).asBigDecimal();
                    BigDecimal cenaBruttoPoRabacie = stawkaVat.computeBruttoFrom(TNumbersFactory
                            .createNumber(cenaNettoPoRabacie)).round(2).asBigDecimal();
                                        
                    // Only PILOSCPLUS is used as the quantity; the query also selects PILOSCMINUS,
                    // but it is not read here.
                    BigDecimal iloscPlus = (BigDecimal)iantRowList.get(i)[iaColumnMap.get("PILOSCPLUS").getColumnNumber()];
                    String kod = (String)iantRowList.get(i)[iaColumnMap.get("TKOD").getColumnNumber()];
                    BigDecimal ilosc = iloscPlus;
                    String grupaKodow = "";
                    
                    // wartoscRabatu is the after-discount gross unit price times quantity, and
                    // wartoscRabatuOryginalna is the before-discount one. For a rounded unit price
                    // of 12.30 and a quantity of 3, the result is 36.90.
                    BigDecimal wartoscRabatu = TNumbersFactory.createNumber(cenaBruttoPoRabacie)
                            .multiply(TNumbersFactory.createNumber(ilosc)).round(2).asBigDecimal();
                    BigDecimal wartoscRabatuOryginalna = TNumbersFactory.createNumber(cenaBruttoPrzedRabatem)
                            .multiply(TNumbersFactory.createNumber(ilosc)).round(2).asBigDecimal();

                    // Position entries always get an empty GroupCode, unlike the coupon entries
                    // added below, which carry locGroupCode.
                    obTemp.addStringValue("Barcode", new String(kod));
                    obTemp.addBigDecimalValue("Quantity", TNumbersFactory.createNumber(ilosc).asBigDecimal());
                    obTemp.addBigDecimalValue("Amount", TNumbersFactory.createNumber(wartoscRabatu).asBigDecimal());
                    obTemp.addBigDecimalValue("OrginalAmount", TNumbersFactory.createNumber(wartoscRabatuOryginalna).asBigDecimal());
                    obTemp.addStringValue("GroupCode", new String(grupaKodow));
                    
                    obTable.addElement(obTemp);
                }

            }
            // The coupon text comes from a scalar subquery keyed on the document id, so it is
            // identical on every row and is read from row 0.
            Object obPole = iantRowList.get(0)[iaColumnMap.get("KuponRabatowy").getColumnNumber()];
            // Jeśli mamy kupony rabatowe to dopisuję je do rozszerzenia
            if ((obPole != null) && (((String)obPole).length() > 0)){
                
                String napisBarcode = (String)obPole;
                // Each ';'-separated barcode becomes an entry with quantity 1 and zero amounts, so
                // 'A;B' adds two entries. A trailing ';' adds nothing because String.split drops
                // trailing empty strings, but 'A;;B' adds an entry with an empty barcode.
                String[] tablicaBarcode = napisBarcode.split(";");
                
                for(int i=0;i<tablicaBarcode.length;i++){

                    TBasicUdrStruct obTemp = new TBasicUdrStruct();
                    
                    obTemp.addStringValue("Barcode", new String(tablicaBarcode[i]));
                    obTemp.addBigDecimalValue("Quantity", TNumbersFactory.ONE.asBigDecimal());
                    obTemp.addBigDecimalValue("Amount", TNumbersFactory.ZERO.asBigDecimal());
                    obTemp.addBigDecimalValue("OrginalAmount", TNumbersFactory.ZERO.asBigDecimal());
                    obTemp.addStringValue("GroupCode", new String(locGroupCode));

                    obTable.addElement(obTemp);
                }
            }
            
            oaRow[5] = obTable;
            obPole = iantRowList.get(0)[iaColumnMap.get("TDTEKST").getColumnNumber()];
            String napis = (String)obPole;
            
            // The card number is the text before the first ';' in TDTEKST: '1234;x' gives '1234',
            // and a text with no ';' is used whole.
            String[] tablicaProduktow = napis.split(";");
            oaRow[6] = new String(tablicaProduktow[0]);

            // w param3 mam przesunięcie sekundowe w akutalnym dniu
            obPole = iantRowList.get(0)[iaColumnMap.get("DPARAM3").getColumnNumber()];
            // The offset is in whole seconds, is widened to long and is added to DDATA as
            // milliseconds; with DDATA at midnight and an offset of 3600, the time becomes 01:00.
            // The cast requires DPARAM3 to arrive as an Integer.
            Integer przesSek = (Integer)obPole;
            obPole = iantRowList.get(0)[iaColumnMap.get("DDATA").getColumnNumber()];
            Date czasTransakcji = (Date)obPole;
            czasTransakcji = new Date(czasTransakcji.getTime() + 1000*przesSek.longValue());
     
            oaRow[7] = czasTransakcji;
            
            return oaRow;
        }

        /**
         * Starts a new output row whenever the next SQL row has a different DDOKID, so rows of one
         * document must be adjacent. With the single-document query used here, rows never split.
         */
        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap iaColumnMap, Object[] ioaRow, Object[] iaNextRow){
            
            UdrRowConverter.UdrColumnMapItem obId = iaColumnMap.get("DDOKID");
            Integer ikId = UdrFactory.getKeyIdAsInt(ioaRow[obId.getColumnNumber()]);
            Integer ikStr = UdrFactory.getKeyIdAsInt(iaNextRow[obId.getColumnNumber()]);
            if (!ikId.equals(ikStr))
                return true;
             
            return false;
        }
        
        public TDocumentUdrVerticalConvert(String iaGroupCode) {
            locGroupCode = iaGroupCode;
        }
    }
    
    //
    //Константы.
    //
    private final String formatDaty = "yyyyMMddHHmmss";

    /**
     * Configuration group holding the header of the discount rules. ParGrupa_MSG and
     * ParGrupa_PARAM hold the same three header entries for messages and for parameters.
     */
    private final String ParGrupa = "PcPos7Loyalty";
    private final String ParGrupa_MSG = "PcPos7Loyalty|Msg";
    private final String ParGrupa_PARAM = "PcPos7Loyalty|PARAM";
    /**
     * Entry names shared by all three groups: Date is stored as formatDaty text (14 digits, year
     * to second) and ErrorCode as the text of a number.
     */
    private final String ParNazwaData = "Date";
    private final String ParNazwaErrorCode = "ErrorCode";
    private final String ParNazwaErrorDesc = "ErrorDesc";
    /**
     * Prefix for the numbered entries MessageRule_0, MessageRule_1 and so on. messagesRead stops
     * at the first missing number, so the numbering must have no gaps.
     */
    private final String ParNazwaMsg_ = "MessageRule_";
    
    /**
     * Connection settings, trimmed by the constructor and reused by connectDb on every reconnect;
     * locMaxCursors goes straight to TSqlDbFactory.createDb.
     */
    private String Drivers;
    private String connectString;
    private String NazwaUzytkownika;
    private String SerialNo;
    private int locMaxCursors; 
    /**
     * Static, so one journal is shared by every instance, and the most recently constructed
     * controller decides what getLog returns.
     */
    private static IEventJournal locEventJournal;

    /**
     * Replaced by connectDb on each connect or reconnect; getResource always draws from whichever
     * instance is current.
     */
    private ISqlDatabase database = null;
    private IUdrIdFactory locIdFactory = null;
    
    /**
     * Gate for getResource. It stays false until connectDb has finished creating the database, and
     * connectDb clears it again at the start of every reconnect so callers fail at once.
     */
    private boolean locConnectionOK = false;
    /**
     * When true, discountsCardWrite deactivates every active customer whose card is missing from
     * the received list; when false, it only inserts and updates.
     */
    private boolean locUsunKontrahentow = true;
    
    /**
     * Fails at once with EDbCLPSControllerException when the connection flag is false. Otherwise
     * it retries every 10 ms until the pool hands out a resource, swallowing out-of-resources
     * errors and interruptions. The method is synchronized, so while one caller waits, callers of
     * isThreadEnds and setThreadEnds block on the same monitor.
     */
    synchronized ISqlDbResource getResource() throws EDbCLPSControllerException{
        ISqlDbResource oaResource = null;

        if (!locConnectionOK)
            throw new EDbCLPSControllerException("Brak połączenia z bazą");

        while (oaResource == null)
            try {
                // The sleep runs before every attempt, including the first, so each call takes at
                // least 10 ms.
                Thread.sleep(10);
                try {
                    oaResource = database.getSingleResource();
                } catch (SqlDbOutOfResourcesException ex) {
                }
            } catch (InterruptedException ex) {
            }

        return oaResource;
    }
    
    /**
     * All string arguments are trimmed, so none may be null. The driver class is loaded by name
     * first, so a missing driver gets its own message; any other connect failure, including a
     * native link error, is wrapped in EDbCLPSControllerException. The reconnect thread starts
     * only after a successful connection, so a constructor that fails leaves no thread running.
     */
    public TCLPSDbController(IEventJournal iaEventJournal,
        String iaDrivers, String iastrDatabaseName, String iastrNazwaUzytkownika,
            String iaHaslo,String iaSerialNo, int iaMaxCursors, boolean iaUsunKontrahentow, IUdrIdFactory iaIdFactory)
            throws EDbCLPSControllerException {
        super();
       
        locIdFactory = iaIdFactory;
        Drivers = iaDrivers.trim();
        connectString = iastrDatabaseName.trim();
        SerialNo = iaSerialNo.trim();
        NazwaUzytkownika = iastrNazwaUzytkownika.trim();
        locMaxCursors = iaMaxCursors;
        locEventJournal = iaEventJournal;
        locUsunKontrahentow = iaUsunKontrahentow;
        try {
            Class.forName(this.Drivers);
            connectDb();
        } catch (ClassNotFoundException cnfe) {            
            throw new EDbCLPSControllerException("[TCLPSDbController:<init>] Brak biblioteki do połączenia z bazą danych."
                    + "Driver:" + this.Drivers + "."
                    + "Otrzymany błąd:" + cnfe.getMessage(),cnfe); 
        } catch (Exception e) {
            throw new EDbCLPSControllerException("[TCLPSDbController:<init>] Błąd podczas łączenia z bazą."
                + e.getMessage(), e);
        }catch (UnsatisfiedLinkError e) {
            throw new EDbCLPSControllerException("[TCLPSDbController:<init>] Błąd podczas łączenia z bazą."
                + e.getMessage(), e);
        }
        
        // The thread is given this controller and the value 15; close later sets the end flag and
        // joins the thread.
        watekReConnect = new Thread(new TCLPSRunReConnect(this,15));
        watekReConnect.start();
    }
    
    /**
     * Clears locConnectionOK before building the new database, so getResource rejects callers
     * during the swap. If creation throws, the flag stays false and the exception goes to the
     * constructor or to reconnect. 'ClpsDb', '[CLPS_DB]' and 2 are passed to the factories as they
     * stand.
     */
    private void connectDb() throws Exception {
            locConnectionOK = false;
            
            database = TSqlDbFactory.createDb(
                TPcm72Connection.getConnection(
                    connectString,
                    NazwaUzytkownika,
                    SerialNo,
                    "ClpsDb"
            ), locMaxCursors, "[CLPS_DB]", 2, null);

            locConnectionOK = true;
    }
    
    /**
     * The end flag is set and the reconnect thread is joined before the database is closed, so
     * that thread has finished by the time the pool goes away. An interrupted join is ignored and
     * closing goes ahead.
     */
    @Override
    public void close() {
        setThreadEnds(true);
        try {if(watekReConnect != null)watekReConnect.join();} catch (InterruptedException ex) {}
        
        if (database!=null)
            database.close();
        
    }
    
    
    /**
     * Funkcja czyta z bazy reguły rabatowe, parsuje je a nastepnie umieszcza w odpowiednich strukturach.
     * @return dane z regułami rabatowymi
     */
    @Override
    public IDaneRegulClm discountsRead()
            throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException {
        //Zmienne.
        //Pobieram bezposredni zasob uzywajac metody getResource() 
        //-izolue sie od zewnetrzych problemow typu krotkotrwala niedostepnosc
        //polaczenia z baza danych.
        ISqlDbResource oaResource = getResource();
        // The template and oaResult are the same object: every value is set on it, and it is
        // returned as filled.
        IDaneRegulClm locDaneRegulTemplate = 
            TCLPSDataFactory.createClmDaneRegul();
        IDaneRegulClm oaResult = locDaneRegulTemplate;

        try {
            //Odczytuję czas ostatniego zaktualizowania danych.
            try {
                // The header is read first. A missing Date, ErrorCode or ErrorDesc each means the
                // rules were never written and is rethrown as not-found with the same message.
                String lClmTimeStr = TDbLib.configValueRead(
                    oaResource, ParGrupa, ParNazwaData);
                IDateTime lClmTime = TDateTimeFactory.createDateTime(
                    formatDaty,lClmTimeStr);
                locDaneRegulTemplate.setData(lClmTime);
            //Czas ostatniej aktualizacji danych nie istnieje.
            } catch (EDbCLPSObjectNotFoundException e) {
                throw new EDbCLPSObjectNotFoundException(
                    "[TCLPSDbController:discountsRead]"
                    + "Brak reguł rabatowych w bazie", e);
            }
           
            //Pobieram bezposredni zasob.
            oaResource = getResource();
            
            //Odczytuję kod odpowiedzi.
            try {
                String lErrorCodeStr = TDbLib.configValueRead(
                    oaResource, ParGrupa, ParNazwaErrorCode);
                // A non-numeric ErrorCode throws NumberFormatException, which the outer catch
                // turns into EDbCLPSControllerException rather than not-found.
                locDaneRegulTemplate.setErrorCode(Long.parseLong(lErrorCodeStr));
            //Kod odpowiedzi nie istnieje.
            } catch (EDbCLPSObjectNotFoundException e) {
                throw new EDbCLPSObjectNotFoundException(
                    "[TCLPSDbController:discountsRead]"
                    + "Brak reguł rabatowych w bazie", e);
            }

            //Pobieram bezposredni zasob.
            oaResource = getResource();
            
            //Odczytuję opis odpowiedzi.
            try {
                String lErrorDesc = TDbLib.configValueRead(
                    oaResource, ParGrupa, ParNazwaErrorDesc);
                locDaneRegulTemplate.setErrorDesc(lErrorDesc);
            //Opis odpowiedzi nie istnieje.
            } catch (EDbCLPSObjectNotFoundException e) {
                throw new EDbCLPSObjectNotFoundException(
                    "[TCLPSDbController:discountsRead]"
                    + "Brak reguł rabatowych w bazie", e);
            }

            //Pobieram bezposredni zasob.
            oaResource = getResource();
            
            //Wykonuję initializację list tymczasowych.
            ArrayList<IRegulaClm> locListRegul = new ArrayList<IRegulaClm>();
         
            //RegulaDB.            
            UdrClosableIterator obUdrStructIterator = Pcm72Regula.readRegulaByTime(
                    oaResource, TDateTimeFactory.createDateTime(0L),new String[0],"",PCM72Wersja.PCM72Version_7_4_121.NO_SUPPORT,false);
            
            //Pobieram reguły aktywne.
            while (obUdrStructIterator.next()) {                
                UdrStruct oaCurUdr = obUdrStructIterator.getCurrentValue();                        
                Pcm72Regula obRegulaDB = new Pcm72Regula(oaCurUdr);
                // Reads every rule from time zero with empty filters and builds only those with
                // Aktywny equal to 1. Rules that discountsWrite has switched off stay in the
                // database but no longer come back here.
                if (obRegulaDB.getAktywny()==1){

                    //RegulaTowarDB.

                    ArrayList<Integer> oaTriggerProductId = new ArrayList<Integer>();
                    ArrayList<Integer> oaDiscountedProductId = new ArrayList<Integer>();
                    
                    // jesli jest mam tablice z produktami
                    if (oaCurUdr.hasField("RegulaTowar")){
                        // Products arrive as a nested RegulaTowar table on the rule struct, and an
                        // absent field leaves both lists empty. Znaczenie 0 goes to the trigger
                        // list and 1 to the discounted list; any other value is dropped.
                        UdrTable obTabelaUDR = oaCurUdr.getFieldTableValue("RegulaTowar");
                        for (int i=0;i<obTabelaUDR.getCount();i++){
                            UdrStruct obTowar = (UdrStruct)obTabelaUDR.getValue(i);
                            Pcm72RegulaTowar obRegulaTowarDB = new Pcm72RegulaTowar(obTowar);

                            // 0 - towar wyzwalający, 1 - towar rabatowany
                            if (obRegulaTowarDB.getZnaczenie() == 0)
                                oaTriggerProductId.add(obRegulaTowarDB.getTowId());
                            else if (obRegulaTowarDB.getZnaczenie() == 1)
                                oaDiscountedProductId.add(obRegulaTowarDB.getTowId());
                        }
                    }

                    //RegulaParamDB.
                    ArrayList<Pcm72RegulaParam> oantRegulaParam = new ArrayList<Pcm72RegulaParam>();
                    // Parameter and threshold rows are also nested tables. They are collected
                    // first and applied only after the rule type is known to be supported.
                    if (oaCurUdr.hasField("RegulaParam")){
                        UdrTable obTabelaUDR = oaCurUdr.getFieldTableValue("RegulaParam");
                        for (int i=0;i<obTabelaUDR.getCount();i++){
                            UdrStruct obParam = (UdrStruct)obTabelaUDR.getValue(i);
                            Pcm72RegulaParam obRegulaParamDB = new Pcm72RegulaParam(obParam);
                            oantRegulaParam.add(obRegulaParamDB);
                        }
                    }

                    //RegulaProgDB.
                    ArrayList<Pcm72RegulaProg> oantRegulaProg = new ArrayList<Pcm72RegulaProg>();
                    if (oaCurUdr.hasField("RegulaProg")){
                        UdrTable obTabelaUDR = oaCurUdr.getFieldTableValue("RegulaProg");
                        for (int i=0;i<obTabelaUDR.getCount();i++){
                            UdrStruct obProg = (UdrStruct)obTabelaUDR.getValue(i);
                            Pcm72RegulaProg obRegulaProgDB = new Pcm72RegulaProg(obProg);
                            oantRegulaProg.add(obRegulaProgDB);
                        }
                    }

                    //Tworzenie struktury reguly
                    IRegulaClm oRegulaClm = TCLPSDataFactory.createClmRegula();
                    //RegulaClm.

                    switch (obRegulaDB.getTyp()) {
                        // Type codes 3001 to 3009 map one to one to RulesType values, the inverse
                        // of the switch in discountsWrite. Any other code sets oRegulaClm to null,
                        // and the rule is skipped.
                        case 3001:
                            oRegulaClm.setTypReguly(IRegulaClm.RulesType.Wartosciowy_staly);
                            break;
                        case 3002:
                            oRegulaClm.setTypReguly(IRegulaClm.RulesType.Ilosciowy_staly);
                            break;
                        case 3003:
                            oRegulaClm.setTypReguly(IRegulaClm.RulesType.Progowy_wartosciowy);
                            break;
                        case 3004:
                            oRegulaClm.setTypReguly(IRegulaClm.RulesType.Progowy_Ilosciowy);
                            break;
                        case 3005:
                            oRegulaClm.setTypReguly(IRegulaClm.RulesType.Cross_sellingowe);
                            break;
                        case 3006:
                            oRegulaClm.setTypReguly(IRegulaClm.RulesType.Prawie_gratis);
                            break;
                        case 3007:
                            oRegulaClm.setTypReguly(IRegulaClm.RulesType.nr2_ZakupDoXProduktowZGrupy_CenaY_PowyzejCenaZ);
                            break;
                        case 3008:
                            oRegulaClm.setTypReguly(IRegulaClm.RulesType.nr3_ZakupPowyzejXPLN_RabatZProcNaKazdeKolejneYPLN);
                            break;
                        case 3009:
                            oRegulaClm.setTypReguly(IRegulaClm.RulesType.nr4_ZakupWGodzinach_ProduktowZGrupy_RabatXProc);
                            break;
                        default:
                            oRegulaClm = null;
                    }
                    // Rules without a CentrRegulaId are also skipped. That id becomes the rule id
                    // here, and discountsWrite matches stored rules by it.
                    if (oRegulaClm!=null && obRegulaDB.getCentrRegulaId()!=null){
                        oRegulaClm.setRuleId(obRegulaDB.getCentrRegulaId().intValue());

                        //Mam już id produktów tylko muszę teraz umieścić w tablicy.
                        UdrIdentifier[] oaTriggerProdIdList = new UdrIdentifier[oaTriggerProductId.size()];
                        UdrIdentifier[] oaDiscProdIdList = new UdrIdentifier[oaDiscountedProductId.size()];

                        for (int i = 0; i < oaTriggerProductId.size(); i++) {
                            oaTriggerProdIdList[i] = 
                                locIdFactory.createFromInt(oaTriggerProductId.get(i));
                        }
                        oRegulaClm.setTriggerProductId(oaTriggerProdIdList);
                        for (int i = 0; i < oaDiscountedProductId.size(); i++) {
                            oaDiscProdIdList[i] = 
                                locIdFactory.createFromInt(oaDiscountedProductId.get(i));
                        }
                        oRegulaClm.setDiscountedProductId(oaDiscProdIdList);

                        oRegulaClm.setNazwa(obRegulaDB.getNazwa());

                        // Priority is kept in the generic Number1 column and read back as a long;
                        // discountsWrite stores it there as the text of the long.
                        Long priorytet = obRegulaDB.getNumber1().asLong();
                        oRegulaClm.setPriorytet(priorytet);

                        // Int1 values 0 to 3 select the discount type; any other value leaves it
                        // as TCLPSDataFactory created it.
                        switch (obRegulaDB.getInt1()) {
                            case 0:
                                oRegulaClm.setTypRabatu(IRegulaClm.DiscountRuleType.PERCENTAGE);
                                break;
                            case 1:
                                oRegulaClm.setTypRabatu(IRegulaClm.DiscountRuleType.PERCENTAGE_THRESHOLD);
                                break;
                            case 2:
                                oRegulaClm.setTypRabatu(IRegulaClm.DiscountRuleType.VALUE);
                                break;
                            case 3:
                                oRegulaClm.setTypRabatu(IRegulaClm.DiscountRuleType.VALUE_THRESHOLD);
                                break;
                        }

                        //Ustawianie parametrów reguły.
                        for (int i = 0; i < oantRegulaParam.size(); i++) {
                            Pcm72RegulaParam oRegulaParam = oantRegulaParam.get(i);
                            
                            // Znaczenie 0 and 1 are flags that are true only when Param1 is
                            // exactly 1; Znaczenie 2 and 3 carry times as 'H:M' text in Param2.
                            if (oRegulaParam.getZnaczenie() == 0){
                                oRegulaClm.setIsRequireCard( oRegulaParam.getParam1().intValue() == 1);
                            }
                            if (oRegulaParam.getZnaczenie() == 1){
                                oRegulaClm.setIsAddCardDiscount( oRegulaParam.getParam1().intValue() == 1);
                            }
                            if (oRegulaParam.getZnaczenie() == 2){
                                // '8:30' gives {8, 30} and '8' gives {8, 0}. A non-numeric part or
                                // a null Param2 ends the whole read with ELoyaltyException, which
                                // the outer catch wraps.
                                int oaT[] = {0,0};
                                try{
                                    String str = oRegulaParam.getParam2();
                                    String [] oastr = str.split("[:]");
                                    oaT[0] = Integer.parseInt(oastr[0]);
                                    if (oastr.length > 1)
                                        oaT[1] = Integer.parseInt(oastr[1]);
                                    else
                                        oaT[1] = 0;
                                    oRegulaClm.setTimeFrom(oaT);
                                }catch(Throwable e){
                                    throw new ELoyaltyException("Blad konwersji czasu TimeFrom dla reguly: "
                                                + oRegulaClm.getNazwa(),e);
                                }
                            }
                            if (oRegulaParam.getZnaczenie() == 3){
                                // Same parsing as TimeFrom, feeding setTimeTo; discountsWrite
                                // writes these entries only when the time array has exactly two
                                // elements.
                                int oaT[] = {0,0};
                                try{
                                    String str = oRegulaParam.getParam2();
                                    String [] oastr = str.split("[:]");
                                    oaT[0] = Integer.parseInt(oastr[0]);
                                    if (oastr.length > 1)
                                        oaT[1] = Integer.parseInt(oastr[1]);
                                    else
                                        oaT[1] = 0;
                                    oRegulaClm.setTimeTo(oaT);
                                }catch(Throwable e){
                                    throw new ELoyaltyException("Blad konwersji czasu TimeTo dla reguly: "
                                                + oRegulaClm.getNazwa(),e);
                                }
                            }
                        } // for (int i = 0; i < oantRegulaParam.size(); i++) {

                        //Ustawianie progów.
                        IRegulaClm.IProgRegulyClm [] oaProg = new IRegulaClm.IProgRegulyClm[oantRegulaProg.size()];

                        // Thresholds keep their table order. ProgDo is set only when the stored
                        // value is non-null, so a null leaves whatever createClmProgReguly put
                        // there.
                        for (int i = 0; i < oantRegulaProg.size(); i++) {

                            Pcm72RegulaProg oRegulaProg = oantRegulaProg.get(i);

                            //Tworzę i wypełniam obiekt próg.    
                           IRegulaClm.IProgRegulyClm oProgReguly = TCLPSDataFactory.createClmProgReguly();

                            oProgReguly.setProgOd(oRegulaProg.getProgOd());
                            if (oRegulaProg.getProgDo()!=null)
                                oProgReguly.setProgDo(oRegulaProg.getProgDo());
                            oProgReguly.setWartoscRabatu(oRegulaProg.getWartosc1());

                            oaProg[i] = oProgReguly;
                        }
                        oRegulaClm.setProgi(oaProg);

                        //Dodaję regułę do listy tymczasowej.
                        locListRegul.add(oRegulaClm);

                    }// if (oRegulaClm!=null){
                
                
                }//if (obRegulaDB.getAktywny()==1){
            }// while (obUdrStructIterator.next()) {
            obUdrStructIterator.close();// zamykamy iterator
            
            //Konwertuję listę na tablicę.
            IRegulaClm[] oaListaRegul = new IRegulaClm[locListRegul.size()];
            // The list is copied into an array because setReguly takes IRegulaClm[]. A database
            // with a header but no active rules returns a zero-length array rather than null.
            for (int i = 0; i < locListRegul.size(); i++) {
                oaListaRegul[i] = locListRegul.get(i);
            }
            locDaneRegulTemplate.setReguly(oaListaRegul);

        } catch (EDbCLPSObjectNotFoundException ex) {
            // Not-found passes through unchanged; every other failure, including runtime errors,
            // becomes EDbCLPSControllerException.
            throw ex;
        } catch (Throwable ex) {
            throw new EDbCLPSControllerException(
                    "[discountsRead]"
                    + "Błąd odczytu reguł rabatowych z bazy", ex);
        } finally {
            oaResource.release();
        }
        return oaResult;
    }

    /**
     * Zapisuje reguły rabatowe do bazy danych.
     * @param iaDane structura zawierająca dane
     * @throws clps.db.EDbCLPSControllerException
     */
    @Override
    public void discountsWrite(IDaneRegulClm iaDane)
            throws EDbCLPSControllerException, EDbCLPSNoneTransactionException {

        //Zmienne.
        ISqlDbResource oaResource = getResource();

        // Everything below runs in one transaction: the header, each rule with its products,
        // parameters and thresholds, and the switching off of missing rules. When any step throws,
        // the catch rolls back.
        try {
            locStartTransaction(oaResource);

            //Wczytuje wszystkie reguły do hashmapy.
            HashMap<String, Pcm72Regula> regulaHashMap = new HashMap<String, Pcm72Regula>();
            // All stored rules, active or not, are indexed by the text of CentrRegulaId, and
            // whatever is left in this map after the loop gets Aktywny 0. Rules without a central
            // id are never indexed, so they are neither matched nor switched off.
            UdrClosableIterator obUdrStructIterator = Pcm72Regula.wczytajReguly(oaResource, false);
            while (obUdrStructIterator.next()) {                
                UdrStruct oaCurUdr = obUdrStructIterator.getCurrentValue();                        
                Pcm72Regula oRegulaDB = new Pcm72Regula(oaCurUdr);
                if (oRegulaDB.getCentrRegulaId()!=null)
                    regulaHashMap.put(oRegulaDB.getCentrRegulaId().toString(), oRegulaDB);
            }            
            obUdrStructIterator.close();// zamykamy iterator

            //Zapisuje czas zmiany,kod i oqis błędu.
            TDbLib.configValueWrite(oaResource, ParGrupa,ParNazwaData,
                    iaDane.getData().toStringFormatted(formatDaty));
            // The header is written before the rules but inside the same transaction, so a later
            // failure also undoes it.
            TDbLib.configValueWrite(oaResource, ParGrupa,ParNazwaErrorCode, Long.toString(iaDane.getErrorCode()));
            TDbLib.configValueWrite(oaResource, ParGrupa,ParNazwaErrorDesc, iaDane.getErrorDesc());
            
            //Iteruję się przez wszystkie obiekty reguła, zapisuję je do bazy
            //z odpowiednimi danymi.
            IRegulaClm[] oaReguly = iaDane.getReguly();
            for (int j= 0; j < oaReguly.length; j++) {
                
                IRegulaClm oRegulaClm = oaReguly[j];

                //RegulaDB.
                Integer Id = Integer.parseInt(Long.toString(oRegulaClm.getRuleId()));
                // The rule id passes through Long.toString and Integer.parseInt, so an id above
                // Integer.MAX_VALUE throws NumberFormatException and rolls back the whole write.
                // The Integer's text is also the map key: id 42 looks up '42'.
                Pcm72Regula oRegulaDB = regulaHashMap.get(Id.toString());
                boolean nowa = false;
                // A rule not found in the database is created with only CentrRegulaId set. nowa
                // then skips loading children and decides the first argument of every store call
                // below.
                if (oRegulaDB==null){
                    nowa = true;
                    oRegulaDB = new Pcm72Regula();
                    oRegulaDB.setCentrRegulaId(Id);
                }

                // wczytuje dane jeśli reguła istnieje
                HashMap<String, Pcm72RegulaTowar> towarHashMap = new HashMap<String, Pcm72RegulaTowar>();
                // Existing children are indexed by the same keys used when writing: products by
                // getHashKey, parameters by Znaczenie and thresholds by Kolejnosc. Each child
                // written below removes its key, so whatever remains afterwards is deleted.
                HashMap<Integer, Pcm72RegulaParam> paramHashMap = new HashMap<Integer, Pcm72RegulaParam>();
                HashMap<Integer, Pcm72RegulaProg> progHashMap = new HashMap<Integer, Pcm72RegulaProg>();
                
                
                if (nowa==false){
                    
                    obUdrStructIterator = Pcm72RegulaTowar.wczytajTowary(oaResource, oRegulaDB.getRegulaId(), false);
                    while (obUdrStructIterator.next()) {                
                        UdrStruct oaCurUdr = obUdrStructIterator.getCurrentValue();                        
                        Pcm72RegulaTowar oTowar = new Pcm72RegulaTowar(oaCurUdr);
                        towarHashMap.put(oTowar.getHashKey(), oTowar);
                    }            
                    obUdrStructIterator.close();// zamykamy iterator

                    obUdrStructIterator = Pcm72RegulaParam.wczytajParam(oaResource, oRegulaDB.getRegulaId(), false);
                    while (obUdrStructIterator.next()) {                
                        UdrStruct oaCurUdr = obUdrStructIterator.getCurrentValue();                        
                        Pcm72RegulaParam oParam = new Pcm72RegulaParam(oaCurUdr);
                        paramHashMap.put(oParam.getZnaczenie(), oParam);
                    }            
                    obUdrStructIterator.close();// zamykamy iterator

                    obUdrStructIterator = Pcm72RegulaProg.wczytajProgi(oaResource, oRegulaDB.getRegulaId(), false);
                    while (obUdrStructIterator.next()) {                
                        UdrStruct oaCurUdr = obUdrStructIterator.getCurrentValue();                        
                        Pcm72RegulaProg oProg = new Pcm72RegulaProg(oaCurUdr);
                        progHashMap.put(oProg.getKolejnosc(), oProg);
                    }            
                    obUdrStructIterator.close();// zamykamy iterator
                    
                }
                
                oRegulaDB.setNazwa(oRegulaClm.getNazwa());

                // Inverse of the type switch in discountsRead: each RulesType value maps back to
                // its code from 3001 to 3009.
                switch (oRegulaClm.getTypReguly()) {
                    case Wartosciowy_staly:
                        oRegulaDB.setTyp(3001);
                        break;
                    case Ilosciowy_staly:
                        oRegulaDB.setTyp(3002);
                        break;
                    case Progowy_wartosciowy:
                        oRegulaDB.setTyp(3003);
                        break;
                    case Progowy_Ilosciowy:
                        oRegulaDB.setTyp(3004);
                        break;
                    case Cross_sellingowe:
                        oRegulaDB.setTyp(3005);
                        break;
                    case Prawie_gratis:
                        oRegulaDB.setTyp(3006);
                        break;
                    case nr2_ZakupDoXProduktowZGrupy_CenaY_PowyzejCenaZ:
                        oRegulaDB.setTyp(3007);
                        break;
                    case nr3_ZakupPowyzejXPLN_RabatZProcNaKazdeKolejneYPLN:
                        oRegulaDB.setTyp(3008);
                        break;
                    case nr4_ZakupWGodzinach_ProduktowZGrupy_RabatXProc:
                        oRegulaDB.setTyp(3009);
                        break;

                }

                // Inverse of the Int1 switch in discountsRead, storing the discount type as 0 to
                // 3.
                switch (oRegulaClm.getTypRabatu()) {
                    case PERCENTAGE:
                        oRegulaDB.setInt1(0);
                        break;
                    case PERCENTAGE_THRESHOLD:
                        oRegulaDB.setInt1(1);
                        break;
                    case VALUE:
                        oRegulaDB.setInt1(2);
                        break;
                    case VALUE_THRESHOLD:
                        oRegulaDB.setInt1(3);
                        break;
                }
                Long obPriorytet = oRegulaClm.getPriorytet();
                // Priority goes into Number1 as the text of the long, so 5 becomes '5', and the
                // Priorytet column is always 0. Aktywny 1 re-enables a rule that an earlier write
                // switched off.
                oRegulaDB.setNumber1(TNumbersFactory.createNumber(obPriorytet.toString()));
                
                oRegulaDB.setPriorytet(0);
                oRegulaDB.setAktywny(1);
                
                //RegulaTowarDB.

                //Triger towary.
                ArrayList<Pcm72RegulaTowar> oaTrigerTowary = new ArrayList<Pcm72RegulaTowar>();
                UdrIdentifier [] oaIDTriger = oRegulaClm.getTriggerProductId();
                
                for (int i=0;i<oaIDTriger.length;i++){
                    Pcm72RegulaTowar oTowar = new Pcm72RegulaTowar();
                    oTowar.setZnaczenie(0);
                    // Null identifiers are skipped, so the stored product list can be shorter than
                    // the incoming array; the same holds for discounted products below.
                    if (!oaIDTriger[i].isNull()){
                        oTowar.setTowId(locIdFactory.getIntFromId(oaIDTriger[i]));
                        oaTrigerTowary.add(oTowar);
                    }
                }
                //Rabatowane towary.
                ArrayList<Pcm72RegulaTowar> oaRabatowaneTowary = new ArrayList<Pcm72RegulaTowar>();
                UdrIdentifier [] oaIDRabatowane = oRegulaClm.getDiscountedProductId();
                for (int i=0;i<oaIDRabatowane.length;i++){
                    Pcm72RegulaTowar oTowar = new Pcm72RegulaTowar();
                    oTowar.setZnaczenie(1);
                    if (!oaIDRabatowane[i].isNull()){
                        oTowar.setTowId(locIdFactory.getIntFromId(oaIDRabatowane[i]));
                        oaRabatowaneTowary.add(oTowar);
                    }
                }

                //RegulaParamDB.
                ArrayList<Pcm72RegulaParam>  oaRegulaParam = new ArrayList<Pcm72RegulaParam>();
                //Parametr 0-czy wymagana karta.
                Pcm72RegulaParam oParam = new Pcm72RegulaParam();
                // Parameters 0 and 1 are always written, as 1 or 0, so every stored rule has both
                // flags.
                oParam.setZnaczenie(0);
                oParam.setParam1(oRegulaClm.isRequireCard() ? 1 : 0);
                oaRegulaParam.add(oParam);
                //Parametr 1-czy rabat na kartę.
                oParam = new Pcm72RegulaParam();
                oParam.setZnaczenie(1);
                oParam.setParam1(oRegulaClm.isAddCardDiscount() ? 1 : 0);
                oaRegulaParam.add(oParam);
                // Times are written as 'H:M' without padding: {8, 5} becomes '8:5', which
                // discountsRead parses back to {8, 5}. Any other array length writes nothing, so
                // an old entry with that Znaczenie stays in paramHashMap and is deleted.
                if (oRegulaClm.getTimeFrom().length == 2){
                    oParam = new Pcm72RegulaParam();
                    oParam.setZnaczenie(2);
                    oParam.setParam2(Integer.toString(oRegulaClm.getTimeFrom()[0])+":"+Integer.toString(oRegulaClm.getTimeFrom()[1]));
                    oaRegulaParam.add(oParam);
                }
                if (oRegulaClm.getTimeTo().length == 2){
                    oParam = new Pcm72RegulaParam();
                    oParam.setZnaczenie(3);
                    oParam.setParam2(Integer.toString(oRegulaClm.getTimeTo()[0])+":"+Integer.toString(oRegulaClm.getTimeTo()[1]));
                    oaRegulaParam.add(oParam);
                }

                //RegulaProgDB.
                ArrayList<Pcm72RegulaProg>  oaRegulaProg = new ArrayList<Pcm72RegulaProg>();
                IRegulaClm.IProgRegulyClm [] oaProg = oRegulaClm.getProgi();
                for (int i=0;i<oaProg.length;i++){
                    Pcm72RegulaProg oProg = new Pcm72RegulaProg();
                    // Kolejnosc is the array index, so thresholds are matched to stored rows by
                    // position. A shorter list leaves the higher Kolejnosc rows in progHashMap to
                    // be deleted.
                    oProg.setKolejnosc(i);
                    oProg.setProgOd(oaProg[i].getProgOd());
                    oProg.setProgDo(oaProg[i].getProgDo());
                    oProg.setWartosc1(oaProg[i].getWartoscRabatu());
                    oaRegulaProg.add(oProg);
                }

                // zapis reguly do bazy
                oRegulaDB.store(!nowa, oaResource,false);
                
                // skasuję te towary, które były i nie będzie ich teraz
                for (int i=0;i<oaTrigerTowary.size();i++){
                    Pcm72RegulaTowar oTowar = oaTrigerTowary.get(i);
                    // Each child takes its RegulaId from oRegulaDB only after the rule has been
                    // stored. For a new rule, CentrRegulaId is the only id set before that store.
                    oTowar.setRegulaId(oRegulaDB.getRegulaId());
                    oTowar.store(!nowa, oaResource,false);    
                    towarHashMap.remove(oTowar.getHashKey());
                }
                
                for (int i=0;i<oaRabatowaneTowary.size();i++){
                    Pcm72RegulaTowar oTowar = oaRabatowaneTowary.get(i);
                    oTowar.setRegulaId(oRegulaDB.getRegulaId());
                    oTowar.store(!nowa, oaResource,false);    
                    towarHashMap.remove(oTowar.getHashKey());
                }

                for (int i=0;i<oaRegulaParam.size();i++){
                    Pcm72RegulaParam oRegulaParam = oaRegulaParam.get(i);
                    oRegulaParam.setRegulaId(oRegulaDB.getRegulaId());
                    oRegulaParam.store(!nowa, oaResource,false);    
                    paramHashMap.remove(oRegulaParam.getZnaczenie());
                }
                
                for (int i=0;i<oaRegulaProg.size();i++){
                    Pcm72RegulaProg oProg = oaRegulaProg.get(i);
                    oProg.setRegulaId(oRegulaDB.getRegulaId());
                    oProg.store(!nowa, oaResource,false);  
                    progHashMap.remove(oProg.getKolejnosc());
                }

                // skasowanie niepotrzebnych rzeczy
                
                Iterator iterator = towarHashMap.values().iterator();
                // These products were stored for the rule but are not in the incoming data, so
                // they are deleted by rule id, product id and Znaczenie.
                while (iterator.hasNext()){
                    Pcm72RegulaTowar oTowar = (Pcm72RegulaTowar)iterator.next();
                    Pcm72RegulaTowar.usunTowar(oaResource, oTowar.getRegulaId(), oTowar.getTowId(), oTowar.getZnaczenie(),false);
                }
                
                iterator = paramHashMap.values().iterator();
                while (iterator.hasNext()){
                    Pcm72RegulaParam oRegulaParam = (Pcm72RegulaParam)iterator.next();
                    Pcm72RegulaParam.usunParam(oaResource, oRegulaParam.getRegulaId().intValue(), oRegulaParam.getZnaczenie(),false);
                }

                iterator = progHashMap.values().iterator();
                while (iterator.hasNext()){
                    Pcm72RegulaProg oProg = (Pcm72RegulaProg)iterator.next();
                    Pcm72RegulaProg.usunProg(oaResource, oProg.getRegulaId(), oProg.getKolejnosc(),false);
                }

                // wyrzucam przetwożona regule
                regulaHashMap.remove(oRegulaDB.getCentrRegulaId().toString());
                
            } // for

            // to co zosalo w mapie oznacz jako wyłączone
            Iterator iteratorCancel = regulaHashMap.values().iterator();
            // Rules missing from iaDane are kept but set inactive and stored as updates, so
            // discountsRead no longer returns them.
            while (iteratorCancel.hasNext()){
                Pcm72Regula oRegulaCancel = (Pcm72Regula)iteratorCancel.next();
                oRegulaCancel.setAktywny(0);
                oRegulaCancel.store(true, oaResource,false);
            }

            locCommitTransaction(oaResource);
        } catch (Throwable e) {
            
            // Rollback runs only while a transaction is open. Every failure, including a bad id or
            // a missing field, is rethrown as EDbCLPSControllerException with an empty message and
            // the cause attached.
            if (oaResource.isInTransaction())
                locRollbackTransaction(oaResource);
            
            throw new EDbCLPSControllerException("", e);

        } finally {
            oaResource.release();
        }
    }

    /**
     * One pending customer write for discountsCardWrite: the insert or update statement, its
     * positional parameters and the card struct, held so that up to 20 can be written in one
     * transaction.
     */
    private class TKontrDaneSql {
        public TKontrDaneSql(UdrStruct iaUdr,String iaSQL, ArrayList<TWartoscPola> iaParam){
            locParam = iaParam;
            locSql = iaSQL;
            locUdr = iaUdr;
        }
        ArrayList<TWartoscPola> locParam = null;
        String locSql = "";
        UdrStruct locUdr = null;
    }


    /**
     * Static access to the journal passed to the most recent constructor; it is null until a
     * constructor has run.
     */
    static IEventJournal getLog(){
        return locEventJournal;
    }

    /**
     * Turns a pool-level no-transaction error into the controller's own exception. An
     * out-of-resources error is only printed, and the caller then goes on running its statements.
     */
    private void locStartTransaction(ISqlDbResource locResource) throws EDbCLPSNoneTransactionException{
        try {
            locResource.startTransaction();
        } catch (SqlDbNoneTransactionException ex) {
            throw new EDbCLPSNoneTransactionException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * SQL and pool errors on commit are printed and not rethrown, so the calling method returns
     * normally after them.
     */
    private void locCommitTransaction(ISqlDbResource locResource){
        try {
            locResource.commitTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Errors on rollback are printed and not rethrown, so the caller's own exception is the one
     * that propagates.
     */
    private void locRollbackTransaction(ISqlDbResource locResource){
        try {
            locResource.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Typ values in DokPunkty: 2 is written when Status is true and 3 when it is false. Both count
     * as already sent in the queries that look for documents still to send.
     */
    private final int DokPunktyType_OK = 2;
    private final int DokPunktyType_Err = 3;

    /**
     * Zapisuje do bazy stan konta.
     */
    @Override
    public void balanceWrite(UdrStruct locSaldo)
            throws EDbCLPSControllerException, EDbCLPSNoneTransactionException {
        ISqlDbResource oaResource = getResource();
        try {
            // Deletes any earlier type 2 or 3 row for the document before writing the new one, so
            // a repeated call leaves a single row with the latest status; both steps share one
            // transaction.
            locStartTransaction(oaResource);  
            UdrIdentifier id = locSaldo.getFieldIdentifierValue("DocId");
            // The document id is put into the SQL text through toString rather than bound as a
            // parameter.
            TDbLib.udrDelete(oaResource, id, "Delete From DokPunkty Where DokId="+id.toString()
                    + " And Typ In ("+Integer.toString(DokPunktyType_Err)+","+Integer.toString(DokPunktyType_OK)+")", "DocId");
            
            boolean status = locSaldo.getFieldBooleanValue("Status");
            int iAk;
            if (status){
                iAk = DokPunktyType_OK;
            }else {
                iAk = DokPunktyType_Err;
            }

            // The row is stamped with the database server's time, not the local clock, and carries
            // the Value field as the balance.
            TDbLib.balanceWrite(oaResource, id, iAk, TDbLib.getServerTime(oaResource),
                    TNumbersFactory.createNumber(locSaldo.getFieldBigDecimalValue("Value")), locIdFactory);
            locCommitTransaction(oaResource);
        } catch (EDbCLPSControllerException ex) {
            locRollbackTransaction(oaResource);
            throw ex;
        } catch (UdrException ex) {
            locRollbackTransaction(oaResource);
            throw new EDbCLPSControllerException(
                    "[TCLPSDbController:balanceWrite]Błąd przy pobieraniu danych do zapisu");
        }finally{
            oaResource.release();
        }
    }

    /**
     * Zwraca id dokumentu, którego jeszcze nie wysłano na informer, nie wcześniej jak Minuty temu.
     * @param iMinuty Czas w minutach przed obecnym czasem
     */
    @Override
    public UdrIdentifier documentIdNotSendToLoyaltyServer(int iMinuty, IDateTime iaDateTo)
            throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException{
        ISqlDbResource oaResource = getResource();
        // The window starts iMinuty before the server's current time, so 30 minutes moves it back
        // 1,800,000 ms; it ends at iaDateTo, and both bounds are inclusive on Dok.Zmiana.
        Date obDateFrom = TDbLib.getServerTime(oaResource).getTime();
        obDateFrom = new Date(obDateFrom.getTime() - 60000*iMinuty);
        // Only documents with TypDok 21, a TekstDok row with Znaczenie 33, and no DokPunkty row of
        // type 2 or 3 qualify, oldest first. Once balanceWrite records a status for a document,
        // this query stops returning it.
        return TDbLib.finedIDFromDate(oaResource,"Select Dok.DokId From Dok "+
                "Join TekstDok on Dok.DokID=TekstDok.DokID "+
                "Where Dok.Zmiana<=? And Dok.Zmiana>=?"+
                " And TekstDok.Znaczenie=33"+
                " And Dok.TypDok=21"+
                " And Dok.DokId Not In (Select DokId From DokPunkty Where Typ in ("+
                        DokPunktyType_OK+","+DokPunktyType_Err+
                ")) "+ 
                "Order by Dok.Zmiana ASC", TDateTimeFactory.createDateTime(obDateFrom), iaDateTo, locIdFactory);
    }
    
    /**
     * Czy można wysłać dokument Id na serwer
     * @param iaId Identyfikator dokumentu
     * @return tak/nie.
     */
    @Override
    public boolean documentCanBeSendToLoyaltyServer(UdrIdentifier iaId)
            throws EDbCLPSControllerException{
        // Applies the same conditions as documentIdNotSendToLoyaltyServer to one id, passed for
        // the '?' placeholder, so both methods agree on what is still to send.
        ISqlDbResource oaResource = getResource();
        String SQLStr = "Select Dok.DokId From Dok "+
                "Join TekstDok on Dok.DokID=TekstDok.DokID "+
                "Where Dok.DokId=? And TekstDok.Znaczenie=33"+
                " And Dok.TypDok=21"+
                " And Dok.DokId Not In (Select DokId From DokPunkty Where Typ in ("+
                        DokPunktyType_OK+","+DokPunktyType_Err+
                "))";
        try {
            return TDbLib.checkObjectById(oaResource,SQLStr,iaId,"Dok");
        } finally {
            oaResource.release();
        }
    }

    /**
     * Runs one joined query over header, till, positions, products and text, and lets
     * TDocumentUdrVerticalConvert fold the rows into one struct. The struct has DocId, OperatorId,
     * KasaId, Amount, OrginalAmount, Products, CardNumber and Time. iaGroupCode is given to every
     * coupon entry.
     */
    @Override
    public UdrStruct documentReadForLoyaltyServerById(UdrIdentifier iaId, String iaGroupCode)
            throws EDbCLPSControllerException{ 
        // Pobieranie dokumentu.
        ISqlDbResource  oaResource = getResource();
        String SQLStr;
        
        // Kupon rabatowy odczytywany jest podzapytaniem.
        SQLStr = "Select K.KasaId as KKASAID, D.DokId As DDOKID,D.Uzid As DUZID, D.Razem As DRAZEM,D.Kwota3 As DKWOTA3," +
                " D.Data as DDATA, D.Param3 as DPARAM3," +
                "P.CenaPrzedRab As PCENAPRZEDRAB,P.CenaPoRab As PCENAPORAB,P.Stawka As PSTAWKA," +
                "P.IloscPlus As PILOSCPLUS,P.IloscMinus As PILOSCMINUS,T.Kod As TKOD,TD.Tekst AS TDTEKST," +
                "(Select Tekst From TekstDok Where DokId="+iaId.toString()+" And Znaczenie=25) As KuponRabatowy ";
        // Positions and products are left-joined, so a document with no positions still returns
        // one row. The till and text joins are inner joins, so a missing DokKasa row or a missing
        // TekstDok row with Znaczenie 33 means no row at all.
        SQLStr += "  From Dok D "+
        "Join DokKasa K On D.DokID=K.DokID "+
        "LEFT OUTER Join PozDok P On P.DokId=D.DokId " +
        "Left Outer Join Towar T On P.TowId=T.TowId " +
        "Join TekstDok TD on D.DokID=TD.DokId "+
        " Where TD.Znaczenie=33 And D.DokId="+iaId.toString();

        Object obKonwert = new TDocumentUdrVerticalConvert(iaGroupCode);
        return TDbLib.udrReadById(oaResource, SQLStr ,(UdrVerticalConverter)obKonwert, "Brak dokumentu o podanym Id");
    }
  
    /**
     * null gives the factory's null identifier; other values are narrowed with intValue, so a Long
     * outside the int range wraps, for example 4294967297 becomes 1.
     */
    @Override
    public UdrIdentifier createIdentifier(Long n){
        UdrIdentifier obId;
        if (n==null){
            obId =  locIdFactory.createNullIdentifier();
        }
        else {
            int iId = n.intValue();
            obId = locIdFactory.createFromInt(iId);
        }
        return obId;
    }
    
    /**
     * Metoda czyta z bazy informacje taie jak: kody błędów itp.
     */
    @Override
    public UdrStruct messagesRead()
            throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException{
        //Zmienne.
        ISqlDbResource oaResource = null;
        // The result holds Date, ErrorCode as a decimal, ErrorDesc, and a Messages table decoded
        // from the numbered MessageRule_ entries.
        TBasicUdrStruct oaResult = new TBasicUdrStruct();

        try {
            //Pobieram bezposredni zasob uzywajac metody getResource() 
            //-izolue sie od zewnetrzych problemow typu krotkotrwala niedostepnosc
            //polaczenia z baza danych.
            oaResource = getResource();
            
            //Odczytuję czas ostatniego zaktualizowania danych.
            String lClmTimeStr = "";
            try {
                lClmTimeStr = TDbLib.configValueRead(
                    oaResource, ParGrupa_MSG, ParNazwaData);
            //Czas ostatniej aktualizacji danych nie istnieje.
            } catch (EDbCLPSObjectNotFoundException e) {
                throw new EDbCLPSObjectNotFoundException(
                    "[TCLPSDbController:messagesRead]"
                    + "Brak kodów informacji w bazie", e);
            }
           
            //Pobieram bezposredni zasob.
            oaResource = getResource();
            
            //Odczytuję kod odpowiedzi.
            String lErrorCodeStr = "";
            try {
                lErrorCodeStr = TDbLib.configValueRead(
                    oaResource, ParGrupa_MSG, ParNazwaErrorCode);
            //Kod odpowiedzi nie istnieje.
            } catch (EDbCLPSObjectNotFoundException e) {
                throw new EDbCLPSObjectNotFoundException(
                    "[TCLPSDbController:messagesRead]"
                    + "Brak kodów informacji w bazie", e);
            }

            //Pobieram bezposredni zasob.
            oaResource = getResource();
            
            //Odczytuję opis odpowiedzi.
            String lErrorDesc = "";
            try {
                lErrorDesc = TDbLib.configValueRead(
                    oaResource, ParGrupa_MSG, ParNazwaErrorDesc);
            //Opis odpowiedzi nie istnieje.
            } catch (EDbCLPSObjectNotFoundException e) {
                throw new EDbCLPSObjectNotFoundException(
                    "[TCLPSDbController:messagesRead]"
                    + "Brak kodów informacji w bazie", e);
            }
            
            // The date is parsed only after all three header values were found, so a missing entry
            // is reported as not-found and a malformed date as EDbCLPSControllerException.
            IDateTime lClmTime = TDateTimeFactory.createDateTime(formatDaty,lClmTimeStr);
            //Set-up data.
            oaResult.addDateValue(ParNazwaData, new Date(lClmTime.getTime().getTime()));
            oaResult.addBigDecimalValue(ParNazwaErrorCode, new BigDecimal(lErrorCodeStr));
            oaResult.addStringValue(ParNazwaErrorDesc, new String(lErrorDesc));
            TBaseUdrTable obTabelaMessages = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            
            //Czytam kody informacji aż do pierwszego brakującego.
            int lCurRuleId = 0;
            // Counts up from MessageRule_0 and stops at the first missing name, so stored entries
            // 0, 1 and 3 return only two messages. Each entry is read with a freshly taken
            // resource.
            for (; true; lCurRuleId++) {
                String lCurRuleParamName = 
                        ParNazwaMsg_ + lCurRuleId;

                String lMsgRule = "";
                try {
                    lMsgRule = TDbLib.configValueRead(
                        getResource(), 
                        ParGrupa_MSG, 
                        lCurRuleParamName);
                } catch (EDbCLPSObjectNotFoundException e) {
                    break;
                }
                // A malformed entry ends the whole read with the EDbCLPSControllerException raised
                // by dekodujKodyInformacji.
                UdrStruct locMessageRuleUdr = dekodujKodyInformacji(lMsgRule);
                obTabelaMessages.addElement(locMessageRuleUdr);
            }
            oaResult.addTableValue("Messages", obTabelaMessages);
        } catch (EInvalidDateTimeException e) {
            throw new EDbCLPSControllerException("[messagesRead]"
                +"Błąd odczytu reguł rabatowych z bazy", e);
        } catch (UdrException e) {
            throw new EDbCLPSControllerException("[messagesRead]"
                +"Błąd odczytu reguł rabatowych z bazy", e);
        }

        return oaResult;
    }
    
     /**
     * Zapisuje kody informacji.
     */
    @Override
    public void messagesWrite(UdrStruct iaMessages)
            throws EDbCLPSControllerException, EDbCLPSNoneTransactionException {
        //Zmienne.
        ISqlDbResource oaResource = getResource();

        try {
            locStartTransaction(oaResource); 
            // The whole message group is deleted first, so entries left over from a longer earlier
            // list disappear; the delete and all writes share one transaction.
            TDbLib.configDelete(oaResource, ParGrupa_MSG);
            // The date is stored as formatDaty text, which messagesRead parses back with the same
            // pattern.
            TDbLib.configValueWrite(oaResource, ParGrupa_MSG,ParNazwaData, 
                TDateTimeFactory.createDateTime(iaMessages.getFieldDateValue(ParNazwaData)).toStringFormatted(formatDaty));
            TDbLib.configValueWrite(oaResource, ParGrupa_MSG, ParNazwaErrorCode, iaMessages.getFieldBigDecimalValue(ParNazwaErrorCode).toString());
            TDbLib.configValueWrite(oaResource, ParGrupa_MSG, ParNazwaErrorDesc, iaMessages.getFieldStringValue(ParNazwaErrorDesc));
            UdrTable obTabelaMessages = iaMessages.getFieldTableValue("Messages");
            
            //Parsuję kody informacji i zapisuje je do bazy.
            for (int i = 0; i< obTabelaMessages.getCount(); i++) {
                UdrStruct locTempMessageUdr = (UdrStruct)obTabelaMessages.getValue(i);
                // Entries are numbered by table position from 0 without gaps, matching how
                // messagesRead stops at the first missing number.
                String lCurRuleParamName = ParNazwaMsg_ + i;
                String lMsgRule = "";
                String lCode = "";
                String lMessage = locTempMessageUdr.getFieldStringValue("Code");
                String lTempTxt = locTempMessageUdr.getFieldStringValue("Message");
                // Encodes each entry as 'Code|<code>||Message|<text>', so code E1 with text 'Card
                // blocked' is stored as 'Code|E1||Message|Card blocked'. Here lMessage holds the
                // Code field and lTempTxt the Message field.
                lCode = ("Code" + "|" + lMessage + "||");
                lCode += ("Message" + "|" + lTempTxt);
                lMsgRule = lCode;
                TDbLib.configValueWrite(oaResource, ParGrupa_MSG, lCurRuleParamName, lMsgRule);
            }
            locCommitTransaction(oaResource);
        } catch (EDbCLPSControllerException ex) {
            locRollbackTransaction(oaResource);
            throw ex;
        } catch (UdrException ex) {
            locRollbackTransaction(oaResource);
            throw new EDbCLPSControllerException("",ex);
        }finally{
            oaResource.release();
        }           
    }
   
    /**
     * Parses the form written by messagesWrite. The text must split on '||' into exactly two
     * parts, each a name and a value joined by '|'. Names match without regard to case and may
     * come in either order, but both must appear: 'Code|a||Code|b' is rejected. A message
     * containing '||' splits into more parts and is rejected too.
     */
    private TBasicUdrStruct dekodujKodyInformacji(String iaMsgRule) throws EDbCLPSControllerException{
        
            TBasicUdrStruct oMsgRule = new TBasicUdrStruct();
            //Parsuję kody.
            String[] lMsgRulesList = iaMsgRule.split("\\|\\|");
            if (lMsgRulesList.length != 2)
                throw new EDbCLPSControllerException("[TCLPSDbController:dekodujKodyInformacji]"
                        + "Błąd przy parsowaniu kodów informacji:"
                    + iaMsgRule);

            String oaCode = null;
            String oaMessage = null;
            boolean lbHasCode = false;
            boolean lbHasMess = false;

            // String.split drops trailing empty strings, so 'Code|' yields just 'Code' and gives
            // an empty code, while a part made only of '|' yields nothing and raises the parameter
            // error. Only the text before a second '|' is kept, so 'Message|a|b' gives 'a'.
            for (int j = 0; j< lMsgRulesList.length; j++) {
                String locTekst = lMsgRulesList[j];
                //Parsuję parametr.
                String [] lParams = locTekst.split("\\|");
                //Sprawdzam liczbę wyników.
                if (lParams.length<1)
                    throw new EDbCLPSControllerException("[TCLPSDbController:dekodujKodyInformacji]"
                        + "Błąd przy parsowaniu kodów informacji."
                        +" Błędny parametr:"+iaMsgRule+"["+lMsgRulesList[j]+"]");

                //Czytam parametr.
                if (lParams[0].compareToIgnoreCase("Code")==0) {
                    lbHasCode = true;
                    if (lParams.length == 1)
                        oaCode = new String("");
                    else
                        oaCode = new String(lParams[1]);
                }
                else if (lParams[0].compareToIgnoreCase("Message")==0) {
                    lbHasMess = true;
                    if (lParams.length == 1)
                        oaMessage = new String("");
                    else
                        oaMessage = new String(lParams[1]);
                }
                else {
                    throw new EDbCLPSControllerException("[TCLPSDbController:dekodujKodyInformacji]"
                        + "Błąd przy parsowaniu kodów informacji."
                        + " Nieznana nazwa parametru ["+lParams[0]+"]");
                }
            }            
            //Dodaję gotowe dane do struktury.
            if (lbHasCode==false || lbHasMess==false)
                throw new EDbCLPSControllerException("[TCLPSDbController:dekodujKodyInformacji]"
                        + "Błąd przy parsowaniu kodów informacji."
                        + " Nie ma wszystkich parametrów:"+iaMsgRule);

            oMsgRule.addStringValue("Code", oaCode);
            oMsgRule.addStringValue("Message",oaMessage);
            
            return oMsgRule;
    }
    
    /**
     * Szuka produktu gównego po barcode i zwraca jego id.
     * @param iaCode Barcode produktu.
     * @return id produktu.
     * @throws EDbCLPSControllerException
     * @throws EDbCLPSObjectNotFoundException
     */
    @Override
    public UdrIdentifier readProductIdByBarcode(String iaCode)
            throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException{
        //Sprawdzam parametry.
        if (iaCode == null)
            throw new EDbCLPSObjectNotFoundException("[TCLPSDbController:readProductIdByBarcode]"
                + "Pusty barcode");
        // Null and empty barcodes are rejected as not-found before any resource is taken.
        if (iaCode.length() ==0)
            throw new EDbCLPSObjectNotFoundException("[TCLPSDbController:readProductIdByBarcode]"
                + "Pusty barcode");
        
        ISqlDbResource oaResource = getResource();

        // The barcode is bound as parameter 1 rather than put into the text, and only TowId is
        // read from the matching Towar row.
        String SQLStr = "Select TowId From Towar Where Kod =?";
        
        ArrayList<TWartoscPola> params = new ArrayList<TWartoscPola>();
        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, iaCode, 1));
        return TDbLib.readID(oaResource, SQLStr,params,locIdFactory);
    }

    @Override
    public UdrIdentifier createNullIdentifier() {
        UdrIdentifier obId = locIdFactory.createNullIdentifier();
        return obId;
    }
    
    /**
     * Probes the connection with a minimal query. It returns false when getResource refuses
     * because locConnectionOK is false, or when the query or the pool fails, and it releases the
     * resource in every case.
     */
    boolean isConnectionValid() {
        boolean result = false;
        ISqlDbResource oaResource = null;
        try {
            oaResource = getResource();

            PreparedStatement obQuery = oaResource.prepareStatement(
                    "select min(UzId) from Uzytkownik");
            obQuery.executeQuery();
            obQuery.close();
            
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        } catch (EDbCLPSControllerException e) {
        }finally{
            if (oaResource!=null)
                oaResource.release();
        }
        return result;
    }
    
    /**
     * Builds a new database through connectDb. getResource throws while the rebuild runs, and
     * after a failed rebuild the controller stays disconnected until a later call succeeds.
     */
    void reconnect() throws Exception {
        connectDb();
    }
    
    /**
     * Started by the constructor and joined by close.
     */
    Thread watekReConnect = null;

    /**
     * End flag set by close through setThreadEnds. Both accessors synchronize on this controller,
     * the same monitor that getResource holds while it waits.
     */
    private boolean ends = false;
    
    synchronized boolean isThreadEnds(){
        return ends;
    }
    
    synchronized void setThreadEnds(boolean iaEnds){
        ends = iaEnds;
    }

    /**
     * Metoda zapisująca karty lojalnościowe otrzymane z serwera,
     * aktualizuje je do aktualnego stanu.
     * @throws EDbCLPSControllerException
     */
    @Override
    public void discountsCardWrite(UdrStruct iaMsg)
            throws EDbCLPSControllerException, EDbCLPSNoneTransactionException{
        //Zmienne.
        ISqlDbResource oaResource = getResource();
        // Brings Kontrahent rows in line with the received card list in three steps: a snapshot of
        // active customers, an insert or update per card, then deactivation of active customers
        // that did not appear. Writes go out in transactions of at most 20 statements, so a
        // failure rolls back only the current batch while earlier batches stay committed.
        try {
        //Zbieram wszystkich kontrahentów aktywnych 
            HashMap<Integer, Object> mapaKontr = new HashMap<Integer, Object>();

            if (locUsunKontrahentow){
                // Pobieram wszystkich aktywnych kontrahentów
                String strSql = "select KontrId from Kontrahent where Aktywny=1";
                UdrClosableIterator kontrIterator = TSqlDbNamedFactory
                        .readIteratorWithRowConv(
                                oaResource,
                                strSql,
                                TSqlDbNamedFactory.createEmptyParamList(),
                                null, false);

                while (kontrIterator.next()){
                    UdrStruct obKontrahent = kontrIterator.getCurrentValue();
                    // Only the keys matter; the map serves as a set of KontrId values.
                    mapaKontr.put(new Integer(UdrFactory.getKeyIdAsInt(obKontrahent.getFieldObjectValue("KontrId"))), null);
                }
                kontrIterator.close();
            }

            // Niech Kontrahent przechowuje zapytanie, jego parametry i
            // obiekt UDR z danymi
            ArrayList<TKontrDaneSql> listaKontr = new ArrayList<TKontrDaneSql>();
            UdrTable obTabela = iaMsg.getFieldTableValue("Card");
            
            for (int i = 0; i < obTabela.getCount(); i++) {

                UdrStruct obStruct = (UdrStruct)obTabela.getValue(i);                
                String strKod = obStruct.getFieldStringValue("CardCode");
                BigDecimal rabat = obStruct.getFieldBigDecimalValue("Discount");
                // The discount arrives as a percentage and is stored as a fraction, so 15 becomes
                // 0.15.
                rabat = rabat.movePointLeft(2);

                ArrayList<ISqlDbStatementNamedParam> parametry = TSqlDbNamedFactory.createEmptyParamList();
                parametry.add(TSqlDbNamedFactory.createParam("dKodKarty",strKod));
                // The card code is bound as the named parameter dKodKarty, and the row gives the
                // current discount, expiry and both activity flags for the checks below.
                String SQLStr = "Select KontrId, KodKarty, RabatOdb, TermWaznKarty, Aktywny, KartaAktywna From "+"Kontrahent"+" Where KodKarty=:dKodKarty";
                UdrStruct obExistKontrahent = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                        oaResource, SQLStr, parametry, null, false);
                               
                if (obExistKontrahent==null){
                    listaKontr.add(
                        new TKontrDaneSql(obStruct,getCustomerInsertOrUpdate(true),getCustomerList(obStruct,true)));
                }else{
                    Integer kodKontrahenta = UdrFactory.getKeyIdAsInt(obExistKontrahent.getFieldObjectValue("KontrId"));
                    BigDecimal rabatKartaExist = obExistKontrahent.getFieldBigDecimalValue("RabatOdb");
                    int aktywnyKart = obExistKontrahent.getFieldIntegerValue("Aktywny");
                    int KartaAktywna = obExistKontrahent.getFieldIntegerValue("KartaAktywna");
                    IDateTime dataWaznosciCard = TDateTimeFactory.createDateTime(obExistKontrahent.getFieldDateValue("TermWaznKarty"));
                    boolean blZatnij = false;
                    // blZatnij is set when diffInDays between the stored expiry and now is under
                    // 365; it forces an update that writes a new expiry from getCustomerList.
                    if (dataWaznosciCard.diffInDays(TDateTimeFactory.createDateTime())<365) 
                        blZatnij = true;
                    // An update is queued when the discount differs, the expiry is near, or the
                    // customer or its card is inactive. BigDecimal.equals compares scale as well
                    // as value, so 0.15 against a stored 0.150 also counts as different.
                    if (!rabat.equals(rabatKartaExist) || blZatnij ||(aktywnyKart == 0) || (KartaAktywna == 0)){
                        listaKontr.add(
                            new TKontrDaneSql(obStruct,getCustomerInsertOrUpdate(false),getCustomerList(obStruct,false)));
                    }
                    // A matched customer is taken off the deactivation set even when no update is
                    // needed.
                    mapaKontr.remove(kodKontrahenta);
                }
                
                // Flushes each full set of 20 queued writes in one transaction, so 45 changed
                // cards are written as 20, then 20, then 5 by the block after the loop.
                if (listaKontr.size()>=20){
                    locStartTransaction(oaResource);
                    for (int j=0;j<listaKontr.size();j++){
                        TKontrDaneSql obKontrDaneSql = listaKontr.get(j);
                        // Each save also gets the field name Id, the engine-specific last-id query
                        // from getLastAddedIdSql and the id factory.
                        TDbLib.udrSaveObject(oaResource, obKontrDaneSql.locUdr, obKontrDaneSql.locSql, obKontrDaneSql.locParam, "Id", getLastAddedIdSql(), locIdFactory,false);
                    }
                    locCommitTransaction(oaResource);
                    listaKontr.clear();
                }
                
            }

            if (listaKontr.size()>0){
                locStartTransaction(oaResource);
                for (int j=0;j<listaKontr.size();j++){
                    TKontrDaneSql obKontrDaneSql = listaKontr.get(j);
                    TDbLib.udrSaveObject(oaResource, obKontrDaneSql.locUdr, obKontrDaneSql.locSql, obKontrDaneSql.locParam, "Id", getLastAddedIdSql(), locIdFactory,false);
                }
                locCommitTransaction(oaResource);
                listaKontr.clear();
            }
            

            if (locUsunKontrahentow){
            // W mapie zostali KontrId, których nie ma w Udr co znaczy,
            // że mają być wyłączeni.
                String skipStr ="";
                Iterator locIt = mapaKontr.keySet().iterator();

                ArrayList<Integer> locArray = new ArrayList<Integer>();
                while (locIt.hasNext()){
                    Integer iKontr = (Integer)locIt.next();
                    // The size check runs before the id is added, so a full batch of 20 is written
                    // when the next id arrives, and the last batch of up to 20 is written by the
                    // block below.
                    if (locArray.size()>=20){
                        locStartTransaction(oaResource);
                        for (int j=0;j<locArray.size();j++){
                            // The ids come from the database as integers and are concatenated into
                            // the statement text.
                            skipStr = "update "+"Kontrahent"+" set Aktywny=0 where KontrId="+Integer.toString(locArray.get(j));
                            TSqlDbNamedFactory.writeStatic(oaResource, skipStr, "",false);
                        }
                        locCommitTransaction(oaResource);
                        locArray.clear();
                    }
                    locArray.add(iKontr);
                }

                if (locArray.size()>0){
                    locStartTransaction(oaResource);
                    for (int j=0;j<locArray.size();j++){
                        skipStr = "update "+"Kontrahent"+" set Aktywny=0 where KontrId="+Integer.toString(locArray.get(j));
                        TSqlDbNamedFactory.writeStatic(oaResource, skipStr, "",false);
                    }
                    locCommitTransaction(oaResource);
                    locArray.clear();
                }
            }
        }catch(Throwable ex){
            // The exception rethrown here carries the database description but not the cause.
            if (oaResource.isInTransaction())
                locRollbackTransaction(oaResource);
            throw new EDbCLPSControllerException("[TCLPSDbController:discountsCardWrite]"
                +oaResource.getDbControllerDescription()
                +"Błąd odczytu kart rabatoych");
        } finally {
            oaResource.release();
        }
    }

    /**
     * Zwraca frazę SQL, do dodania lub aktualizacji karty w bazie. 
     * @param NowaKarta. Czy wykonać frazę update czy insert.
     * @return fraza SQL.
     */
    static public String getCustomerInsertOrUpdate(boolean NowaKarta){
        // The insert lists 36 placeholders, which getCustomerList fills in the same order, with
        // Zmiana set by getdate(). The update sets only the name, expiry and discount, forces
        // KartaAktywna and Aktywny to 1, and finds the row by card code through the fourth
        // placeholder.
        String iaStr = "";
        if (NowaKarta)
            iaStr = "INSERT INTO KONTRAHENT(Nazwa,NaPrzelewie1,NaPrzelewie2,Skrot,Ulica,Kod,Miasto,Telefon,Fax,EMail,Bank,Konto,NIP,Staly,Dostawca,RabatDost,FormaPlatDost,TermPlatDost,CzasRealZam,Producent,Odbiorca,RabatOdb,FormaPlatOdb,TermPlatOdb,MaxKredyt,MaxPoTermPlat,KodKarty,KartaAktywna,TermWaznKarty,PoziomRabatu, NrAnalityki, KodKontr,ZakPracChron,Aktywny,Rezerwa1,Rezerwa2,Zmiana) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,getdate())";      
        else{
            //Nastawiam flagę, że jest aktywny.
            iaStr = "UPDATE "+"KONTRAHENT"+" SET "+
                "NAZWA"+" = ?,"+
                "KARTAAKTYWNA"+"=1 ,"+"Zmiana"+"=getdate(),"+
                "TermWaznKarty"+"=?, "+
                "RabatOdb"+"=?, "+    
                "AKTYWNY"+"=1 "+"WHERE KODKARTY="+"?";
        }

        return iaStr;
    }

    /**
     * Zwraca listę parametrów karty kontrahenta do aktualizacji lub zapisu.
     * @param NowaKarta. Karta nowa.
     * @return lista parametrów frazy SQL.
     */
    static public ArrayList<TWartoscPola> getCustomerList(UdrStruct iasObject, boolean NowaKarta)
            throws EDbCLPSControllerException{
        ArrayList<TWartoscPola> locList = new ArrayList<TWartoscPola>();
        java.sql.Date laTermWaznKarty;
        try {
            // The expiry is the last day of December in the year getYear()+4; if building that
            // date fails, the current time is used instead.
            laTermWaznKarty = new java.sql.Date(TDateTimeFactory.createDateTime(TDateTimeFactory.createDateTime().getYear()+4, 12, 31)
                .getTime().getTime());
        } catch (EInvalidDateTimeException ex) {
            laTermWaznKarty = new java.sql.Date(TDateTimeFactory.createDateTime().getTime().getTime());
        }
        String locNaPrzelewie1 = "";
        String locNaPrzelewie2 = "";

        // Fixed defaults for a new customer: numeric columns are 0 except Odbiorca, KartaAktywna
        // and Aktywny, which are 1, and text columns are empty.
        Integer locStaly = 0;
        Integer locDostawca = 0;
        BigDecimal locRabatDost = new BigDecimal(0);
        Integer locFormaPlatDost = 0;
        Integer locTermPlatDost = 0;
        Integer locCzasRealZam = 0;
        // Producent ustaw domyślnie na 0
        Integer locProducent = 0;
        // Odbiorca ustaw na 1
        Integer locOdbiorca = 1;
        BigDecimal locRabatOdb = new BigDecimal(0);
        Integer locFormaPlatOdb = 0;
        Integer locTermPlatOdb = 0;
        // Ustaw na sztywno
        BigDecimal locMaxKredyt = new BigDecimal(0);
        Integer locMaxPoTermPlat = 0;

        Integer locKartaAktywna = 1;
        Integer locPoziomRabatu = 0;
        Integer locZakPracChron = 0;
        // Aktywny to 1
        int locAktywny = 1;
        
        String locNrAnalityki = "";
        String locKodKontr = "";
        String locRezerwa1 = "";
        String locRezerwa2 = "";

        String locKodKarty = "";
        String locSkrot = "";
        String locUlica = "";
        String locKod = "";
        String locMiasto = "";
        String locTelefon = "";
        String locFax = "";

        String locEMail = "";
        String locBank = "";
        String locKonto = "";

        String locNIP = "";

        try{

                //Dodaję wszystkie pola do listy, aby używać ich jako parametry
                //do fraz w zapisie lub aktualizacji.
                ArrayList<TWartoscPola> params = new ArrayList<TWartoscPola>();

                locKodKarty = iasObject.getFieldStringValue("CardCode");
                BigDecimal rabat = iasObject.getFieldBigDecimalValue("Discount");
                // The same percentage-to-fraction step as in discountsCardWrite, so 15 is written
                // as 0.15, the value later compared on the next sync.
                rabat = rabat.movePointLeft(2);

                    // The numbers are the 1-based placeholder positions. For inserts, the card
                    // code fills both Nazwa at 1 and KodKarty at 27; for updates, it fills NAZWA
                    // at 1 and the WHERE key at 4.
                    if (NowaKarta){
                        // Nazwą kontrahenta jest kod karty.
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locKodKarty, 1));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locNaPrzelewie1, 2));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locNaPrzelewie2, 3));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locSkrot, 4));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locUlica, 5));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locKod, 6));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locMiasto, 7));

                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locTelefon, 8));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locFax, 9));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locEMail, 10));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locBank, 11));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locKonto, 12));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locNIP, 13));

                        params.add(new TWartoscPola(UdrStruct.FieldType.INTEGER, locStaly, 14));
                        params.add(new TWartoscPola(UdrStruct.FieldType.INTEGER, locDostawca, 15));
                        params.add(new TWartoscPola(UdrStruct.FieldType.BIGDECIMAL, locRabatDost, 16));
                        params.add(new TWartoscPola(UdrStruct.FieldType.INTEGER, locFormaPlatDost, 17));
                        params.add(new TWartoscPola(UdrStruct.FieldType.INTEGER, locTermPlatDost, 18));
                        params.add(new TWartoscPola(UdrStruct.FieldType.INTEGER, locCzasRealZam, 19));

                        params.add(new TWartoscPola(UdrStruct.FieldType.INTEGER, locProducent, 20));
                        params.add(new TWartoscPola(UdrStruct.FieldType.INTEGER, locOdbiorca, 21));
                        params.add(new TWartoscPola(UdrStruct.FieldType.BIGDECIMAL, rabat, 22));
                        params.add(new TWartoscPola(UdrStruct.FieldType.INTEGER, locFormaPlatOdb, 23));
                        params.add(new TWartoscPola(UdrStruct.FieldType.INTEGER, locTermPlatOdb, 24));

                        params.add(new TWartoscPola(UdrStruct.FieldType.BIGDECIMAL, locMaxKredyt, 25));
                        params.add(new TWartoscPola(UdrStruct.FieldType.INTEGER, locMaxPoTermPlat, 26));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locKodKarty, 27));
                        params.add(new TWartoscPola(UdrStruct.FieldType.INTEGER, locKartaAktywna, 28));
                        params.add(new TWartoscPola(UdrStruct.FieldType.DATE,laTermWaznKarty, 29));

                        params.add(new TWartoscPola(UdrStruct.FieldType.INTEGER, locPoziomRabatu, 30));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locNrAnalityki, 31));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locKodKontr, 32));
                        params.add(new TWartoscPola(UdrStruct.FieldType.INTEGER, locZakPracChron, 33));
                        params.add(new TWartoscPola(UdrStruct.FieldType.INTEGER, locAktywny, 34));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locRezerwa1, 35));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locRezerwa2, 36));
                    }else{
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locKodKarty, 1));
                        params.add(new TWartoscPola(UdrStruct.FieldType.DATE,laTermWaznKarty, 2));
                        params.add(new TWartoscPola(UdrStruct.FieldType.BIGDECIMAL, rabat, 3));
                        params.add(new TWartoscPola(UdrStruct.FieldType.STRING, locKodKarty, 4));
                    }
                
                locList = params;
                return locList;
        } catch (UdrException ex) {
            // A missing CardCode or Discount field surfaces here as EDbCLPSControllerException.
            throw new EDbCLPSControllerException(
                "[TPcmCustomer:saveObjectLista]"
                + "Błąd odczytu kontrahenta", ex);
        }
    }

    /**
     * Zwraca zapytanie SQL odczytujące identyfikator ostatnio dodanego rekordu.
     */
    String getLastAddedIdSql(){
        // Defaults to @@IDENTITY and switches to lastval() only for PostgreSQL engines; both alias
        // the column as LastId.
        String lastAddWww = "Select @@IDENTITY as LastId";
        if (database.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL)
            lastAddWww = "Select lastval() as LastId";
        return new String(lastAddWww);
    }

    @Override
    public void parametersWrite(UdrStruct iaMessages)
            throws EDbCLPSControllerException, EDbCLPSNoneTransactionException {
        //Zmienne.
        ISqlDbResource oaResource = getResource();

        try {
            locStartTransaction(oaResource); 
            // Replaces the whole parameter group in one transaction: the delete removes keys
            // missing from the new table, then the header and every Key/Value pair are written.
            TDbLib.configDelete(oaResource, ParGrupa_PARAM);
            // Unlike messagesWrite, the date is passed on as its millisecond value; the stored
            // text uses the same formatDaty pattern.
            TDbLib.configValueWrite(oaResource, ParGrupa_PARAM,ParNazwaData, 
                TDateTimeFactory.createDateTime(iaMessages.getFieldDateValue(ParNazwaData).getTime()).toStringFormatted(formatDaty));
            TDbLib.configValueWrite(oaResource, ParGrupa_PARAM, ParNazwaErrorCode, iaMessages.getFieldBigDecimalValue(ParNazwaErrorCode).toString());
            TDbLib.configValueWrite(oaResource, ParGrupa_PARAM, ParNazwaErrorDesc, iaMessages.getFieldStringValue(ParNazwaErrorDesc));
            UdrTable obTabelaParams = iaMessages.getFieldTableValue("Params");
            
            //Parsuję pary.
            for (int i = 0; i< obTabelaParams.getCount(); i++) {
                UdrStruct locTempMessageUdr = (UdrStruct)obTabelaParams.getValue(i);
                String locKey = locTempMessageUdr.getFieldStringValue("Key");
                String locValue = locTempMessageUdr.getFieldStringValue("Value");
                // Keys share the group with Date, ErrorCode and ErrorDesc, so parametersReadByName
                // can also return those header values.
                TDbLib.configValueWrite(oaResource, ParGrupa_PARAM, locKey, locValue);
            }
            locCommitTransaction(oaResource);
        } catch (EDbCLPSControllerException ex) {
            locRollbackTransaction(oaResource);
            throw ex;
        } catch (UdrException ex) {
            locRollbackTransaction(oaResource);
            throw new EDbCLPSControllerException("[TCLPSDbController:parametersWrite]"
                    +oaResource.getDbControllerDescription()
                    +" Błąd odczytu parametrów");
        }finally{
            oaResource.release();
        }           
    }
    
    @Override
    public String parametersReadByName(String name) throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException{
        ISqlDbResource oaResource = getResource();
        // Reads one key from the parameter group that parametersWrite fills; the resource is taken
        // through getResource, so this also fails while disconnected.
        return TDbLib.configValueRead(oaResource, ParGrupa_PARAM, name);
    }

}
