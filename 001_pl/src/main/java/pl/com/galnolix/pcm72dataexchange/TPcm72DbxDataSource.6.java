package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72MinimarketDocument;
import pl.com.galnolix.pcm72db.Pcm72PrtMag;
import pl.com.galnolix.pcm72db.Pcm72RozPrtMag;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmZaleznosc;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcm72DbxDataSource {
    
    //Referencja na bazę danych
    private TPcm72Db locDb = null;
    
    //tablica z listą kas, indeksem jest PosId
    private HashMap<Integer, UdrStruct> locListaKas;
    
    //bazowy magazyn
    private int locMagId = -1;
    
    //bazowy sklep
    private int locSklepId = -1;
    
    //referencja na dziennik
    private IEventJournal locLog = null;
    
    //sposób w jaki będą zapisywane dokumenty
    private Pcm72DataSourceDokWriteType dokumentWriteMode = Pcm72DataSourceDokWriteType.Online;
    
    public static enum LinkTypeDbToDb {
        Receipt,
        CashierClearing,
        CashierClearingUser,
        CashierClearingSystem,
        FiscalReport,
        ReceiptBill,
        Formula,
        MiniMarketDoc,
        StanStacji,
        CashierClearingOdbiory,
        CashierClearingWplaty,
        CashierClearingWyplaty,
        CashierClearingZwroty,
        CashierClearingBank
    };
    
    //obsługa stanów kasy
    private TPosPremiumPcm72ShiftState locStanKasy = null;
    
    //indykuje czy obsługiwane są stany zmian
    private boolean supportShiftState = true;
    
    /**
     * Odczytuje informacje o ostatnim zamknięciu zmiany (dokument typu 57) danego użytkownika
     * wraz z kwotami w poszczególnych walutach.
     */
    public UdrStruct readCashOutLatestShiftInfo(int uzId) throws Exception {
        ISqlDbResource res = locDb.getResource();
        String query = 
                "select DokId, DataPom, Param2, Kwota1 from Dok where UzId = :dUzId and Aktywny =1 and TypDok = 57 order by DataPom desc, Param2 desc";

        try {
            TBasicUdrStruct result = new TBasicUdrStruct();
            int docId = -1;
            IDateTime shiftCloseTime = null;
            INumber cashValue = TNumbersFactory.ZERO;
            UdrStruct docValue = null;
            ArrayList params=TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dUzId", uzId));
            // Only the first row of the query is read. Because of "order by DataPom desc, Param2
            // desc" this is the latest active type-57 document of the user, and null means the
            // user has none.
            docValue =  TSqlDbNamedFactory.readStructOrNullWithRowConv(res, query,  params, null, false);
            UdrClosableIterator it = null;
            
            if(docValue != null){
                shiftCloseTime = TDateTimeFactory.createDateTime(docValue.getFieldDateValue("DataPom"));
                int minuty = docValue.getFieldIntegerValue("Param2");
                // The close time is DataPom plus Param2 minutes. For example, DataPom at 00:00
                // with Param2 = 1350 gives 22:30 on the same day.
                shiftCloseTime.addMinutes(minuty);
                docId = docValue.getFieldIntegerValue("DokId");
                cashValue = TNumbersFactory.createNumber(docValue.getFieldBigDecimalValue("Kwota1"));
            }//if(docValue != null){
            
            // docId stays -1 only when no document was found, so shiftCloseTime and cashValue are
            // set whenever this branch runs.
            if (docId != -1){
                result.addBooleanValue("Result", true);
                result.addDateValue("ShiftCloseTime", shiftCloseTime.getTime());
                result.addBigDecimalValue("CashInDefaultCurrency", cashValue.asBigDecimal());
                TBaseUdrTable waluty = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                String queryWaluty = "select * from DokWaluta where DokId = :dDokId";
                ArrayList parWaluty=TSqlDbNamedFactory.createEmptyParamList();
                parWaluty.add(TSqlDbNamedFactory.createParam("dDokId", docId));
                it = TSqlDbNamedFactory.readIteratorWithRowConv(res, queryWaluty, parWaluty, null, false);
                
                while (it.next()) {
                    UdrStruct walutaValue = it.getCurrentValue();
                    TBasicUdrStruct wartoscKas = new TBasicUdrStruct();
                    wartoscKas.addStringValue("CurrencyExtId", Integer.toString(UdrFactory.getKeyIdAsInt(walutaValue.getFieldObjectValue("WalId"))));
                    wartoscKas.addBigDecimalValue("CurrencyRate", walutaValue.getFieldBigDecimalValue("Kurs"));
                    wartoscKas.addBigDecimalValue("Value", walutaValue.getFieldBigDecimalValue("DokKwota"));
                    wartoscKas.addBigDecimalValue("ValueInCurrency", walutaValue.getFieldBigDecimalValue("WalKwota"));
                    // Currency rows whose WalKwota is zero are left out of CashOutValues, so the
                    // table can be empty even when Result is true.
                    if (!TNumbersFactory.createNumber(walutaValue.getFieldBigDecimalValue("WalKwota")).isZero()){
                        waluty.addElement(wartoscKas);
                    }
                }//while (it.next()) {
                // The iterator is closed only on the normal path. On an exception the finally
                // block releases the resource but does not close it.
                it.close();
                result.addTableValue("CashOutValues", waluty);                    
            }else{
                result.addBooleanValue("Result", false);
            }//if (docId != -1){

            return result;
        } catch(Throwable t) {
            // Every failure, including errors, is rewrapped as a checked Exception that keeps the
            // original as its cause.
            throw new Exception (t.getMessage(), t);
        } finally {
            res.release();
            res = null;
        }
    }//public UdrStruct readCash
    
    /**
     * Pobiera informacje o rozliczeniu w danej formie płatności
     */
    private INumber pfPartClearInfo(PcmPartClearing clearing, int pfId, String value) {
        // Returns null when there is no clearing, so callers must handle null as well as a number.
        INumber result = null;
        if (clearing != null) {
            result = clearing.getPaymentFormPartClearInfo(pfId, value);
        }//if (clearing != null)
        return result;
    }//private INumber pfPartClearInfo(PcmPartClearing clearing, int pfId, String value)
      
    
    public void sendVignetteDocument(UdrStruct document) throws ESqlDbException {
         // The branches look inverted: any mode other than Online passes getPremiumKasaInfo() as
         // the register, and Online passes null so the register is looked up by the document's
         // PosId in locListaKas.
         if (TPcm72DbxDataSource.this.dokumentWriteMode != Pcm72DataSourceDokWriteType.Online){
            //offline
            sendVignetteDocumentOnline(document, getPremiumKasaInfo());
        }else{
            //online
            sendVignetteDocumentOnline(document, null);
        }
    }//public void sendVignetteDocument(UdrStruct document) throws ESqlDbException {
    
    private void sendVignetteDocumentOnline(UdrStruct document, UdrStruct kasa) throws ESqlDbException {
        

        ISqlDbResource psp = locDb.getResource();

        // The document is searched for before the transaction starts. If the search fails, the
        // resource is not released here.
        UdrStruct ds = searchForDoc(document, psp);

        try {
            // If the transaction cannot start, the resource is released at once because the
            // finally block below does not cover this step.
            locDb.startTransaction(psp);
        } catch (ESqlDbException ex1) {
            psp.release();
            psp = null;
            throw ex1;
        }

        try {
            Integer posId = ds.getFieldIntegerValue("PosId");
            
            if(kasa == null){
                // Falls back to the register cached under the document's PosId. If neither source
                // gives a register, the save is aborted and rolled back.
                kasa = locListaKas.get(posId);
            }//if(kasa == null){
            
            if (kasa == null) {
                throw getKasaSqlDbException();
            }
            
            int kasaId = kasa.getFieldIntegerValue("kasaid");
            int magId = kasa.getFieldIntegerValue("MagId");
            int num = kasa.getFieldIntegerValue("Numer");
                    
            IDateTime saleDt = TDateTimeFactory.createDateTime(ds.getFieldDateValue("DateTime"));

            PcmRetailDocAspectsImpl aspekty = getAspects(kasaId, kasa);

            //pcm 72 write dokument
            UdrStruct docResult = TPcmDbParagon.zapiszParagon(
            psp, 
            ds, 
            75, 
            aspekty,
            locDb.isObslugaPartii());

            int docId = docResult.getFieldIntegerValue("dokid");
            int uzId = docResult.getFieldIntegerValue("uzid");
        
            if (supportShiftState){
                // Register state is changed only for new documents. When IsDokUpdate is true the
                // state updates are skipped so an edited receipt is not counted twice.
                if(this.locStanKasy != null && ds.getFieldBooleanValue("IsDokUpdate") == false){
                    TParamToOpenShiftProvider provider = new TParamToOpenShiftProvider(kasaId, magId, num);
                    //bez aktualizacji licznika
                    provider.updateCounter = false;

                    //aktualizacja stanu bazodanowego grupy kas
                    locStanKasy.aktualizacjaKasy(1, 
                                                                                 uzId, 
                                                                                 kasaId, 
                                                                                 docResult, 
                                                                                 provider, 
                                                                                 psp, 
                                                                                 locLog);

                    locStanKasy.aktualizacjaKasyWaluty(
                                                        uzId, 
                                                        kasaId, 
                                                        docResult.getFieldTableValue("waluty"),
                                                        psp, 
                                                        locLog);
                
                
                }//if(this.locStanKasy != null && ds.getFieldBooleanValue("IsDokUpdate") == false){
            } 
            
            //zapisanie numeru PoS-a dla tranzakcji
            int systemDocId = ds.getFieldIntegerValue("SystemNumber");
            
            // Links the saved receipt to the POS id and the POS system number, inside the same
            // transaction as the receipt.
            writeIdLink(LinkTypeDbToDb.Receipt, docId, posId, systemDocId, saleDt, psp);
        
            //ustawienie flagi zapisu na FALSE
            ustawFlageWZapisie(psp, docId, false);
        
            // Commits only after the receipt, register state, link and write flag are all done.
            // Any failure rolls back all of them.
            locDb.commitTransaction(psp);
        }catch (ESqlDbException ex){
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu RW");
            throw ex;
        
        } catch (UdrException ex) {
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu RW");
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (Throwable t) {
                locDb.rollbackTransaction(psp);
                locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu RW");
                throw new ESqlDbException(t.getMessage(), t);
        } finally {
            psp.release();
            psp = null;
        }
        
    }//private void sendVignetteDocumentOnline(UdrStruct document, UdrStruct kasa) throws ESqlDbException {
    
    private UdrStruct sendDelivery(UdrStruct document, 
                                                                 IChangeStockInfo info,
                                                                 boolean addCentraleAsClient) throws ESqlDbException
    {
        try{
            // For DocumentSource 3 or 4 nothing is written and an empty result with the four
            // expected tables is returned. The one exception is DocumentSource 4 with document
            // type 3, which falls through and is saved.
            if(document.hasField("DocumentSource") == true && 
                          (document.getFieldIntegerValue("DocumentSource") == 3  
                              || document.getFieldIntegerValue("DocumentSource") == 4))
            {
                    if(info.getTypDok() != 3 ||
                           document.getFieldIntegerValue("DocumentSource") != 4){
                        TBasicUdrStruct result = new TBasicUdrStruct();
                        TBaseUdrTable table;
                        table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        result.addTableValue("UnitNameTable", table);
                        table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        result.addTableValue("ProductTable", table);
                        table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        result.addTableValue("VatRateTable", table);

                        table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        result.addTableValue("CustomerTable", table);
                        return result;
                    }
                }//if(document.hasField("DocumentSource") == true && ...
        }catch(UdrException ex){
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu PW");
            throw new ESqlDbException(ex.getMessage(), ex);            
        }
    
        UdrStruct result = null;
        ISqlDbResource psp = locDb.getResource();

        try {
            locDb.startTransaction(psp);
        } catch (ESqlDbException ex1) {
            psp.release();
            psp = null;
            throw ex1;
        }

        try {
            PcmMmDocAspectsImpl aspects = getMmAspects();
            aspects.setChangeStockDec(info);
            aspects.setMmRelatedMagId(locMagId);
            aspects.setFromEdi(false);
            aspects.setAddCentralaAsKlient(addCentraleAsClient);
            
            result = Pcm72MinimarketDocument.sendDeliveryDoc(psp, document,
                  aspects, locDb.isObslugaTekstPozDok());
            boolean lastPart = false;
            
            // The presence check uses "Lastpart" but the value is read from "LastPart". Only when
            // both are true is the write flag cleared.
            if (document.hasField("Lastpart") 
                    && document.getFieldBooleanValue("LastPart") == true) {
                lastPart = true;
            }//if(document.hasField("Lastpart") == true){
            
            //po ostatniej części dokumentu ustawienie flagi zapisu na FALSE
            if (lastPart){
                // Multi-part deliveries keep the write flag set until the last part, so a partial
                // document stays marked as being written.
                ustawFlageWZapisie(psp, Integer.parseInt(result.getFieldStringValue("docid")), false);
            }
            locDb.commitTransaction(psp);    
        } catch (ESqlDbException ex){
        
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu PW");
            throw ex;
        
        } catch (UdrException ex) {
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu PW");
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (Throwable t) {
                locDb.rollbackTransaction(psp);
                locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu PW");
                throw new ESqlDbException(t.getMessage(), t);
        } finally {
            psp.release();
            psp = null;
        }
        return result;
    }
    
    public void blockDocumentToEdit(UdrStruct document) throws ESqlDbException {
        
        int docId = -1;

        ISqlDbResource psp = locDb.getResource();

        try {
            //start transaction
            locDb.startTransaction(psp);
            
            String docIdS = document.getFieldStringValue("DocId");
            // docId stays -1 in the log message if DocId is missing or cannot be parsed.
            docId = Integer.parseInt(docIdS);
                
            Pcm72MinimarketDocument.blockDocumentToEdit(psp, docId, false, false);
            
            locDb.commitTransaction(psp);
            
        } catch (ESqlDbException ex){
        
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Błąd w funkcji blockDocumentToEdit dla DokId=" + docId, ex);
            throw ex;
        
        } catch (UdrException ex) {
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Błąd w funkcji blockDocumentToEdit dla DokId=" + docId, ex);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (Throwable t) {
                locDb.rollbackTransaction(psp);
                locLog.logEvent(Level.SEVERE, "Błąd w funkcji blockDocumentToEdit dla DokId=" + docId, t);
                throw new ESqlDbException(t.getMessage(), t);
        } finally {
            psp.release();
            psp = null;
        }
    }
    
    private UdrStruct sendMP(UdrStruct document,
                                                            String receiptId, 
                                                            IChangeStockInfo info,
                                                            boolean addCentraleAsClient) throws ESqlDbException
    {
        UdrStruct result = null;
        ISqlDbResource psp = locDb.getResource();

        try {
            //start transaction
            locDb.startTransaction(psp);
        } catch (ESqlDbException ex1) {
            psp.release();
            psp = null;
            throw ex1;
        }

        try {
            //Odczytanie identyfikatora odbiorcy
            String customerId = document.getFieldStringValue("CustomerExternalId");

            //Pobranie centrali 
            UdrStruct centrala = Pcm72MinimarketDocument.getCentralaAsKlientUdr(psp, 1);
            // The head office contractor id is kept as a string so it can be compared with the
            // customer id read from the document.
            String centralaId = "" + centrala.getFieldIntegerValue("kontrid");
            
            //Pobranie id magazynu sklepu centralnego
            int centralaMagId = Pcm72MinimarketDocument.getMagIdFromSklepTab(psp, new Integer(centralaId));
        
            boolean error = true;
        
            //Sprawdzenie czy odbiorca to magazyn centralny
            if (Pcm72MinimarketDocument.isCentralnyMagazyn(psp, new Integer(customerId), false) == true){
                error = false;
            }else if(customerId.compareToIgnoreCase(centralaId) == 0){
                customerId = "" + this.locSklepId;
                error = false;
            }//if (Pcm72MinimarketDocument.isCentralnyMagazyn(
       
            if (error == false){
                TBasicUdrStruct zm = new TBasicUdrStruct();
                zm.addStringValue("CustomerExternalId", "" + customerId);
                document = UdrFactory.combineUdrStruct(document, zm);
                PcmMmDocAspectsImpl aspects = getMmAspects();
                aspects.setChangeStockDec(info);
                aspects.setMmRelatedMagId(centralaMagId);
                aspects.setFromEdi(true);
                aspects.setAddCentralaAsKlient(addCentraleAsClient);
                UdrStruct docResult =  Pcm72MinimarketDocument.sendDeliveryDoc(psp, 
                    document, 
                    aspects,
                    locDb.isObslugaTekstPozDok());
                result = docResult;
            
                String docIdS = docResult.getFieldStringValue("DocId");
                int docId = Integer.parseInt(docIdS);
                  
                //Zapisanie zależności 
                TPcmZaleznosc.writeZaleznosc(docId, Integer.parseInt(receiptId), psp, false);

                //ustawienie flagi zapisu na FALSE
                ustawFlageWZapisie(psp, docId, false);
            
            }else{
                // Any other customer is not saved and the input document is returned unchanged.
                // The transaction is neither committed nor rolled back here, and the resource is
                // only released.
                result = document;
            }
        
            if (error == false){
                locDb.commitTransaction(psp);
            }
                
        } catch (ESqlDbException ex){
        
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu MP", ex);
            throw ex;
        
        } catch (UdrException ex) {
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu MP", ex);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (Throwable t) {
                locDb.rollbackTransaction(psp);
                locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu MP", t);
                throw new ESqlDbException(t.getMessage(), t);
        } finally {
            psp.release();
            psp = null;
        }
        return result;
    }
    
    public UdrStruct sendInternalDelivery(UdrStruct document) throws ESqlDbException {
        // Every delivery variant shares sendDelivery and differs only in this stock-change
        // description and in the flag for adding the head office as a client.
        return this.sendDelivery(document, new IChangeStockInfo() {

            public int getTypPozy() {
                return 1;
            }

            public int getTypDok() {
                return 3;
            }

            public String getFieldName() {
                return "correcteddeliveryquantity";
            }

            public boolean addToStock() {
                return true;
            }

            public boolean changeQuantityInStock() {
                return true;
            }

            public boolean putCenaMagFormTowar() {
                return false;
            }

            public boolean putCenaEwidencyjna() {
                return true;
            }

        }, true);
    }
    
    public UdrStruct sendInternalDeliveryCorrection(UdrStruct document) throws ESqlDbException {
        return this.sendDelivery(document, new IChangeStockInfo() {

            public int getTypPozy() {
                return 1;
            }

            public int getTypDok() {
                return 26;
            }

            public String getFieldName() {
                return "correcteddeliveryquantity";
            }

            public boolean addToStock() {
                return true;
            }

            public boolean changeQuantityInStock() {
                return true;
            }

            public boolean putCenaMagFormTowar() {
                return false;
            }

            public boolean putCenaEwidencyjna() {
                return true;
            }

        }, true);
    }
    
    public UdrStruct sendExternalDeliveryCorrection(UdrStruct document) throws ESqlDbException {
        return this.sendDelivery(document, new IChangeStockInfo() {

            public int getTypPozy() {
                return 1;
            }

            public int getTypDok() {
                return 26;
            }

            public String getFieldName() {
                return "correcteddeliveryquantity";
            }

            public boolean addToStock() {
                return true;
            }

            public boolean changeQuantityInStock() {
                return true;
            }

            public boolean putCenaMagFormTowar() {
                return false;
            }

            public boolean putCenaEwidencyjna() {
                return true;
            }

        }, false);
    }
    
    public UdrStruct sendExternalDelivery(UdrStruct document) throws ESqlDbException {
        return this.sendDelivery(document, new IChangeStockInfo() {

            public int getTypPozy() {
                return 1;
            }

            public int getTypDok() {
                return 2;
            }

            public String getFieldName() {
                return "correcteddeliveryquantity";
            }

            public boolean addToStock() {
                return true;
            }

            public boolean changeQuantityInStock() {
                return true;
            }

            public boolean putCenaMagFormTowar() {
                return false;
            }

            public boolean putCenaEwidencyjna() {
                return false;
            }
        }, false);
    }
    
    public UdrStruct sendWaste(UdrStruct document) throws ESqlDbException {
        return this.sendDelivery(document, new IChangeStockInfo() {

            public int getTypPozy() {
                return 4;
            }

            public int getTypDok() {
                return 23;
            }

             public String getFieldName() {
                return "correcteddeliveryquantity";
            }

            public boolean addToStock() {
                return false;
            }

            public boolean changeQuantityInStock() {
                return true;
            }

            public boolean putCenaMagFormTowar() {
                return true;
               
            }

            public boolean putCenaEwidencyjna() {
                return true;
            }
        }, true);
    }
    
    public UdrStruct sendInventory(UdrStruct document) throws ESqlDbException {
        
        ISqlDbResource psp = locDb.getResource();
        
        try {
            PcmMmDocAspectsImpl aspects = getMmAspects();
            aspects.setMmRelatedMagId(locMagId);
            aspects.setFromEdi(false);
            // The document writer is told not to open its own transaction because one is started
            // just below.
            aspects.setOpenTransaction(false);
            
            //start transaction
            locDb.startTransaction(psp);
            
            UdrStruct docIdStr = Pcm72MinimarketDocument.sendDeliveryInventoryDoc(
                    aspects, 
                    psp,
                    document,
                    false,
                    locDb.isObslugaTekstPozDok());
            
            // The DocId field comes back as a string and must parse as an integer, otherwise a
            // NumberFormatException escapes without rollback.
            int docId = Integer.parseInt(docIdStr.getFieldStringValue("DocId"));
            
            //ustawienie flagi zapisu na FALSE
            ustawFlageWZapisie(psp, docId, false);

            locDb.commitTransaction(psp);
            
            return docIdStr;
            
        }catch (TPcmDbParagon.EDbNoneTransactionException ex) {
            locDb.rollbackTransaction(psp);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (UdrException ex) {
            locDb.rollbackTransaction(psp);
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            psp.release();
            psp = null;
        }
        
    }
    
    public UdrStruct sendFifo(UdrStruct document) throws ESqlDbException {
        // Nothing is written. An empty result is always returned.
        return new TBasicUdrStruct();
    }//public UdrStruct sendFifo(UdrStruct document) throws ESqlDbException {
    
   /**
    * Zapisuje rozpisanie partii towaru (gdy włączona jest obsługa partii).
    */
    public UdrStruct sendLot(UdrStruct document) throws Exception {
        
        String strPrtMagId = "",
               strDocIdPrt = "",
               strKolejnosc = "";
        
        try{
            
            // When lot handling is off, nothing is written and an empty result is returned.
            if (this.locDb.isObslugaPartii() == true){
                
                strPrtMagId   = document.getFieldStringValue("LotExternalId");
                
                strDocIdPrt   = document.getFieldStringValue("ReceiptExternalId");
                
                strKolejnosc  = document.getFieldStringValue("ItemExternalId");
                
                // LotExternalId must have the form "towId:pmId" with exactly two integer parts,
                // for example "15:3".
                String[] strIdPrtMagId = strPrtMagId.split("[:]");
                
                if(strIdPrtMagId.length != 2){
                    throw new Exception("Nieprawidłowy identyfikator partii: " + strPrtMagId);
                }//if(strIdPrtMagId.length != 2){
                

                int iTowId = Integer.parseInt(strIdPrtMagId[0]),
                    iPMId  = Integer.parseInt(strIdPrtMagId[1]),
                    iDokIdPrt= Integer.parseInt(strDocIdPrt),
                    iKolejnosc = Integer.parseInt(strKolejnosc);

                Pcm72RozPrtMag magPrt = new Pcm72RozPrtMag();
                magPrt.setTowId(iTowId);
                magPrt.setPMId(iPMId);
                magPrt.setDokId(iDokIdPrt);
                magPrt.setKolejnosc(iKolejnosc);
                magPrt.setZnaczenie(0);
                magPrt.setDzien(null);

                magPrt.setIloscPrt(TNumbersFactory.createNumber(document.getFieldBigDecimalValue("Quantity")));
    
                //zapisanie rozpisania partii
                magPrt.store(true, locDb.getResource(), true);
                
                // Recalculates the remaining quantity of lot iPMId for product iTowId after the
                // split is stored.
                Pcm72PrtMag.naprawPozostalo(locDb.getResource(), iPMId, iTowId, true);
                
            }//if (this.locDb.isObslugaPartii() == true){
            
            return new TBasicUdrStruct();
        } catch(Throwable t) {
            throw new Exception (t.getMessage(), t);
        }
    }//public UdrStruct sendLot(UdrStruct document) throws Exception {
    
}
